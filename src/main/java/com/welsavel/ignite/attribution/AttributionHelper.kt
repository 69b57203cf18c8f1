package com.welsavel.ignite.attribution

import android.content.Context
import com.welsavel.ignite.archer.model.arrow.UEventArrow
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.task.TaskInfo

/**
 * Builds the metadata of the attribution UEvents.
 */
open class AttributionHelper {

    /**
     * The app's event metadata for the task, the delivery identifiers of its tracking URL (request,
     * site, campaign and ad list ids), and what the click gave: its referrer and the metadata the
     * click gathered (URLs gone through, MMP URLs, processing time).
     *
     * @return null without a task; values that are absent are left out
     */
    open fun collectMetadata(context: Context?, taskInfo: TaskInfo?, result: AttributionResult?, tag: String): MutableMap<String, Any>? {
        if (taskInfo == null) {
            Logger.d("$tag collectMetadata: no task")
            return null
        }
        val metadata = HashMap<String, Any>()
        for ((key, value) in UEventArrow.buildBasicAppEventMetadata(taskInfo)) {
            if (value != null) metadata[key] = value
        }
        val trackingUrl = taskInfo.attributes?.trackingUrl
        for ((param, key) in TRACKING_URL_PARAMS) {
            extractQueryParameterFromTrackingUrl(trackingUrl, param)?.takeIf { it.isNotEmpty() }?.let { metadata[key] = it }
        }
        result?.let {
            it.referrer?.let { referrer -> metadata[KEY_REFERRER] = referrer }
            metadata.putAll(it.metadata)
        }
        return metadata
    }

    companion object {
        const val KEY_REFERRER = "referrer"

        private val TRACKING_URL_PARAMS = listOf(
            FirstAttributionTaskWorker.REQ_ID_QUERY_PARAM to FirstAttributionTaskWorker.METADATA_KEY_REQ_ID,
            FirstAttributionTaskWorker.SITE_ID_QUERY_PARAM to FirstAttributionTaskWorker.SITE_ID_QUERY_PARAM,
            FirstAttributionTaskWorker.CAMPAIGN_ID_QUERY_PARAM to FirstAttributionTaskWorker.CAMPAIGN_ID_QUERY_PARAM,
            FirstAttributionTaskWorker.AD_LIST_ID_QUERY_PARAM to FirstAttributionTaskWorker.AD_LIST_ID_QUERY_PARAM,
        )
    }
}
