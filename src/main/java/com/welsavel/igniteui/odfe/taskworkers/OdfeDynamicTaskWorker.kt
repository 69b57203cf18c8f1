/*
 * Prepares a get-apps request triggered by ODFE, then hands off to LegacyGetAppsTaskWorker.
 * onStartTask marks the task attributes as ODFE-sourced and swaps in the ODFE dynamic-response
 * event code. It clears any dynamic response stored under the ODFE key and saves additional
 * get-apps parameters to both the attributes and shared preferences. It then reports a delivery
 * event with its source and assigns a fresh process id before calling super.onStartTask.
 */
package com.welsavel.igniteui.odfe.taskworkers

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.data.getApps.GetAppsAdditionalParams
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.DynamicResponse
import com.welsavel.ignite.task.LegacyGetAppsTaskWorker
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.reporting.source.SourceUtil

class OdfeDynamicTaskWorker : LegacyGetAppsTaskWorker() {

    override fun onStartTask(taskMgr: TaskManager, taskInfo: TaskInfo): Boolean {
        taskInfo.attributes.putString("DeviceState", "odfe")
        taskInfo.attributes.putString("keyTriggerSource", "odfe")
        // Pairs the fixed ODFE storage key with the attributes' current event code; the resolved
        // event code is written straight back so the parent worker reads it.
        val code = DynamicResponse.DynamicResponseKeyAndEventCode("keyDynamicResponseOdfe",
                taskInfo.attributes.dynamicResponseEventCode)
        taskInfo.attributes.setDynamicResponseEventCode(code.eventCode)

        val context = taskMgr.context

        // The attribute changes above are already applied when this early return runs.
        if (context == null) {
            Logger.d("$TAG stopping task context is null.")
            jobDone()
            return false
        }

        val storageUtils = DynamicResponseStorageUtils(taskMgr.context)
        // Clears the earlier response under the same key, so the new call does not start with
        // stale data.
        storageUtils.removeDynamicResponseData(code.key)
        Logger.d("$TAG Previous save dynamic for odfe removed before making a new call")

        val additionalParams = getGetAppsAdditionalParams(taskInfo.attributes)
        Logger.d("$TAG additionalParams: $additionalParams")
        additionalParams.appendToAttributes(taskInfo.attributes)
        GetAppsAdditionalParams.saveToSharedPreferences(context, additionalParams)

        val paramsMap = mutableMapOf<String, Any?>()
        paramsMap.put("notificationType", taskInfo.attributes.notificationType)
        paramsMap.put("OID", taskInfo.attributes.oid)

        // Only an OID exactly equal to "ODFE auto-enroll" reports OdfeDelivered; any other value,
        // including null, reports OdfeV2Delivered.
        val durationEvent = if (taskInfo.attributes.oid == "ODFE auto-enroll") {
            MedusaReportingEvent.OdfeDelivered(taskInfo.attributes, paramsMap)
        } else {
            MedusaReportingEvent.OdfeV2Delivered(taskInfo.attributes, paramsMap)
        }
        val source = SourceUtil.getSource(taskInfo.attributes.notificationType)

        Ignite.getDefaultController().reportingFacade.report(durationEvent, source)
        // The reported source is also stored on the attributes before the parent worker runs.
        taskInfo.attributes.source = source
        taskInfo.attributes?.processId = LegacyUUIDHelper().getUUID(true)

        Logger.d("$TAG: running as this wasn't halted")
        return super.onStartTask(taskMgr, taskInfo)
    }

    companion object {
        val TAG = "[" + OdfeDynamicTaskWorker::class.java.simpleName + "]"
    }
}
