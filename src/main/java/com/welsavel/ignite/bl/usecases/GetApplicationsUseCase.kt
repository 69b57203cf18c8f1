/*
 * Loads every application stored for a device state and maps each entity to ApplicationDetails,
 * all on the IO dispatcher. Unlike the summaries use case, it has no mock switch, so Params holds
 * only the device state.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.models.application.ApplicationDetails
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.entities.toApplicationDetails
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import javax.inject.Inject
import kotlinx.coroutines.withContext

class GetApplicationsUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val repository: ApplicationsRepository,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) : UseCase<List<ApplicationDetails>, GetApplicationsUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params): List<ApplicationDetails> = withContext(dispatcherProvider.io) {
        // The mapped list is the lambda's last expression, so withContext returns it; an empty
        // repository result gives an empty list.
        repository.getApplications(params.deviceState).map { it.toApplicationDetails() }
    }

    data class Params(val deviceState: String)

}
