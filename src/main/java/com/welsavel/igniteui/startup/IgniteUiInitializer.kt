/*
 * Runs the UI layer's startup after IgniteCommonsInitializer, which AndroidX Startup creates first
 * because it is listed as a dependency. create copies values through MRUtils and registers a JVM
 * shutdown hook that restores hidden system bars and disables the launcher and after-wizard
 * components. It then wires constraint behaviors and an MR-state processor into the core
 * controllers, saves the CSC value unless constraints apply, and ends by initialising
 * UIController.
 */
package com.welsavel.igniteui.startup

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.startup.Initializer
import com.welsavel.ignite.controller.IgniteConstraintBehaviorManagerImpl
import com.welsavel.ignite.controller.MRStateManagerImpl
import com.welsavel.ignite.controller.MRStateProcessor
import com.welsavel.ignite.helper.SuspendHelper
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.R
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.integration.IntegrationController
import com.welsavel.igniteui.util.AfterWizardFlow
import com.welsavel.igniteui.util.AfterWizardHelper
import com.welsavel.igniteui.util.MRUtils
import com.welsavel.igniteui.util.PackageManagerUtils
import com.welsavel.igniteui.util.Utils

class IgniteUiInitializer : Initializer<Boolean> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(IgniteCommonsInitializer::class.java)
    }

    @JvmField
    val logTag = "[IgniteUiInitializer]"

    override fun create(context: Context): Boolean {
        Logger.d("${logTag}create()")

        Log.d("[IGNITE]","Init: UI")

        MRUtils.copyNecessaryValue()


        // The hook catches every Throwable, including a NameNotFoundException from
        // disableLauncher2, so a failure here cannot interrupt shutdown.
        Runtime.getRuntime().addShutdownHook(object : Thread() {
            override fun run() {

                try {

                    Logger.d("Gracefully shutting down")

                    val afterWizardHelper = AfterWizardHelper(AndroidApplicationInstance.getInstance())

                    if (afterWizardHelper.isStatusBarNavBarhidden) {

                        Logger.d("afterWizardHelper.isStatusBarNavBarhidden = true")

                        afterWizardHelper.showSystemStatusBarAndNavigationBar(null)

                    }

                    disableLauncher2(context, afterWizardHelper)



                } catch (e: Throwable) {
                    // Error on shutdown
                }

            }
        })


        val connector = IntegrationController.getInstance(context)

        IgniteConstraintBehaviorManagerImpl.initBehaviors(connector.igniteConstraintBehaviors)

        // The processor answers not-in-MR-state when no application instance exists, because the
        // null from let becomes false.
        MRStateManagerImpl.registerProcessor(object : MRStateProcessor {
            override fun isInMRState(): Boolean {
                val isInMRState = AndroidApplicationInstance.getInstance()?.let { MRUtils.isInAfterWizardMRState(it) }
                Logger.d("[MRStateProcessor] isInMRState: $isInMRState")
                return isInMRState ?: false
            }

            override fun isSelfUpdate(): Boolean {
                val isSelfUpdate = Utils.isCurrentIgniteVersionInstalledBySelfUpdate(AndroidApplicationInstance.getInstance())
                Logger.d("[MRStateProcessor] isSelfUpdate: $isSelfUpdate")
                return isSelfUpdate
            }
        })

        // The behaviors and the processor are both registered before this constraint check runs.
        if (!IgniteConstraintBehaviorManagerImpl().shouldConstrain()) {
            connector.saveCSCValue()
        }

        val afterWizardHelper = AfterWizardHelper(context)

        // Runs last, after the connector, behaviors and processor are in place.
        UIController.init(context, afterWizardHelper)

        return true

    }

    /**
     * Does nothing in the suspend process. MR state counts as active when either the flow's
     * launcher component or its after-wizard activity is enabled, and both are then disabled. For
     * example, a disabled launcher with an enabled after-wizard activity still triggers both
     * disable calls.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun disableLauncher2(context: Context, afterWizardHelper: AfterWizardHelper) {

        if (SuspendHelper().currentProcessIsIgniteSuspendProcess(context)) {
            return
        }

        Logger.d("[IGNITE] disableLauncher()")

        // The flow comes from the AFTER_WIZARD_FLOW_NUMBER resource and supplies both component
        // paths checked below.
        val afterWizardFlow = AfterWizardFlow.fromFlowNumber(
            context.resources.getInteger(
                R.integer.AFTER_WIZARD_FLOW_NUMBER
            )
        )

        val packageManagerUtils = PackageManagerUtils(context)

        val mrState = packageManagerUtils.isComponentEnabled(
            context.packageName,
            afterWizardFlow.launcherPath
        ) || packageManagerUtils.isComponentEnabled(
            context.packageName,
            afterWizardFlow.afterWizardActivityPath
        )

        if (mrState) {

            Logger.d("[IGNITE] disableLauncher() will disable the ignite launcher and after wizard")

            afterWizardHelper.disableIgniteLauncher()

            afterWizardHelper.disableAfterWizard()

        }



    }

}
