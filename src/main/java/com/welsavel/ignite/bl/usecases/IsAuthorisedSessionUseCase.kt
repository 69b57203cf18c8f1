/*
 * Decides on the io dispatcher whether a partner call may proceed. The action's verificationMode
 * chooses between reading the stored session and making a policy request through
 * SessionRepository. The result is always a SessionDto, and the policy response itself is
 * discarded. A check therefore stops the call only by throwing, which the UseCase base maps to a
 * DataError.
 */
package com.welsavel.ignite.bl.usecases

import android.os.Bundle
import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.session.SessionDto
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import com.welsavel.ignite.dl.repositories.session.SessionRepository
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * The authorisation gate of every partner call. LOCAL checks the kept session (it exists, belongs
 * to the caller, has not expired); REMOTE asks the policy service, naming the package an install
 * is for; ALL does both.
 */
class IsAuthorisedSessionUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val sessionRepository: SessionRepository,
    private val applicationsRepository: ApplicationsRepository,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
) : UseCase<SessionDto, IsAuthorisedSessionUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params): SessionDto = withContext(dispatcherProvider.io) {
        val mode = params.action.verificationMode
        // Every mode but REMOTE reads the stored session, and its SessionDto becomes the result.
        val session = if (mode != IgniteServiceApiAction.VerificationMode.REMOTE) {
            sessionRepository.getSession(params.callerId, params.authToken)
        } else {
            // In REMOTE mode no stored session is read; a SessionDto is built from the token and
            // caller id only so that the call has a result.
            SessionDto(params.authToken, params.callerId)
        }
        // Runs for every mode except LOCAL. The response is dropped, so this step counts only by
        // not throwing.
        if (mode != IgniteServiceApiAction.VerificationMode.LOCAL) {
            sessionRepository.requestPolicyDecision(
                params.callerId,
                params.authToken,
                params.action.getName(),
                params.propertyList,
                targetPackageName(params.action)
            )
        }
        session
    }

    /**
     * Only an Install action yields a package. ByPackageName gives its package name directly.
     * ByApplicationId goes through a repository lookup, and a null id gives null. ByUri takes the
     * package from the file data once that is known. Every other action or type gives null.
     */
    private suspend fun targetPackageName(action: IgniteServiceApiAction): String? =
        when (val type = (action as? IgniteServiceApiAction.Install)?.installationType) {
            is ApplicationInstallationType.ByPackageName -> type.packageName
            is ApplicationInstallationType.ByApplicationId -> type.applicationId?.let { applicationsRepository.getPackageName(it) }
            is ApplicationInstallationType.ByUri -> type.fileData?.packageName
            else -> null
        }

    data class Params(
        val callerId: String,
        val authToken: String,
        val action: IgniteServiceApiAction,
        val metadata: Bundle,
        val propertyList: String,
    )
}
