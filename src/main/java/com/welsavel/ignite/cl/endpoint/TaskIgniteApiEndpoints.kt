/*
 * Serves two service calls, reading a task's info and cancelling a task. Each runs inside execute
 * and passes through authorizationApiEndpoints.isAuthorised before reaching igniteFacade. Results
 * arrive asynchronously through IgniteResultCallback objects. They are serialized with gson and
 * sent to the caller's callback, with partner metadata from the Bundle attached. Cancelling chains
 * three facade calls in a fixed order: task info lookup, owner check, then the cancel itself. A
 * failure at any step stops the chain and is mapped to an error reply.
 */
package com.welsavel.ignite.cl.endpoint

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.bl.IIgniteFacade
import com.welsavel.ignite.bl.IgniteResultCallback
import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.task.TaskInfoDto
import com.welsavel.ignite.bl.models.task.toAidlModel
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.cl.IgniteServiceSafeCallback
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.cl.aidl.models.Data
import com.welsavel.ignite.cl.aidl.models.TaskInfoV2
import com.welsavel.ignite.cl.aidl.models.error.Error as ErrorModel
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.dl.repositories.task.TaskType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class TaskIgniteApiEndpoints @Inject constructor(
    igniteFacade: IIgniteFacade,
    errorMapper: EndpointsErrorMapper,
    @ApplicationContext private val context: Context,
    private val authorizationApiEndpoints: AuthorizationIgniteApiEndpoints,
) : BaseIgniteApiTaskEndpoint(igniteFacade, errorMapper) {

    fun getTaskInfo(taskId: String, metadata: Bundle, callback: IIgniteServiceCallback?) = execute {
        // The callback may be null. Every reply below goes through a safe call, so a null callback
        // means the caller gets no answer at all.
        val (callerPackage, safeCallback, callerAction) = getCallerInfo(context.packageManager, callback, metadata)

        // The task info is fetched only if authorization succeeds. The authorization result passed
        // to the lambda is ignored.
        authorizationApiEndpoints.isAuthorised(
            callerPackage, callerAction,
            IgniteServiceApiAction.GetTaskInfo, safeCallback,
            metadata,
        ) { _ ->
            igniteFacade.getTaskInfo(
                taskId,
                object : IgniteResultCallback<TaskInfoDto> {
                    override fun onDataReceived(result: DataResult<TaskInfoDto>) {
                        result
                            .onSuccess { passTaskInfo(it, metadata, safeCallback) }
                            .onFailure { passTaskInfoError(taskId, it, metadata, safeCallback) }
                    }
                }
            )
        }
    }

    fun cancel(
        taskId: String?,
        metadata: Bundle,
        callback: IIgniteServiceCallback?,
    ) = execute {
        val (callerPackage, safeCallback, callerAction) = getCallerInfo(context.packageManager, callback, metadata)

        // An empty or null id is rejected with error 9 before any authorization check. After this
        // return, taskId is smart-cast to a non-null String for the rest of the block.
        if (taskId.isNullOrEmpty()) {
            safeCallback?.onError(
                gson.toJson(
                    Data(
                        ErrorModel(9, "Task id is not valid: null or empty"),
                        taskId,
                        metadata.getPartnerMetadata()
                    )
                )
            )
            return@execute
        }

        authorizationApiEndpoints.isAuthorised(
            callerPackage, callerAction,
            IgniteServiceApiAction.Cancel, safeCallback,
            metadata,
        ) {
            // The value returned by switchCallerIfNeeded feeds only the owner check further down
            // the chain.
            val newCallerPackage = switchCallerIfNeeded(callerPackage, metadata)
            // The lambda runs only after the status check gives Proceeded, the owner check
            // succeeds and the task is not a file install.
            checkTaskStatusAndPerform(taskId, newCallerPackage, metadata, safeCallback) {
                // Only failures are reported here. A successful cancel sends nothing to
                // safeCallback from this method.
                cancelTask(callerPackage, it, metadata) { result ->
                    result.onFailure { error ->
                        passCancelError(it, error, metadata, safeCallback)
                    }
                }
            }
        }
    }

    /**
     * The owner check comes first. A file-install task that passes it is still refused with error
     * 22, and action never runs for it.
     */
    private fun cancelTaskIfAllowed(
        taskId: String,
        newCallerPackage: String?,
        metadata: Bundle,
        safeCallback: IIgniteServiceCallback?,
        taskInfo: TaskInfoDto,
        action: (String) -> Unit
    ) {
        checkTaskOwnerAndPerform(taskId, newCallerPackage) { result ->
            result.onSuccess {
                if (taskInfo.taskType == TaskType.INSTALL_BY_FILE) {
                    passError(
                        ErrorModel(22, "Unable to cancel file installation"),
                        safeCallback,
                        metadata,
                        taskId,
                    )
                } else {
                    action(taskId)
                }
            }.onFailure {
                passCancelError(taskId, it, metadata, safeCallback)
            }
        }
    }

    /**
     * The facade result is handed to postAction unchanged. Success and failure handling are left
     * to the caller.
     */
    private fun cancelTask(callerPackage: String?, taskId: String, metadata: Bundle, postAction: (DataResult<Unit>) -> Unit) {
        igniteFacade.cancel(
            callerPackage, taskId, metadata,
            object : IgniteResultCallback<Unit> {
                override fun onDataReceived(result: DataResult<Unit>) {
                    postAction(result)
                }
            }
        )
    }

    /**
     * A NotProceeded status ends the chain silently: no success or error reaches the callback.
     */
    private fun checkTaskStatusAndPerform(
        taskId: String,
        newCallerPackage: String?,
        metadata: Bundle,
        safeCallback: IIgniteServiceCallback?,
        action: (String) -> Unit
    ) {
        performTaskInfoStatusChecking(taskId) {
            when (it) {
                is TaskStatus.Proceeded -> cancelTaskIfAllowed(taskId, newCallerPackage, metadata, safeCallback, it.taskInfo, action)
                is TaskStatus.NotProceeded -> Unit
                is TaskStatus.Error -> passCancelError(taskId, it.error, metadata, safeCallback)
            }
        }
    }

    /**
     * This overload and the next differ only in how the task is looked up. Both classify the
     * result through StatusResultCallback.
     */
    fun performTaskInfoStatusChecking(taskId: String, statusCheckAction: (TaskStatus) -> Unit) {
        igniteFacade.getTaskInfo(taskId, StatusResultCallback(statusCheckAction))
    }

    fun performTaskInfoStatusChecking(
        installationType: ApplicationInstallationType.Single,
        statusCheckAction: (TaskStatus) -> Unit,
    ) {
        igniteFacade.getTaskInfo(installationType, StatusResultCallback(statusCheckAction))
    }

    /**
     * Only adapts postAction to the facade's callback interface. The ownership decision itself is
     * made inside igniteFacade.checkTaskOwner.
     */
    fun checkTaskOwnerAndPerform(
        taskId: String,
        caller: String?,
        postAction: (DataResult<Unit>) -> Unit
    ) {
        val callback = object : IgniteResultCallback<Unit> {
            override fun onDataReceived(result: DataResult<Unit>) {
                postAction(result)
            }
        }
        igniteFacade.checkTaskOwner(taskId, caller, callback)
    }

    private fun passCancelError(
        taskId: String,
        error: DataError,
        metadata: Bundle,
        safeCallback: IIgniteServiceCallback?
    ) {
        // The choice of error code comes entirely from errorMapper.mapCancelError.
        val errorModel = errorMapper.mapCancelError(error)
        // The task id is echoed back in the error payload, so the caller can match the reply to
        // its request.
        passError(errorModel, safeCallback, metadata, taskId)
    }

    private fun passTaskInfoError(
        taskId: String,
        error: DataError, metadata: Bundle,
        safeCallback: IgniteServiceSafeCallback?,
    ) {
        // Only WrongTaskIdError maps to code 9. Every other failure becomes the generic code 2.
        val errorModel = when (error) {
            is DataError.ValidationError.WrongTaskIdError -> {
                ErrorModel(9, "Task id is not valid")
            }

            else -> ErrorModel(2, "Request failed")
        }
        safeCallback?.onError(
            gson.toJson(
                Data(
                    errorModel,
                    taskId,
                    metadata.getPartnerMetadata()
                )
            )
        )
    }

    /**
     * Partner metadata is copied onto the AIDL model first. The model is then serialized
     * explicitly as TaskInfoV2.
     */
    private fun passTaskInfo(taskInfo: TaskInfoDto, metadata: Bundle, safeCallback: IgniteServiceSafeCallback?) {
        safeCallback?.onSuccess(
            gson.toJson(taskInfo.toAidlModel().apply { partnerMetadata = metadata.getPartnerMetadata() }, TaskInfoV2::class.java)
        )
    }

    /**
     * Converts a task info lookup into a TaskStatus. For example, a successful lookup with status
     * 4 gives NotProceeded, while status 1 gives Proceeded. A failed lookup gives Error carrying
     * the original DataError.
     */
    private class StatusResultCallback(val action: (TaskStatus) -> Unit) : IgniteResultCallback<TaskInfoDto> {
        override fun onDataReceived(result: DataResult<TaskInfoDto>) {
            val status = when (result) {
                is DataResult.Success -> {
                    val taskInfo = result.data
                    // Tasks in status 3, 4 or 5 are reported as not proceeded
                    when (taskInfo.status) {
                        3, 4, 5 -> TaskStatus.NotProceeded(taskInfo)

                        else -> TaskStatus.Proceeded(taskInfo)
                    }
                }

                is DataResult.Failure -> TaskStatus.Error(result.error)
            }
            // The action is called exactly once per facade result, whichever branch was taken.
            action(status)
        }
    }

    /**
     * Because the class is sealed, the when in checkTaskStatusAndPerform must handle all three
     * cases. Adding a subtype forces that when to be updated.
     */
    sealed class TaskStatus {
        data class Proceeded(val taskInfo: TaskInfoDto) : TaskStatus()
        data class NotProceeded(val taskInfo: TaskInfoDto) : TaskStatus()
        data class Error(val error: DataError) : TaskStatus()
    }
}
