/*
 * Handles incoming AIDL calls that authenticate a caller, check its token for an action, or check
 * a property permission, all through the facade, and answers on the caller's callback.
 * authenticate finds the caller package and the reply callback from the package manager, then
 * sends the credentials on. It replies with a JSON session token on success. The two authorisation
 * checks hand successes to caller lambdas. Their failures go either to a caller-supplied handler
 * or to the shared error push, and an expired session is also reported as an event. Both push
 * methods map the DataError through errorMapper before passError sends it.
 */
package com.welsavel.ignite.cl.endpoint

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.bl.IIgniteFacade
import com.welsavel.ignite.bl.models.session.SessionDto
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.cl.aidl.models.Application
import com.welsavel.ignite.cl.aidl.models.Data
import com.welsavel.ignite.cl.aidl.models.Session
import com.welsavel.ignite.cl.aidl.models.error.toInstallationError
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.extensions.debug
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AuthorizationIgniteApiEndpoints @Inject constructor(
    igniteFacade: IIgniteFacade,
    errorMapper: EndpointsErrorMapper,
    @ApplicationContext val context: Context
) : BaseIgniteApiTaskEndpoint(igniteFacade, errorMapper) {

    fun authenticate(
        clientId: String,
        clientSecret: String,
        metadata: Bundle,
        callback: IIgniteServiceCallback?
    ) = execute<Unit> {
        // Only the client id is logged; the secret is masked.
        debug("authenticate($clientId, ***)", "AIDL")
        // The caller info is split into the caller package and the callback used for the reply;
        // every reply below goes to that second value, not to the callback parameter.
        val callerInfo = context.packageManager.getCallerInfo(
            callback,
            metadata
        )
        val callerPackageName = callerInfo.component1()
        val safeCallback = callerInfo.component2()

        debug("authenticate $callerPackageName", "AIDL")

        igniteFacade.authenticate(
            sourcePackage = callerPackageName,
            clientId = clientId,
            clientSecret = clientSecret,
            request = metadata,
        ) {
            // The session token is wrapped as Data(Session(token)) and sent as JSON; with a null
            // callback nothing is sent.
            it.onSuccess { session: SessionDto ->
                safeCallback?.onSuccess(
                    gson.toJson(Data(Session(session.token)))
                )
            }.onFailure {
                this.pushCommonAuthFailureResponse(it, safeCallback, metadata)
            }
        }
    }

    fun reportTokenExpired(
        callerPackageName: String?,
        sdkVersionName: String?
    ) {
        // A null caller package is reported as an empty string.
        val event = ServiceApiReportEvent.SDKReportEvent.TokenExpiredEvent(
            callerPackageName = callerPackageName.orEmpty(),
            sdkVersion = sdkVersionName
        )
        igniteFacade.report(event)
    }

    /**
     * The token is passed as an empty string when null, so the facade always receives a non-null
     * value.
     */
    fun isAuthorised(
        callerPackageName: String?,
        token: String?,
        serviceApiAction: IgniteServiceApiAction,
        safeCallback: IIgniteServiceCallback?,
        metadata: Bundle,
        onFailure: ((DataError) -> Unit)? = null,
        onSuccess: (SessionDto) -> Unit
    ) = igniteFacade.isAuthorised(
        sourcePackage = callerPackageName,
        token = token.orEmpty(),
        action = serviceApiAction,
        request = metadata,
    ) {
        it.onSuccess { session: SessionDto ->
            onSuccess.invoke(session)
        }.onFailure {
            // A caller-supplied onFailure replaces the default error push, but the expiry report
            // below still runs in both cases.
            if (onFailure != null) {
                onFailure.invoke(it)
            } else {
                pushCommonAuthFailureResponse(
                    error = it,
                    safeCallback = safeCallback,
                    metadata = metadata
                )
            }

            // Only SessionExpiredError adds a token-expired report; every other error gets just
            // the failure handling above.
            when (it) {
                is DataError.SessionExpiredError -> {
                    // A missing SDK version is reported as an empty string.
                    val sdkVersionName = metadata.getSdkVersionName()
                    reportTokenExpired(
                        callerPackageName = callerPackageName,
                        sdkVersionName = sdkVersionName.orEmpty()
                    )
                }

                else -> {}
            }
        }
    }

    fun isPropertyAuthorised(
        callerPackageName: String?,
        token: String,
        action: IgniteServiceApiAction,
        callback: IIgniteServiceCallback?,
        metadata: Bundle,
        onFailureAction: ((DataError) -> Unit)? = null,
        onSuccessAction: (PolicyDecisionResponse) -> Unit
    ) = igniteFacade.isPropertyAuthorised(
        sourcePackage = callerPackageName,
        token = token,
        action = action,
        request = metadata
    ) {
        it.onSuccess { response: PolicyDecisionResponse ->
            onSuccessAction.invoke(response)
        }.onFailure {
            // This follows the same failure flow as isAuthorised, so a custom handler suppresses
            // only the default callback error and not the expiry report.
            if (onFailureAction != null) {
                onFailureAction.invoke(it)
            } else {
                pushCommonAuthFailureResponse(
                    error = it,
                    safeCallback = callback,
                    metadata = metadata
                )
            }

            when (it) {
                is DataError.SessionExpiredError -> {
                    val sdkVersionName = metadata.getSdkVersionName()
                    reportTokenExpired(
                        callerPackageName = callerPackageName,
                        sdkVersionName = sdkVersionName.orEmpty()
                    )
                }

                else -> {}
            }
        }
    }

    fun pushCommonAuthFailureResponse(
        error: DataError,
        safeCallback: IIgniteServiceCallback?,
        metadata: Bundle
    ) {
        // Both push methods map the error with mapPolicyDecisionError; this one sends that status
        // unchanged.
        debug("pushCommonFailureResponse() $error")
        val errorStatus = errorMapper.mapPolicyDecisionError(error)
        passError(errorStatus, safeCallback, metadata)
    }

    fun pushInstallationAuthFailureResponse(
        error: DataError,
        safeCallback: IIgniteServiceCallback?,
        metadata: Bundle?,
        applicationId: Int? = null,
        packageName: String? = null,
        applicationsList: List<Application>? = null
    ) {
        debug("pushInstallationAuthFailureResponse() $error")

        // The URI always comes from the metadata. An explicit packageName wins over the metadata
        // one, and with null metadata and no arguments every Application field is null.
        val applicationUri = metadata?.getInitialUri()
        val packageNameTmp = packageName ?: metadata?.getPackageName()
        val application = Application(
            applicationId = applicationId,
            uri = applicationUri,
            packageName = packageNameTmp
        )

        // The policy-decision status is turned into an installation error that carries the
        // application and the optional applications list.
        val errorStatus = errorMapper.mapPolicyDecisionError(error)
            .toInstallationError(application, applicationsList)

        passError(errorStatus, safeCallback, metadata)
    }
}
