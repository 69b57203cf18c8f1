package com.welsavel.ignite.cl.endpoint

import android.content.pm.PackageManager
import android.os.Binder
import android.os.Bundle
import com.welsavel.ignite.bl.IIgniteFacade
import com.welsavel.ignite.cl.IgniteServiceSafeCallback
import com.welsavel.ignite.cl.ServiceMetadataKeys
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.cl.aidl.models.Data
import com.welsavel.ignite.cl.aidl.models.error.Error
import com.google.gson.Gson

/**
 * Base of the endpoints that act through the facade. It resolves who is calling, wraps the
 * caller's callback, creates task ids and sends errors. The metadata helpers exist both as
 * members (getPartnerMetadata(metadata)) and as Bundle extensions (metadata.getPartnerMetadata()),
 * because the endpoints use both forms.
 */
abstract class BaseIgniteApiTaskEndpoint(
    protected val igniteFacade: IIgniteFacade,
    protected val errorMapper: EndpointsErrorMapper,
) : BaseIgniteApiEndpoint() {

    protected val gson: Gson = Gson()

    /**
     * The calling package, the wrapped callback and the session token from metadata. Must run on
     * the binder thread of the call, where Binder.getCallingUid() names the caller.
     */
    data class CallerInfo(
        val callerPackageName: String,
        val safeCallback: IgniteServiceSafeCallback,
        val token: String,
    )

    fun getCallerInfo(
        packageManager: PackageManager,
        callback: IIgniteServiceCallback?,
        metadata: Bundle,
    ): CallerInfo {
        val callingUid = Binder.getCallingUid()
        val callerPackageName = packageManager.getPackagesForUid(callingUid)?.firstOrNull()
            ?: packageManager.getNameForUid(callingUid).orEmpty()
        val safeCallback = IgniteServiceSafeCallback(
            requireNotNull(callback) { "callback cannot be null" },
            callerPackageName
        )
        return CallerInfo(callerPackageName, safeCallback, metadata.getString(ServiceMetadataKeys.TOKEN).orEmpty())
    }

    @JvmName("callerInfoOf")
    fun PackageManager.getCallerInfo(callback: IIgniteServiceCallback?, metadata: Bundle): CallerInfo =
        getCallerInfo(this, callback, metadata)

    /**
     * A new task id, or null when none could be made; the caller then gets error 2.
     */
    fun generateTaskId(callback: IIgniteServiceCallback?): String? {
        val result = igniteFacade.generateTaskId()
        result.onFailure {
            passError(Error(2, "Request failed: ${it.message}"), callback, null)
        }
        return result.successDataOrNull
    }

    fun passError(error: Error, callback: IIgniteServiceCallback?, metadata: Bundle?, taskId: String? = null) {
        callback?.onError(gson.toJson(Data(error, taskId, metadata?.getString(ServiceMetadataKeys.PARTNER_METADATA))))
    }

    /**
     * The feature version the client SDK speaks; 1 when it does not say.
     */
    fun getFeatureVersionCode(metadata: Bundle): Int = metadata.getInt(ServiceMetadataKeys.FEATURE_VERSION_CODE, 1)

    /**
     * The package a task is owned by: the binder caller. Only when that is unknown is the request's
     * "callingPackageName" (the key the install records its owner under) used.
     */
    fun switchCallerIfNeeded(caller: String?, metadata: Bundle): String =
        caller?.takeIf { it.isNotEmpty() } ?: metadata.getString(ServiceMetadataKeys.CALLING_PACKAGE_NAME).orEmpty()

    /**
     * The URI to read the APK from: the one given under "application_to_install_uri" when the
     * partner re-shared the file, otherwise the requested one.
     */
    fun switchUriIfNeeded(uri: String, metadata: Bundle): String =
        metadata.getString(ServiceMetadataKeys.URI_TO_INSTALL)?.takeIf { it.isNotEmpty() } ?: uri

    fun getPartnerMetadata(metadata: Bundle): String? = metadata.getString(ServiceMetadataKeys.PARTNER_METADATA)

    fun getInitialUri(metadata: Bundle): String? = metadata.getString(ServiceMetadataKeys.INITIAL_FILE_URI)

    fun getPackageName(metadata: Bundle): String? = metadata.getString(ServiceMetadataKeys.PACKAGE_TO_INSTALL)

    fun getSdkVersionName(metadata: Bundle): String? = metadata.getString(ServiceMetadataKeys.SDK_VERSION_NAME)

    @JvmName("partnerMetadataOf")
    fun Bundle.getPartnerMetadata(): String? = getPartnerMetadata(this)

    @JvmName("initialUriOf")
    fun Bundle.getInitialUri(): String? = getInitialUri(this)

    @JvmName("packageNameOf")
    fun Bundle.getPackageName(): String? = getPackageName(this)

    @JvmName("sdkVersionNameOf")
    fun Bundle.getSdkVersionName(): String? = getSdkVersionName(this)
}
