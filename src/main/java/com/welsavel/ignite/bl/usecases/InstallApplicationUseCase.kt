/*
 * Wraps ApplicationsRepository.install so that installation statuses reach the caller as a flow of
 * DataResult values. The class does not extend UseCase because it returns a flow rather than one
 * suspended result.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.application.ApplicationInstallationStatus
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Starts a partner installation; the statuses come as a flow whose last value is a failure when
 * the installation fails.
 */
class InstallApplicationUseCase @Inject constructor(
    private val errorHandler: ErrorHandler,
    private val repository: ApplicationsRepository,
) {
    /**
     * catch only sees exceptions thrown upstream of it. It emits one Failure carrying
     * ErrorHandler's DataError, and the flow then completes.
     */
    operator fun invoke(params: Params): Flow<DataResult<ApplicationInstallationStatus>> =
        repository.install(params.taskId, params.installationType, params.owner, params.token)
            .catch { emit(DataResult.Failure(errorHandler.handle(it))) }

    data class Params(
        val taskId: String,
        val installationType: ApplicationInstallationType.Single,
        val owner: String,
        val token: String,
    )
}
