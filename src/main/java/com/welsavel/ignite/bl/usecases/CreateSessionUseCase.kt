/*
 * Creates a session for a caller from its client id and secret by calling
 * SessionRepository.createSession on the io dispatcher. The inherited UseCase.invoke wraps the
 * returned SessionDto, or the DataError that ErrorHandler gives for a thrown error, in a
 * DataResult.
 */
package com.welsavel.ignite.bl.usecases

import android.os.Bundle
import com.welsavel.ignite.bl.models.session.SessionDto
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.repositories.session.SessionRepository
import javax.inject.Inject
import kotlinx.coroutines.withContext

class CreateSessionUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val repository: SessionRepository,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
) : UseCase<SessionDto, CreateSessionUseCase.Params>(errorHandler) {

    /**
     * Only callerId, clientId and clientSecret reach the repository; the call runs inside the
     * provider's io context and its SessionDto is the result.
     */
    override suspend fun run(params: Params): SessionDto = withContext(dispatcherProvider.io) {
        repository.createSession(params.callerId, params.clientId, params.clientSecret)
    }

    data class Params(val callerId: String, val clientId: String, val clientSecret: String, val metadata: Bundle)
}
