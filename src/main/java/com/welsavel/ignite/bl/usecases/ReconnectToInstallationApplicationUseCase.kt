/*
 * Resumes following an existing installation task through ApplicationsRepository.reconnect,
 * reusing InstallApplicationUseCase.Params. Errors become one trailing Failure, the same as for a
 * fresh install.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.models.application.ApplicationInstallationStatus
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Follows again a task the caller started before (same task id).
 */
class ReconnectToInstallationApplicationUseCase @Inject constructor(
    private val errorHandler: ErrorHandler,
    private val repository: ApplicationsRepository,
) {
    /**
     * catch turns an exception raised by the repository flow into a final Failure, after which the
     * flow ends.
     */
    operator fun invoke(params: InstallApplicationUseCase.Params): Flow<DataResult<ApplicationInstallationStatus>> =
        repository.reconnect(params.taskId, params.installationType, params.owner, params.token)
            .catch { emit(DataResult.Failure(errorHandler.handle(it))) }
}
