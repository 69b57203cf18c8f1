/*
 * Looks up one application's summary for a given device state and returns it from run on the IO
 * dispatcher taken from the injected provider. Params carries the device state and an
 * ApplicationDetailsType that picks the lookup key, and run sends it to the matching repository
 * overload. The result type is nullable.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.common.ApplicationDetailsType
import com.welsavel.ignite.bl.models.application.ApplicationSummary
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import javax.inject.Inject
import kotlinx.coroutines.withContext

class GetAppDetailsUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val repository: ApplicationsRepository,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) : UseCase<ApplicationSummary?, GetAppDetailsUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params): ApplicationSummary? = withContext(dispatcherProvider.io) {
        // The when is used as an expression with no else branch, so any new ApplicationDetailsType
        // subtype must get a branch here before it compiles; both branches pass the same
        // deviceState.
        when(val type = params.applicationType) {
            is ApplicationDetailsType.ByPackageName -> repository.getAppDetails(params.deviceState, type.packageName)
            is ApplicationDetailsType.ByApplicationId -> repository.getAppDetails(params.deviceState, type.applicationId)
        }
    }

    data class Params(val deviceState: String, val applicationType: ApplicationDetailsType)
}
