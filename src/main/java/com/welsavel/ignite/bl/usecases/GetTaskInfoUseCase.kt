/*
 * Looks up task information on the io dispatcher by one of two kinds of key. A task id goes to
 * TasksRepository.getTaskInfo, and an application description goes to findTaskInfo. A null from
 * either becomes a DataErrorException, which ErrorHandler maps straight back to the DataError it
 * carries. Params.buildFrom turns a single installation type into the application key.
 */
package com.welsavel.ignite.bl.usecases

import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.task.TaskInfoDto
import com.welsavel.ignite.bl.usecases.base.DataErrorException
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.dl.repositories.task.TasksRepository
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * A task by its id, or the latest task of an application; NoTaskInfoError when there is none.
 */
class GetTaskInfoUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val repository: TasksRepository,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
) : UseCase<TaskInfoDto, GetTaskInfoUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params): TaskInfoDto = withContext(dispatcherProvider.io) {
        // The when is an expression over the sealed Params, so each subclass needs its own branch,
        // and the elvis applies to whichever branch ran.
        when (params) {
            is Params.TaskIdParam -> repository.getTaskInfo(params.taskId)
            is Params.ApplicationParam -> repository.findTaskInfo(params.applicationId, params.packageName, params.uri)
        } ?: throw DataErrorException(DataError.NoTaskInfoError)
    }

    sealed class Params {
        data class TaskIdParam(val taskId: String) : Params()

        /**
         * All three fields default to null, and each branch of buildFrom sets exactly one of them.
         * For example, a ByPackageName type with package "a.b" gives ApplicationParam(packageName
         * = "a.b"), with applicationId and uri left null.
         */
        data class ApplicationParam(
            val applicationId: Int? = null,
            val packageName: String? = null,
            val uri: String? = null,
        ) : Params()

        companion object {
            /**
             * A file install is looked up by the package inside the file once it is known, else
             * by the file's URI.
             */
            fun buildFrom(type: ApplicationInstallationType.Single): Params = when (type) {
                is ApplicationInstallationType.ByApplicationId -> ApplicationParam(applicationId = type.applicationId)
                is ApplicationInstallationType.ByPackageName -> ApplicationParam(packageName = type.packageName)
                is ApplicationInstallationType.ByUri ->
                    type.fileData?.packageName?.let { ApplicationParam(packageName = it) } ?: ApplicationParam(uri = type.uri)
            }
        }
    }
}
