package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.dl.repositories.task.TasksRepository
import javax.inject.Inject

/**
 * Not a suspending use case: the endpoints need the id at once, on the binder thread.
 */
class GenerateTaskIdUseCase @Inject constructor(
    private val errorHandler: ErrorHandler,
    private val repository: TasksRepository,
) {
    operator fun invoke(params: Params): DataResult<String> = try {
        DataResult.Success(repository.generateTaskId())
    } catch (exception: Exception) {
        DataResult.Failure(errorHandler.handle(exception))
    }

    object Params
}
