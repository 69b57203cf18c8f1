/*
 * Picks which Source to report for a notification, keyed either by its notification type string or
 * by its list type number, and builds a new Source instance on every call. Both lookups read the
 * same state fresh each time: the wizard settings from the UI config held by UIController, a
 * stored first-run flag, and the opt-in FOTA acceptance kept by OptInFotaStorageUtils. A when
 * expression maps the key to a Source, the choice or the miss is logged, and unknown keys return
 * null.
 */
package com.welsavel.igniteui.reporting.source

import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.fota.OptInFotaStorageUtils
import com.welsavel.igniteui.notification.Types

object SourceUtil {

    /**
     * Resolves to the object's simple class name in brackets and prefixes every debug line written
     * here.
     */
    @JvmField
    val logTag = "[${javaClass.simpleName}]"

    /**
     * Needs UIController to be initialised already, since the UI config is reached through its
     * instance; nothing is cached between calls.
     */
    @JvmStatic
    fun getSource(notificationType: String): Source? {

        val uiConfig: UiConfig = UIController.getInstance().igniteConnector.uiConfig

        val wizardEnabled = uiConfig.wizardEnabled()

        val firstTimeRunningTask: Boolean =
            IgniteCommons.getInstance().storage.getBoolean(
                "FirstTimeRunningIgniteTaskWorkerKey"
            )

        // OOBE needs both an enabled wizard and a flow type equal to "OOBE"; with the wizard off,
        // the flow type is not read because && stops early.
        val isOOBE =
            wizardEnabled && uiConfig.wizardFlowType().equals("OOBE")

        val isFotaGmbaDynamic = OptInFotaStorageUtils().containsDynamicUserAcceptance()

        // Compares this process's PID with the PID stored with the acceptance, which tells an
        // answer given in this process apart from one stored by an earlier process.
        val isSameProcessLaunch =
            android.os.Process.myPid() == OptInFotaStorageUtils().optInFotaDynamicUserAcceptancePid

        val isUserAccepted = OptInFotaStorageUtils().optInFotaDynamicUserAcceptance

        // With no stored answer, the launcher case is assumed; the next two flags split a stored
        // acceptance by PID, and a stored answer that is not accepted matches none of the three.
        val isUserAcceptedLauncher =
            !isFotaGmbaDynamic

        val isUserAcceptedWizard =
            isFotaGmbaDynamic && isUserAccepted && isSameProcessLaunch

        val isUserDeniedWizard =
            isFotaGmbaDynamic && isUserAccepted && !isSameProcessLaunch




        // A Kotlin when takes the first matching branch, so if two Types entries shared a
        // notificationType value, the later branch would never be reached.
        var source: Source?  = when (notificationType) {

            // The OOBE flow gives OobeReminderSource, any other enabled wizard gives
            // NotificationReminderSource, and a disabled wizard gives MrReminderSource.
            Types.TYPE_REMINDER.notificationType -> {
                if (!firstTimeRunningTask) {
                    if (isOOBE) OobeReminderSource() else if (wizardEnabled) NotificationReminderSource() else MrReminderSource()
                } else {
                    if (isOOBE) OobeReminderSource() else if (wizardEnabled) NotificationReminderSource() else MrReminderSource()
                }
            }

            Types.TYPE_MR_REMINDER.notificationType -> {
                MrReminderSource()
            }

            // With a stored answer, accepted gives the dynamic reminder and not accepted the
            // app-list one; with no stored answer, the dynamic reminder is used.
            Types.TYPE_FOTA_REMINDER.notificationType -> {
                if (isFotaGmbaDynamic) if (isUserAccepted) OptInFotaReminderDynamicSource() else OptInFotaReminderAppListSource() else OptInFotaReminderDynamicSource()
            }

            // Traced: nothing stored gives OptInFotaWizardDynamicSource; stored, accepted and same
            // PID gives the same; accepted under another PID gives OptInFotaSecondDynamic; stored
            // but not accepted gives OptInFotaWizardAppListSource.
            Types.TYPE_FOTA_NOTIFICATION.notificationType -> {
                if (isUserAcceptedLauncher || isUserAcceptedWizard)
                    OptInFotaWizardDynamicSource() else if (isUserDeniedWizard) OptInFotaSecondDynamic() else OptInFotaWizardAppListSource()
            }

            "OptInFotaNotificationGMBA" -> {
                OptInFotaSecondDynamic()
            }

            Types.TYPE_OOBE.notificationType -> {
                if (isOOBE) OobeWizardSource() else MrOobeWizardSource()
            }

            Types.TYPE_ODFE_ONBOARDING.notificationType -> {
                OdfeWizardDynamicSource()
            }

            Types.TYPE_ODFE_REMINDER.notificationType -> {
                OdfeReminderDynamicSource()
            }

            Types.TYPE_ODFE_GMBA.notificationType -> {
                OdfeSecondAutoDynamicSource()
            }

            Types.TYPE_INTERVAL.notificationType -> {
                IntervalWizardSource()
            }

            // Unlike reminders, the OOBE flow falls to MrNotificationWizardSource here, as does a
            // disabled wizard.
            Types.TYPE_NOTIFICATION.notificationType -> {
                if (wizardEnabled && !isOOBE) NotificationWizardSource() else MrNotificationWizardSource()
            }

            Types.TYPE_MR_NOTIFICATION.notificationType -> {
                MrNotificationWizardSource()
            }

            Types.TYPE_ODFE.notificationType -> {
                OdfeSecondAutoDynamicSource()
            }

            else -> {
                null
            }

        }



        if (null != source) {
            Logger.d("$logTag For notificationType: $notificationType we will return source: ${source}. (${source.getMetadata()})")
        } else {
            Logger.d("$logTag Unable to find the proper source for notificationType: $notificationType")
        }

        return source

    }

    /**
     * Mirrors getSource over each Types entry's integer listType, adding TYPE_FOTA_FULL_SCREEN and
     * lacking the "OptInFotaNotificationGMBA" key, so a change to one mapping is not carried over
     * to the other.
     */
    @JvmStatic
    fun getSourceFromListType(listType: Int): Source? {

        val uiConfig: UiConfig = UIController.getInstance().igniteConnector.uiConfig

        val wizardEnabled = uiConfig.wizardEnabled()

        val firstTimeRunningTask: Boolean =
            IgniteCommons.getInstance().storage.getBoolean(
                "FirstTimeRunningIgniteTaskWorkerKey"
            )

        val isOOBE =
            wizardEnabled && uiConfig.wizardFlowType().equals("OOBE")

        val isFotaGmbaDynamic = OptInFotaStorageUtils().containsDynamicUserAcceptance()

        val isSameProcessLaunch =
            android.os.Process.myPid() == OptInFotaStorageUtils().optInFotaDynamicUserAcceptancePid

        val isUserAccepted = OptInFotaStorageUtils().optInFotaDynamicUserAcceptance

        val isUserAcceptedLauncher =
            !isFotaGmbaDynamic

        val isUserAcceptedWizard =
            isFotaGmbaDynamic && isUserAccepted && isSameProcessLaunch

        val isUserDeniedWizard =
            isFotaGmbaDynamic && isUserAccepted && !isSameProcessLaunch




        var source: Source?  = when (listType) {

            Types.TYPE_REMINDER.listType -> {
                if (!firstTimeRunningTask) {
                    if (isOOBE) OobeReminderSource() else if (wizardEnabled) NotificationReminderSource() else MrReminderSource()
                } else {
                    if (isOOBE) OobeReminderSource() else if (wizardEnabled) NotificationReminderSource() else MrReminderSource()
                }
            }

            Types.TYPE_MR_REMINDER.listType -> {
                MrReminderSource()
            }

            Types.TYPE_FOTA_REMINDER.listType -> {
                if (isFotaGmbaDynamic) if (isUserAccepted) OptInFotaReminderDynamicSource() else OptInFotaReminderAppListSource() else OptInFotaReminderDynamicSource()
            }

            Types.TYPE_FOTA_NOTIFICATION.listType -> {
                if (isUserAcceptedLauncher || isUserAcceptedWizard)
                    OptInFotaWizardDynamicSource() else if (isUserDeniedWizard) OptInFotaSecondDynamic() else OptInFotaWizardAppListSource()
            }

            // Uses the same three-way acceptance split as the FOTA notification branch, with
            // full-screen Source variants.
            Types.TYPE_FOTA_FULL_SCREEN.listType -> {
                if (isUserAcceptedLauncher || isUserAcceptedWizard)
                    OptInFotaFullScreenDynamicSource() else if (isUserDeniedWizard) OptInFotaSecondDynamic() else OptInFotaFullScreenAppListSource()
            }

            Types.TYPE_OOBE.listType -> {
                if (isOOBE) OobeWizardSource() else MrOobeWizardSource()
            }

            Types.TYPE_INTERVAL.listType -> {
                IntervalWizardSource()
            }

            Types.TYPE_NOTIFICATION.listType -> {
                if (wizardEnabled && !isOOBE) NotificationWizardSource() else MrNotificationWizardSource()
            }

            Types.TYPE_MR_NOTIFICATION.listType -> {
                MrNotificationWizardSource()
            }

            Types.TYPE_ODFE.listType -> {
                OdfeSecondAutoDynamicSource()
            }

            Types.TYPE_ODFE_ONBOARDING.listType -> {
                OdfeWizardDynamicSource()
            }

            Types.TYPE_ODFE_REMINDER.listType -> {
                OdfeReminderDynamicSource()
            }

            Types.TYPE_ODFE_GMBA.listType -> {
                OdfeSecondAutoDynamicSource()
            }

            else -> {
                null
            }

        }



        if (null != source) {
            Logger.d("$logTag For listType: $listType we will return source: ${source}. (${source.getMetadata()})")
        } else {
            Logger.d("$logTag Unable to find the proper source for listType: $listType")
        }

        return source

    }


}
