/*
 * Fetches the inventory for a package and caller from ApplicationsRepository, then passes the
 * whole list through FilterInventoryPackagesHelper.filterPackage and returns what the filter
 * returns. Both steps run on the io dispatcher, and the UseCase base turns the list, or any thrown
 * error, into a DataResult.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.common.helper.FilterInventoryPackagesHelper
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.cl.aidl.models.InventoryPackageData
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * The partner's packages the backend offers a newer version of than the one installed.
 */
class GetInventoryUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val repository: ApplicationsRepository,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
    private val filterInventoryPackagesHelper: FilterInventoryPackagesHelper,
) : UseCase<List<InventoryPackageData>, GetInventoryUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params): List<InventoryPackageData> = withContext(dispatcherProvider.io) {
        // The repository result is the filter's only input, so an exception from either call ends
        // the run with no partial list.
        filterInventoryPackagesHelper.filterPackage(repository.getInventory(params.packageName, params.callerId))
    }

    data class Params(val packageName: String, val callerId: String)
}
