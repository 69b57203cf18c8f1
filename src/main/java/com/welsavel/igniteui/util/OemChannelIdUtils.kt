package com.welsavel.igniteui.util

import android.content.Context
import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.util.OemGlobalSettingsUtil
import com.welsavel.igniteui.R
import com.welsavel.igniteui.task.OemChannelIdTaskWorker

/**
 * Reads the OEM channel and sub-channel ids from the OEM's settings provider (the content URIs of
 * the resources OEM_CP_URI_CHANNEL_ID and OEM_CP_URI_SUB_CHANNEL_ID), keeps them and reports each
 * once as a global event.
 */
class OemChannelIdUtils {

    companion object {
        private val TAG = "[${OemChannelIdUtils::class.java.simpleName}]"

        const val KEY_CHANNEL_ID_REPORTED = "oemChannelIdReported"
        const val KEY_SUB_CHANNEL_ID_REPORTED = "oemSubChannelIdReported"
        const val KEY_CHANNEL_ID = "oemChannelId"
        const val KEY_SUB_CHANNEL_ID = "oemSubChannelId"

        /** Id of the task that reads the channel ids (the job service dismisses it when both are read). */
        const val TASK_ID_REPORT_OEM_CHANNEL_ID = 900014
        const val EVENT_OEM_CHANNEL_ID_READ = 396
        const val EVENT_OEM_SUB_CHANNEL_ID_READ = 397

        /**
         * Queues the reading task on "igniteBroadcastTasks", after the read delay of the config
         * (at least 1 ms: the worker re-queues a task that has no delay). A task already queued is
         * replaced.
         */
        fun startTaskToReportOemChannelId() {
            val storage = IgniteCommons.getInstance().storage
            if (storage.getBoolean(KEY_CHANNEL_ID_REPORTED, false) && storage.getBoolean(KEY_SUB_CHANNEL_ID_REPORTED, false)) {
                Logger.d("$TAG startTaskToReportOemChannelId: both ids already read")
                return
            }
            val taskManager = TaskManager.getInstance("igniteBroadcastTasks")
            if (taskManager == null) {
                Logger.d("$TAG startTaskToReportOemChannelId: no igniteBroadcastTasks queue")
                return
            }
            val delay = Ignite.getDefaultController().igniteConfig.oemIdReadTimeMilliseconds().toLong()
            val taskInfo = TaskInfo(TASK_ID_REPORT_OEM_CHANNEL_ID, OemChannelIdTaskWorker::class.java)
            taskInfo.setDelay(maxOf(1L, delay))
            taskManager.dismiss(TASK_ID_REPORT_OEM_CHANNEL_ID)
            taskManager.post(taskInfo)
        }

        fun reportChannelId(context: Context, source: String) {
            readAndReport(context, R.string.OEM_CP_URI_CHANNEL_ID, KEY_CHANNEL_ID, KEY_CHANNEL_ID_REPORTED,
                EVENT_OEM_CHANNEL_ID_READ, source)
        }

        fun reportSubChannelId(context: Context, source: String) {
            readAndReport(context, R.string.OEM_CP_URI_SUB_CHANNEL_ID, KEY_SUB_CHANNEL_ID, KEY_SUB_CHANNEL_ID_REPORTED,
                EVENT_OEM_SUB_CHANNEL_ID_READ, source)
        }

        private fun readAndReport(
            context: Context,
            uriResource: Int,
            valueKey: String,
            reportedKey: String,
            eventCode: Int,
            source: String,
        ) {
            val storage = IgniteCommons.getInstance().storage
            if (storage.getBoolean(reportedKey, false)) {
                return
            }
            val value = OemGlobalSettingsUtil.getOemProperty(context, context.getString(uriResource))
            if (value.isNullOrEmpty()) {
                Logger.d("$TAG ${context.resources.getResourceEntryName(uriResource)} not available yet ($source)")
                return
            }
            storage.set(valueKey, value)
            storage.set(reportedKey, true)
            Ignite.getDefaultController().igniteEngineController.reportGlobalEvent(
                eventCode,
                LegacyUUIDHelper().extractLDActivationGuidFromUuid(),
                hashMapOf<String, Any>(valueKey to value, "source" to source),
            )
        }
    }
}
