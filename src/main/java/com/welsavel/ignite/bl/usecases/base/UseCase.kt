package com.welsavel.ignite.bl.usecases.base

import com.welsavel.ignite.common.base.DataResult
import kotlinx.coroutines.CancellationException

/**
 * A business operation: run does the work, invoke wraps its result, or the error it threw as the
 * ErrorHandler names it, into a DataResult. Cancellation is passed on, not turned into an error.
 */
abstract class UseCase<R, P>(private val errorHandler: ErrorHandler) {

    protected abstract suspend fun run(params: P): R

    suspend operator fun invoke(params: P): DataResult<R> = try {
        DataResult.Success(run(params))
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Throwable) {
        DataResult.Failure(errorHandler.handle(throwable))
    }
}
