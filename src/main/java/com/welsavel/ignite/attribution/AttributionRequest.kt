package com.welsavel.ignite.attribution

import android.net.Uri
import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.deviceinfo.DeviceInfo

/**
 * One attribution click for an app: the tracking URL to open and the values that identify the
 * delivery (transaction, app, install action, request type), and the device's advertising id
 * unless the user limited ad tracking.
 */
class AttributionRequest private constructor(
    val transactionId: String?,
    val packageName: String?,
    val trackingUrl: String?,
    val installAction: Int?,
    val requestType: String?,
    val appId: Int?,
    private val advertisingId: String?,
    private val igniteConfig: IgniteConfig?,
) {

    /**
     * The URL to open: the tracking URL with the request's values added as query parameters where
     * it does not carry them already. Without a tracking URL, the backend's clickless endpoint
     * (config baseURL + [CLICKLESS_PATH]) is used.
     */
    fun generateUrl(): String {
        val base = if (!trackingUrl.isNullOrEmpty()) {
            trackingUrl
        } else {
            (igniteConfig?.baseUrl() ?: "").trimEnd('/') + CLICKLESS_PATH
        }
        val uri = Uri.parse(base)
        if (uri.isOpaque) {
            return base
        }
        val present = uri.queryParameterNames
        val builder = uri.buildUpon()
        fun add(name: String, value: Any?) {
            if (value != null && value.toString().isNotEmpty() && name !in present) {
                builder.appendQueryParameter(name, value.toString())
            }
        }
        add(PARAM_TRANSACTION_ID, transactionId)
        add(PARAM_PACKAGE_NAME, packageName)
        add(PARAM_APP_ID, appId)
        add(PARAM_INSTALL_ACTION, installAction)
        add(PARAM_REQUEST_TYPE, requestType)
        add(KEY_ADVERTISING_ID, advertisingId)
        return builder.build().toString()
    }

    override fun toString(): String =
        "AttributionRequest(packageName=$packageName, appId=$appId, trackingUrl=$trackingUrl)"

    class Builder(private val deviceInfo: DeviceInfo?, private val igniteConfig: IgniteConfig?) {
        private var transactionId: String? = null
        private var packageName: String? = null
        private var trackingUrl: String? = null
        private var installAction: Int? = null
        private var requestType: String? = null
        private var appId: Int? = null

        fun setTransactionId(transactionId: String?) = apply { this.transactionId = transactionId }

        fun setPackageName(packageName: String?) = apply { this.packageName = packageName }

        fun setTrackingUrl(trackingUrl: String?) = apply { this.trackingUrl = trackingUrl }

        fun setInstallAction(installAction: Int) = apply { this.installAction = installAction }

        fun setRequestType(requestType: String?) = apply { this.requestType = requestType }

        fun setAppId(appId: Int) = apply { this.appId = appId }

        fun build(): AttributionRequest {
            val advertisingId = deviceInfo?.takeUnless { it.isLimitAdTracking == true }?.advertisingId
            return AttributionRequest(transactionId, packageName, trackingUrl, installAction, requestType, appId, advertisingId, igniteConfig)
        }
    }

    companion object {
        const val CLICKLESS_PATH = "/attribution/clickless"
        const val PARAM_TRANSACTION_ID = "transactionId"
        const val PARAM_PACKAGE_NAME = "packageName"
        const val PARAM_APP_ID = "appId"
        const val PARAM_INSTALL_ACTION = "installAction"
        const val PARAM_REQUEST_TYPE = "requestType"
    }
}
