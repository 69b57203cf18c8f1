package com.welsavel.ignite.impressions

import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskRetryLogic

/**
 * Helper class to submit impression URLs to an impression bundle
 */
class ImpressionHelper {

    companion object {
        private val TAG = "[" + ImpressionHelper::class.simpleName + "]"

        /**
         * Submit a list of impression urls as one bundle
         */
        fun sendImpressions(impressionUrlList: List<String>, triggerSource: String, sessionId: String) {
            Logger.d("$TAG will schedule a task to send impression url list: $impressionUrlList")
            scheduleImpressions(impressionUrlList, triggerSource, sessionId)
        }

        /**
         * Submit a single impression url as one bundle
         */
        fun sendImpressions(impressionUrl: String, triggerSource: String, sessionId: String) {
            Logger.d("$TAG will schedule a task to send impression url: $impressionUrl")
            // A single URL is wrapped in a list so that both overloads post the same kind of
            // bundle task.
            val urls = ArrayList<String>()
            urls.add(impressionUrl)
            scheduleImpressions(urls, triggerSource, sessionId)
        }

        private fun scheduleImpressions(impressionUrlList: List<String>, triggerSource: String, sessionId: String) {
            // An empty list posts no task, so nothing is sent and neither success nor failure is
            // reported.
            if (impressionUrlList.isEmpty()) {
                Logger.d("$TAG no impression urls found, ignoring...")
                return
            }

            val taskManager = TaskManager.getInstance("igniteTasks")

            // create unique task id
            val taskId = taskManager.uniqueId

            // create retry logic so that job retries if url dispatching fails
            val taskInfo = TaskInfo(taskId, ImpressionTaskWorker::class.java)
            // A failed send is retried up to 3 times, 5 seconds apart. After that the worker's
            // onMaxRetriesReached reports the bundle as failed.
            val retryLogic = TaskRetryLogic.Builder()
                    .maxRetries(3)
                    .repeatIntervalSeconds(5)
                    .build()
            val attributes = Attributes()
            // These keys must match the ones ImpressionTaskWorker reads back in onStartTask.
            attributes.put(ImpressionTaskWorker.ATTR_IMPRESSION, impressionUrlList)
            attributes.put(ImpressionTaskWorker.ATTR_TRIGGER_SOURCE, triggerSource)
            attributes.put(ImpressionTaskWorker.ATTR_SESSION_ID, sessionId)
            taskInfo.attributes = attributes
            taskInfo.retryLogic = retryLogic

            // wait 5 seconds before executing the task
            taskInfo.setDelay(5000)

            // post a new task to the specified task manager
            taskManager.post(taskInfo)
        }
    }
}
