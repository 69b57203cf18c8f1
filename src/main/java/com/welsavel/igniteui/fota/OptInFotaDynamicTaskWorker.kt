/*
 * Prepares a GetApps task for the opt-in FOTA flow and then hands it to the legacy GetApps worker.
 * Before delegating, it tags the task attributes with the wizard device state and trigger source
 * and clears any stored dynamic response under the opt-in FOTA key. It then saves the additional
 * GetApps parameters, reports a FOTA start event and assigns a new process id. If the task manager
 * has no context, the job ends without running.
 */
package com.welsavel.igniteui.fota

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.data.getApps.GetAppsAdditionalParams
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.DynamicResponse
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.ignite.task.LegacyGetAppsTaskWorker
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.reporting.source.SourceUtil

/**
 * GetApps task worker for the Opt-In FOTA flow.
 * */
open class OptInFotaDynamicTaskWorker : LegacyGetAppsTaskWorker() {
    companion object {
        private val TAG = "[${OptInFotaDynamicTaskWorker::class.java.simpleName}]"
    }

    /**
     * Returns false after jobDone() when no context is available; otherwise returns the parent
     * worker's result.
     */
    override fun onStartTask(
        taskMgr: TaskManager,
        taskInfo: TaskInfo,
    ): Boolean {
        taskInfo.attributes.putString(
            "DeviceState",
            "fota_inlife_wizard",
        )
        taskInfo.attributes.putString(
            "keyTriggerSource",
            "fota_inlife_wizard",
        )

        // The pair's key selects which stored dynamic response is cleared below. Its event code is
        // written back to the attributes before the parent runs.
        val keyAndEventCode =
            DynamicResponse.DynamicResponseKeyAndEventCode(
                "keyDynamicResponseOptInFota",
                taskInfo.attributes.dynamicResponseEventCode,
            )
        taskInfo.attributes.dynamicResponseEventCode = keyAndEventCode.eventCode

        val context = taskMgr.context
        // Checked before any storage access, because both clearing the old response and saving the
        // parameters need a context.
        if (context == null) {
            Logger.d(TAG + " stopping task context is null.")
            jobDone()
            return false
        }

        // removing any previous existing opt-in-fota data
        DynamicResponseStorageUtils(taskMgr.context)
            .removeDynamicResponseData(keyAndEventCode.key)
        Logger.d("$TAG Previous save dynamic for Opt-In Fota removed before making a new call")

        // The parameters are derived from the attributes, merged back into them and persisted, so
        // the task carries them and they can also be read from shared preferences.
        val getAppsAdditionalParams = getGetAppsAdditionalParams(taskInfo.attributes)
        getAppsAdditionalParams.appendToAttributes(taskInfo.attributes)
        GetAppsAdditionalParams.saveToSharedPreferences(context, getAppsAdditionalParams)

        // Report start of FOTA Task
        taskInfo.attributes?.let {
            ReportingUtils.getReportingFacade().report(ReportingEvent.FotaStartEvent(it))
        }

        taskInfo.attributes?.processId = LegacyUUIDHelper().getUUID(true)
        Logger.d("$TAG: running as this wasn't halted")

        // Set just before delegating, so the parent worker runs with the opt-in flag and the
        // source mapped from the notification type.
        taskInfo.attributes.optInFota = true

        val source = SourceUtil.getSource(taskInfo.attributes.notificationType)
        taskInfo.attributes.source = source

        return super.onStartTask(taskMgr, taskInfo)
    }
}
