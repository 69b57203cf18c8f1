package com.welsavel.ignite.bl.usecases

import android.os.Bundle
import com.welsavel.ignite.bl.models.error.ServerError
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse
import com.welsavel.ignite.dl.repositories.session.SessionRepository
import com.welsavel.ignite.exception.OneDTIDNotAvailableException
import com.welsavel.ignite.exception.ServiceException
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * A property read: the session must be valid and the policy service must allow the property and
 * give its value. A property without a name (not one of the served ones) is not allowed; a DTID
 * that comes back empty is "not available".
 */
class IsAuthorisedPropertyUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val sessionRepository: SessionRepository,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
) : UseCase<PolicyDecisionResponse, IsAuthorisedPropertyUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params): PolicyDecisionResponse = withContext(dispatcherProvider.io) {
        sessionRepository.getSession(params.callerId, params.authToken)
        val propertyName = params.action.getName()
            ?: throw ServiceException(ServerError(HTTP_FORBIDDEN, "property is not served"))
        val response = sessionRepository.requestPolicyDecision(
            params.callerId, params.authToken, propertyName, params.propertyList
        )
        if (params.action is IgniteServiceApiAction.GetDTID && response.policyKeyValue.isNullOrEmpty()) {
            throw OneDTIDNotAvailableException()
        }
        response
    }

    data class Params(
        val callerId: String,
        val authToken: String,
        val action: IgniteServiceApiAction,
        val metadata: Bundle,
        val propertyList: String,
    )

    private companion object {
        const val HTTP_FORBIDDEN = 403
    }
}
