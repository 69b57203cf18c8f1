/*
 * Produces the application summaries for a device state, unless Params.mockType asks for a canned
 * outcome instead. EMPTY_LIST and MOCK_ERROR return or throw at once without touching the
 * repository. DEFAULT loads the entities on the IO dispatcher and maps each one to an
 * ApplicationSummary.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.models.application.ApplicationSummary
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.entities.toApplicationSummary
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import javax.inject.Inject
import kotlinx.coroutines.withContext

class GetApplicationsSummariesUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val repository: ApplicationsRepository,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) : UseCase<List<ApplicationSummary>, GetApplicationsSummariesUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params): List<ApplicationSummary> {
        return when(params.mockType) {
            // Returns straight away, with no dispatcher switch and no repository call.
            MockType.EMPTY_LIST -> {
                listOf<ApplicationSummary>()
            }
            MockType.MOCK_ERROR -> {
                // The message embeds the constant's value, giving "mockError was specified in
                // metadata, returning failure."
                throw Exception("$METADATA_MOCK_ERROR was specified in metadata, returning failure.")
            }
            MockType.DEFAULT -> {
                // Only this branch switches to the IO dispatcher, because only this branch does
                // repository work.
                withContext(dispatcherProvider.io) {
                    repository.getApplications(params.deviceState).map { it.toApplicationSummary() }
                }
            }
        }
    }

    companion object {
        const val METADATA_MOCK_ERROR = "mockError"
        const val METADATA_MOCK_EMPTY_LIST = "mockEmptyList"
    }

    data class Params(val deviceState: String, val mockType: MockType)

    /**
     * The when in run covers all three values with no else branch, so adding a value forces a new
     * branch there.
     */
    enum class MockType {
        EMPTY_LIST,
        MOCK_ERROR,
        DEFAULT
    }
}
