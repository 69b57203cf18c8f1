/*
 * Runs one impression bundle as a task. onStartTask reads the URL list, trigger source and session
 * id from the task attributes, sends the URLs through AppDataManager, parses the JSON reply with
 * Gson and calls jobDone, passing true to ask for a retry when the result code is not 100 or an
 * exception is thrown. The trigger source and session id are kept in fields so that
 * onMaxRetriesReached, which reports the failure event, can use the values from the last started
 * run.
 */
package com.welsavel.ignite.impressions

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.ValnoMex.LogiaDeck.Networking.AppDataManager
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskWorker
import com.google.gson.Gson

/**
 * Class to handle submission of an impression bundle, run as a task by the [TaskManager]
 */
class ImpressionTaskWorker : TaskWorker() {
    companion object {
        val TAG = "[" + ImpressionTaskWorker::class.simpleName + "] "
        /**
         * These keys must match the ones ImpressionHelper uses when it fills the task attributes.
         */
        const val ATTR_IMPRESSION = "IMPRESSION"
        const val ATTR_TRIGGER_SOURCE = "TRIGGER_SOURCE"
        const val ATTR_SESSION_ID = "SESSION_ID"
    }

    /**
     * Set in onStartTask; stays null if no run has started, so a failure report would then carry
     * null.
     */
    private var triggerSource: String? = null
    private var sessionId: String? = null

    override fun onMaxRetriesReached(taskInfo: TaskInfo?) {
        Logger.d(TAG + " maximum number of retries reached")
        // we couldn't submit the impression bundle so we report it as failed
        ReportingUtils.getReportingFacade()
                .report(ReportingEvent.ImpressionBundleSentUnSuccessfullyEvent(sessionId, triggerSource))
    }

    override fun onStartTask(taskManager: TaskManager, task: TaskInfo): Boolean {
        Logger.d("$TAG starting task")

        val attr = task.attributes
        val impressionUrlsRaw = attr.getObject(ATTR_IMPRESSION, null)
        // Anything that is not a List becomes null, so a missing or wrong-typed attribute ends the
        // task the same way an empty list does.
        val impressionUrls = if (impressionUrlsRaw is List<*>) impressionUrlsRaw as List<String>? else null
        triggerSource = attr.getString(ATTR_TRIGGER_SOURCE, null)
        sessionId = attr.getString(ATTR_SESSION_ID, null)


        // if list is empty just return and finish the task
        if (impressionUrls == null || impressionUrls.isEmpty()) {
            // Plain jobDone with no retry flag, since there is nothing to send.
            jobDone()
            Logger.d("$TAG no impression urls found, finishing task")
            return false
        }

        try {
            val response = AppDataManager.getNormalAppDataHandler(taskManager.context).addImpressions(impressionUrls)
            val gson = Gson()
            val serverResponse = gson.fromJson<ServerResponse>(response, ServerResponse::class.java)
            val responseCode = serverResponse.ResultCode
            // Only code 100 counts as success; any other code, for example 101, takes the retry
            // branch.
            if (responseCode == 100) {
                Logger.d("$TAG task finished successfully")
                jobDone()
                // report success
                ReportingUtils.getReportingFacade()
                        .report(ReportingEvent.ImpressionBundleSentSuccessfullyEvent(sessionId, triggerSource))
            } else {
                // if the sends fails then retry
                Logger.d("$TAG task will retry, error code: $responseCode")
                jobDone(true)
            }
        } catch (e: Exception) {
            // retry when there is an error
            Logger.d("$TAG error while sending impression bundle, will retry task", e)
            jobDone(true)
        }

        // Returns false on every path; the outcome is signalled only through jobDone.
        return false
    }

    override fun onStopTask(taskManager: TaskManager, task: TaskInfo?): Boolean {
        return false
    }
}
