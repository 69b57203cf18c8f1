/*
 * Asks the repository to cancel on the IO dispatcher and signals failure by throwing, not by
 * returning. The thrown error goes to the UseCase base class built with the ErrorHandler.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.usecases.base.DataErrorException
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.repositories.task.TasksRepository
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Marks a task cancelled; its download stops at the next progress step.
 */
class CancelTaskUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
    private val repository: TasksRepository,
) : UseCase<Unit, CancelTaskUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params) = withContext(dispatcherProvider.io) {
        // A false answer from cancelTask is reported as NoTaskInfoError.
        if (!repository.cancelTask(params.taskId)) throw DataErrorException(DataError.NoTaskInfoError)
    }

    /**
     * Only the id is needed; the caller is not checked here.
     */
    data class Params(val taskId: String)
}
