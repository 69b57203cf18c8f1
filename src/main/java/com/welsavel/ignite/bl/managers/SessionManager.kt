/*
 * Wraps each session use case with its Params and answers the use case's DataResult unchanged.
 * Validator supplies pre-checks in the same style as ApplicationsManager.Validator: it returns an
 * error, or null when the input is acceptable. Authentication yields a session, and the two
 * authorisation calls check a token and an action.
 */
package com.welsavel.ignite.bl.managers

import android.os.Bundle
import com.welsavel.ignite.bl.models.session.SessionDto
import com.welsavel.ignite.bl.usecases.CreateSessionUseCase
import com.welsavel.ignite.bl.usecases.IsAuthorisedPropertyUseCase
import com.welsavel.ignite.bl.usecases.IsAuthorisedSessionUseCase
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse
import javax.inject.Inject

/**
 * Partner sessions: authentication and the authorisation of each call.
 */
class SessionManager @Inject constructor(
    private val createSessionUseCase: CreateSessionUseCase,
    private val isAuthorisedSessionUseCase: IsAuthorisedSessionUseCase,
    private val isAuthorisedPropertyUseCase: IsAuthorisedPropertyUseCase,
) {

    object Validator {
        /**
         * Reuses the package-name pattern but reports the failure as an authentication error. For
         * example, a null caller or "example" both give AuthenticationFailedWrongPackageNameError.
         */
        fun isCallerValid(caller: String?): DataError? =
            if (ApplicationsManager.Validator.isPackageNameValid(caller) != null) {
                DataError.ValidationError.AuthenticationFailedWrongPackageNameError
            } else {
                null
            }

        /**
         * Whitespace-only tokens such as "  " fail as well as empty ones.
         */
        fun isTokenValid(token: String): DataError? =
            if (token.isBlank()) DataError.ValidationError.AuthenticationFailedWrongToken else null
    }

    suspend fun authenticate(callerId: String, clientId: String, clientSecret: String, metadata: Bundle): DataResult<SessionDto> =
        createSessionUseCase(CreateSessionUseCase.Params(callerId, clientId, clientSecret, metadata))

    suspend fun isAuthorised(
        callerId: String,
        authToken: String,
        action: IgniteServiceApiAction,
        metadata: Bundle,
        propertyList: String,
    ): DataResult<SessionDto> =
        isAuthorisedSessionUseCase(IsAuthorisedSessionUseCase.Params(callerId, authToken, action, metadata, propertyList))

    /**
     * Takes the same inputs as isAuthorised but answers the policy decision instead of the
     * session.
     */
    suspend fun isPropertyAuthorised(
        callerId: String,
        authToken: String,
        action: IgniteServiceApiAction,
        metadata: Bundle,
        propertyList: String,
    ): DataResult<PolicyDecisionResponse> =
        isAuthorisedPropertyUseCase(IsAuthorisedPropertyUseCase.Params(callerId, authToken, action, metadata, propertyList))
}
