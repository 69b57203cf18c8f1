package com.welsavel.igniteui.fota

import android.content.Context
import android.os.Build
import android.os.Process

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.notification.IgniteNotificationManagerHelper
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.fota.OptInFotaState.FirmwareUpdateState
import com.welsavel.igniteui.fota.OptInFotaState.OptInFotaDisabledReason
import com.welsavel.igniteui.fota.OptInFotaState.OptInFotaSuccessVariant
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.util.Utils

import java.util.concurrent.TimeUnit

/**
 * The rules of the Opt-In FOTA flow: a firmware update (a new build fingerprint) starts it (event
 * 800119); the state decides from the config and the user's earlier answers what the flow does:
 * nothing (and why), the offer as a notification, a reminder, a full-screen offer shortly after
 * the update's reboot, or the silent delivery the user already accepted.
 */
object OptInFotaUtils {

    private val TAG = "[${OptInFotaUtils::class.java.simpleName}]"

    const val EVENT_FIRMWARE_UPDATED = 800119
    const val OID = "Opt-In FOTA"
    const val NOTIFICATION_TYPE_GMBA = "OptInFotaNotificationGMBA"

    private val fotaListTypes = listOf(
        Types.TYPE_FOTA_NOTIFICATION.listType,
        Types.TYPE_FOTA_REMINDER.listType,
        Types.TYPE_FOTA_FULL_SCREEN.listType
    )

    private val fotaNotificationTypes = listOf(
        Types.TYPE_FOTA_NOTIFICATION.notificationType,
        Types.TYPE_FOTA_REMINDER.notificationType,
        NOTIFICATION_TYPE_GMBA
    )

    @JvmStatic
    fun isFotaListType(listType: Int): Boolean = fotaListTypes.contains(listType)

    /** The list type of the offer: 800123 when it opens full screen, else 800121. */
    @JvmStatic
    fun getFotaApplicationId(fullScreen: Boolean?): Int =
        if (fullScreen == true) Types.TYPE_FOTA_FULL_SCREEN.listType else Types.TYPE_FOTA_NOTIFICATION.listType

    @JvmStatic
    fun isFotaOptInEnabled(uiConfig: UiConfig): Boolean = uiConfig.optInFotaEnabled()

    /** Whether the user accepted the silent (dynamic) delivery. */
    @JvmStatic
    fun isDynamic(context: Context): Boolean {
        val storage = OptInFotaStorageUtils(context)
        return storage.containsDynamicUserAcceptance() && storage.optInFotaDynamicUserAcceptance
    }

    @JvmStatic
    fun setSkipNextFota(storage: OptInFotaStorageUtils) {
        storage.setOptInFotaSkipNextFota(true)
    }

    /** The device booted now: the full-screen offer may open within its window from here. */
    @JvmStatic
    fun setBootCompletedForOptInFotaDeadline(storage: OptInFotaStorageUtils) {
        storage.optInFotaBootCompletedTime = System.currentTimeMillis()
    }

    /**
     * Adds the Opt-In FOTA keys to report metadata of an Opt-In FOTA notification (other types are
     * left alone). An offer the user accepted in another process reports as the GMBA notification.
     * The map must be mutable.
     */
    @JvmStatic
    fun addOptInFotaMetadata(notificationType: String?, metadata: Map<String, *>) {
        if (notificationType == null || !fotaNotificationTypes.contains(notificationType)) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val map = metadata as MutableMap<String, Any?>
        val storage = OptInFotaStorageUtils()
        val acceptedElsewhere = storage.containsDynamicUserAcceptance() && storage.optInFotaDynamicUserAcceptance &&
                storage.optInFotaDynamicUserAcceptancePid != Process.myPid()
        map["notificationType"] =
            if (notificationType == Types.TYPE_FOTA_NOTIFICATION.notificationType && acceptedElsewhere) NOTIFICATION_TYPE_GMBA
            else notificationType
        map["OID"] = OID
    }

    @JvmStatic
    fun getFirmwareUpdateState(context: Context, storage: OptInFotaStorageUtils): FirmwareUpdateState {
        val stored = storage.optInFotaFirmwareFingerprint
        return when {
            !Utils.isDeviceProvisioned(context) -> FirmwareUpdateState.NotProvisioned
            stored.isNullOrEmpty() -> FirmwareUpdateState.StoredFingerprintEmpty
            stored == Build.FINGERPRINT -> FirmwareUpdateState.FingerprintsEqual
            else -> FirmwareUpdateState.FingerprintsNotEqual
        }
    }

    /**
     * Compares the running firmware with the one seen before. The first one seen is remembered;
     * a new one is remembered with whether it changed the Android version, and event 800119 starts
     * the Opt-In FOTA flow.
     */
    @JvmStatic
    fun checkForFirmwareUpdate(context: Context) {
        val storage = OptInFotaStorageUtils(context)
        val state = getFirmwareUpdateState(context, storage)
        Logger.d("$TAG checkForFirmwareUpdate: $state")
        when (state) {
            FirmwareUpdateState.NotProvisioned, FirmwareUpdateState.StoredFingerprintEmpty ->
                storage.setOptInFotaFirmware(Build.FINGERPRINT, Build.VERSION.SDK_INT)
            FirmwareUpdateState.FingerprintsEqual -> Unit
            FirmwareUpdateState.FingerprintsNotEqual -> {
                storage.optInFotaMajorFirmwareUpdate = storage.optInFotaFirmwareSdk != Build.VERSION.SDK_INT
                storage.setOptInFotaFirmware(Build.FINGERPRINT, Build.VERSION.SDK_INT)
                Ignite.getDefaultController().eventManager.sendEvent(EVENT_FIRMWARE_UPDATED)
            }
        }
    }

    /**
     * What the Opt-In FOTA flow does now. A state that delivers something records its time, so the
     * configured prevention windows hold back another delivery.
     */
    @JvmStatic
    fun getOptInFotaState(context: Context, uiConfig: UiConfig): OptInFotaState {
        val storage = OptInFotaStorageUtils(context)
        val now = System.currentTimeMillis()
        val lastFota = storage.optInFotaTimeOfLastFota
        val canShowNotifications = IgniteNotificationManagerHelper.checkNotificationsAreEnabled(context)
        val state = when {
            !uiConfig.optInFotaEnabled() -> OptInFotaState.OptInFotaDisabled(OptInFotaDisabledReason.Config)
            storage.optInFotaOptOutForever -> OptInFotaState.OptInFotaDisabled(OptInFotaDisabledReason.OptInFotaOptOutForever)
            uiConfig.optInFotaOnlyAfterMajorFirmwareVersion() && !storage.optInFotaMajorFirmwareUpdate ->
                OptInFotaState.OptInFotaDisabled(OptInFotaDisabledReason.NotMajorUpdate)
            storage.getAndClearOptInFotaSkipNextFota() -> OptInFotaState.OptInFotaDisabled(OptInFotaDisabledReason.SkippedNextFota)
            isDynamic(context) -> when {
                isWithinDays(lastFota, now, uiConfig.optInFotaPreventMultipleDynamicDeliveryWithinDays().toLong()) ->
                    OptInFotaState.OptInFotaDisabled(OptInFotaDisabledReason.FotaTriggeredTooSoon)
                canShowNotifications -> OptInFotaState.OptInFotaSuccess(OptInFotaSuccessVariant.ShowOptOutNotificationAndRunDynamic)
                else -> OptInFotaState.OptInFotaSuccess(OptInFotaSuccessVariant.JustRunDynamic)
            }
            isWithinDays(lastFota, now, uiConfig.optInFotaPreventMultipleWizardDeliveryWithinDays().toLong()) ->
                OptInFotaState.OptInFotaDisabled(OptInFotaDisabledReason.FotaTriggeredTooSoon)
            uiConfig.optInFotaLaunchFullScreenLaunch() && isWithinLaunchWindow(storage, now, uiConfig) ->
                OptInFotaState.OptInFotaSuccess(OptInFotaSuccessVariant.ShowFullScreenOptInFota)
            !canShowNotifications -> OptInFotaState.OptInFotaDisabled(OptInFotaDisabledReason.NoNotificationPermission)
            // the full-screen window after the update's reboot has passed: a reminder instead
            uiConfig.optInFotaLaunchFullScreenLaunch() ->
                OptInFotaState.OptInFotaSuccess(OptInFotaSuccessVariant.ShowInitialNotificationReminder)
            else -> OptInFotaState.OptInFotaSuccess(OptInFotaSuccessVariant.ShowInitialNotification)
        }
        if (state is OptInFotaState.OptInFotaSuccess) {
            storage.optInFotaTimeOfLastFota = now
        }
        Logger.d("$TAG getOptInFotaState: ${state.javaClass.simpleName} " +
                ((state as? OptInFotaState.OptInFotaSuccess)?.variant ?: (state as OptInFotaState.OptInFotaDisabled).reason))
        return state
    }

    private fun isWithinDays(since: Long, now: Long, days: Long): Boolean =
        since > 0 && days > 0 && now - since < TimeUnit.DAYS.toMillis(days)

    private fun isWithinLaunchWindow(storage: OptInFotaStorageUtils, now: Long, uiConfig: UiConfig): Boolean {
        val bootTime = storage.optInFotaBootCompletedTime
        return bootTime > 0 && now - bootTime <= TimeUnit.SECONDS.toMillis(uiConfig.optInFotaLaunchFullScreenLaunchWindowSeconds())
    }
}
