/*
 * Loads the task on the IO dispatcher and compares its stored owner with the caller, throwing on
 * either failure.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.usecases.base.DataErrorException
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.repositories.task.TasksRepository
import com.welsavel.ignite.exception.TaskOwnerException
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Succeeds when the task was started by the caller; TaskOwnerError otherwise.
 */
class CheckTaskOwnerUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
    private val repository: TasksRepository,
) : UseCase<Unit, CheckTaskOwnerUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params) = withContext(dispatcherProvider.io) {
        // An unknown task fails with NoTaskInfoError before any comparison, so "no such task" and
        // "not yours" stay distinct.
        val task = repository.getTaskInfo(params.taskId) ?: throw DataErrorException(DataError.NoTaskInfoError)
        // The comparison is exact and case-sensitive, so "com.a" does not match "com.A". The
        // exception message names the real owner.
        if (task.owner != params.caller) throw TaskOwnerException("task ${params.taskId} belongs to ${task.owner}")
    }

    /**
     * caller is non-null here, while the facade's checkTaskOwner takes a nullable caller.
     */
    data class Params(val taskId: String, val caller: String)
}
