/*
 * Sends an installation broadcast through BroadcastAgent synchronously, with no dispatcher switch,
 * and reports the outcome as a DataResult.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.agent.BroadcastAgent
import com.welsavel.ignite.bl.models.informing.InstallationBroadcast
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.common.base.DataResult
import javax.inject.Inject

class SendAppInstallationBroadcastUseCase @Inject constructor(
    private val errorHandler: ErrorHandler,
    private val broadcastAgent: BroadcastAgent,
) {
    /**
     * Any Exception from send becomes a Failure named by ErrorHandler; Errors are not caught.
     */
    operator fun invoke(broadcast: InstallationBroadcast): DataResult<Unit> = try {
        DataResult.Success(broadcastAgent.send(broadcast))
    } catch (exception: Exception) {
        DataResult.Failure(errorHandler.handle(exception))
    }
}
