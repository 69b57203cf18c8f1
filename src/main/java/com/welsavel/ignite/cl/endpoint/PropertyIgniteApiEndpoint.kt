/*
 * Handles a client's property request by resolving the caller, reporting analytics, and returning
 * the property through the caller's callback if authorization succeeds. `invoke` rejects a null
 * property name and unpacks the package name, wrapped callback and token from the metadata and raw
 * callback. It then passes everything to the authorization endpoint, together with the action
 * resolved from the property name. That endpoint calls one of two lambdas. The success lambda
 * serializes the policy decision into a `Data` payload. The failure lambda reports a failed or
 * not-allowed event and pushes the shared authorization failure response.
 */
package com.welsavel.ignite.cl.endpoint

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.bl.IIgniteFacade
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.cl.IgniteServiceSafeCallback
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.cl.aidl.models.Data
import com.welsavel.ignite.cl.aidl.models.PropertyDetailsData
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.extensions.debug
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class PropertyIgniteApiEndpoint @Inject constructor(
    igniteFacade: IIgniteFacade,
    errorMapper: EndpointsErrorMapper,
    @ApplicationContext private val context: Context,
    private val authorizationApiEndpoints: AuthorizationIgniteApiEndpoints,
    private val taskApiEndpoints: TaskIgniteApiEndpoints,
) : BaseIgniteApiTaskEndpoint(
    igniteFacade = igniteFacade,
    errorMapper = errorMapper
) {

    operator fun invoke(
        data: String?,
        metadata: Bundle,
        action: Bundle,
        callback: IIgniteServiceCallback?
    ) = execute {
        debug("properties($data, $metadata, $action, $callback)", "AIDL")
        // `data` is the property name; a null value is rejected before the caller lookup, so no
        // analytics event is reported for it.
        data ?: throw IllegalArgumentException("Data cannot be null")

        val packageManager = context.packageManager
        // `packageName`, `safeCallback` and `callerToken` all come from the base-class helper,
        // which reads the raw callback and the metadata bundle.
        val (packageName, safeCallback, callerToken) = getCallerInfo(packageManager, callback, metadata)
        authorisePropertyRequest(
            propertyName = data,
            packageName = packageName,
            callerToken = callerToken,
            callback = safeCallback,
            metadata = metadata,
            action = action
        )
    }

    /**
     * A requested event is always reported first; later events depend on which lambda the
     * authorization endpoint calls: returned on success, failed or not-allowed on failure.
     */
    private fun authorisePropertyRequest(
        propertyName: String,
        packageName: String,
        callerToken: String,
        callback: IgniteServiceSafeCallback?,
        metadata: Bundle,
        action: Bundle
    ) {
        reportPropertyRequested(packageName, metadata, propertyName)
        // An unrecognized property name resolves to `IgniteServiceApiAction.NONE` and is still
        // sent for authorization.
        authorizationApiEndpoints.isPropertyAuthorised(
            callerPackageName = packageName,
            token = callerToken,
            action = propertyName.resolvePropertyAction(),
            callback = callback,
            metadata = metadata,
            onFailureAction = { error ->
                // If the dtid is not available, the property request should be considered FAILED.
                // Otherwise, the property is NOT ALLOWED
                if (error is DataError.OneDTIDNotAvailableError) {
                    reportPropertyFailed(packageName, metadata, propertyName)
                } else {
                    reportPropertyNotAllowed(packageName, metadata, propertyName)
                }
                authorizationApiEndpoints.pushCommonAuthFailureResponse(error, callback, metadata)
            }
        ) { task ->
            reportPropertyReturned(packageName, metadata, propertyName)
            // The returned event is reported before sending, so it is recorded even when
            // `callback` is null and nothing reaches the client.
            task.sendPropertyDetails(callback, metadata)
        }
    }

    /**
     * Wraps the policy key name, key value and refresh time, plus partner metadata taken from the
     * bundle, in a `Data` envelope serialized with the base class's `gson`.
     */
    private fun PolicyDecisionResponse.sendPropertyDetails(
        safeCallback: IgniteServiceSafeCallback?,
        metadata: Bundle
    ) {
        safeCallback?.onSuccess(
            gson.toJson(
                Data<PropertyDetailsData>(
                    data = PropertyDetailsData(
                        policyKeyName,
                        policyKeyValue,
                        refreshTime
                    ),
                    partnerMetadata = getPartnerMetadata(metadata)
                )
            )
        )
    }

    /**
     * The match is exact and case-sensitive: "mccmnc" gives `GetMccMnc`, but "MCCMNC" falls
     * through to `NONE`.
     */
    private fun String.resolvePropertyAction(): IgniteServiceApiAction {
        return when (this) {
            ServiceLayerProperty.MCCMNC.propertyKey -> IgniteServiceApiAction.GetMccMnc
            ServiceLayerProperty.DTID.propertyKey -> IgniteServiceApiAction.GetDTID
            else -> IgniteServiceApiAction.NONE
        }
    }

    /**
     * The message embeds the raw property name, so "onedtid" yields "onedtid Property Retrieval
     * Failed".
     */
    private fun reportPropertyFailed(packageName: String, metadata: Bundle, property: String) {
        igniteFacade.report(
            ServiceApiReportEvent.PropertyReportEvent.PropertyFailedEvent(
                callerPackageName = packageName,
                sdkVersionName = metadata.getSdkVersionName(),
                propertyName = property,
                message = "$property Property Retrieval Failed"
            )
        )
    }

    private fun reportPropertyNotAllowed(packageName: String, metadata: Bundle, property: String) {
        igniteFacade.report(
            ServiceApiReportEvent.PropertyReportEvent.PropertyNotAllowedEvent(
                callerPackageName = packageName,
                sdkVersionName = metadata.getSdkVersionName(),
                propertyName = property,
                message = "$property Property Retrieval Not Allowed"
            )
        )
    }

    /**
     * Reported for every request that passes the null check, whatever its later outcome.
     */
    private fun reportPropertyRequested(packageName: String, metadata: Bundle, property: String) {
        igniteFacade.report(
            ServiceApiReportEvent.PropertyReportEvent.PropertyRequestedEvent(
                callerPackageName = packageName,
                sdkVersionName = metadata.getSdkVersionName(),
                propertyName = property
            )
        )
    }

    private fun reportPropertyReturned(packageName: String, metadata: Bundle, property: String) {
        igniteFacade.report(
            ServiceApiReportEvent.PropertyReportEvent.PropertyReturnedEvent(
                callerPackageName = packageName,
                sdkVersionName = metadata.getSdkVersionName(),
                propertyName = property
            )
        )
    }

    /**
     * Each `propertyKey` is the exact string a caller must pass as `data` to get a specific
     * action.
     */
    enum class ServiceLayerProperty(val propertyKey: String) {
        DTID("onedtid"),
        MCCMNC("mccmnc");
    }
}
