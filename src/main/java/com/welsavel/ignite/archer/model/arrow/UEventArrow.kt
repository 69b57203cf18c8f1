package com.welsavel.ignite.archer.model.arrow

import android.os.Build
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.ignite.task.TaskInfo
import java.util.Locale

/**
 * Builders of the metadata that UEvents share: the global part (device and time) and the part
 * that names an app. Each call returns a new map that the caller may fill further.
 */
class UEventArrow {

    companion object {
        /** Task keys the attribution tasks carry; read by [buildBasicAppEventMetadata]. */
        const val KEY_TASK_PACKAGE_NAME = "keyPackageName"
        private const val KEY_TASK_APP_ID = "appId"
        private const val KEY_TASK_SESSION_ID = "sessionId"
        private const val KEY_TASK_TRIGGER_SOURCE = "keyTriggerSource"
        private const val KEY_TASK_INSTALL_ACTION = "installAction"
        private const val KEY_TASK_CAMPAIGN_ID = "campaignId"
        private const val KEY_TASK_SITE_ID = "siteId"

        /**
         * Device and time values every event may carry.
         */
        @JvmStatic
        fun buildBasicGlobalEventMetadata(): HashMap<String, Any?> {
            val metadata = HashMap<String, Any?>()
            metadata["deviceManufacturer"] = Build.MANUFACTURER
            metadata["deviceModel"] = Build.MODEL
            metadata["deviceOSVersion"] = Build.VERSION.RELEASE
            metadata["deviceSdkInt"] = Build.VERSION.SDK_INT
            metadata["deviceLocale"] = Locale.getDefault().toLanguageTag()
            metadata["eventTime"] = System.currentTimeMillis()
            return metadata
        }

        /**
         * The global values plus those of the app the backend delivered.
         */
        fun buildBasicAppEventMetadata(appData: ServerResponse.AppData): HashMap<String, Any?> {
            val metadata = buildBasicGlobalEventMetadata()
            metadata["packageName"] = appData.APKPackageName
            metadata["appId"] = appData.ApplicationId
            metadata["appName"] = appData.ApplicationName
            metadata["versionCode"] = appData.VersionCode
            metadata["versionName"] = appData.Version
            metadata["category"] = appData.Category
            metadata["sessionId"] = appData.SessionId
            metadata["siteId"] = appData.siteId
            metadata["campaignId"] = appData.campaignId
            metadata["variant"] = appData.Variant
            return metadata
        }

        /**
         * The global values plus those of the app a task works on (an attribution task).
         */
        fun buildBasicAppEventMetadata(taskInfo: TaskInfo): HashMap<String, Any?> {
            val metadata = buildBasicGlobalEventMetadata()
            metadata["taskId"] = taskInfo.id
            metadata["packageName"] = taskInfo.getString(KEY_TASK_PACKAGE_NAME, null)
            metadata["appId"] = taskInfo.getString(KEY_TASK_APP_ID, null)
            metadata["sessionId"] = taskInfo.getString(KEY_TASK_SESSION_ID, null)
            metadata["triggerSource"] = taskInfo.getString(KEY_TASK_TRIGGER_SOURCE, null)
            metadata["installAction"] = taskInfo.getString(KEY_TASK_INSTALL_ACTION, null)
            metadata["campaignId"] = taskInfo.getString(KEY_TASK_CAMPAIGN_ID, null)
            metadata["siteId"] = taskInfo.getString(KEY_TASK_SITE_ID, null)
            return metadata
        }
    }
}
