package com.welsavel.ignite.bl.managers

import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.task.TaskInfoDto
import com.welsavel.ignite.bl.usecases.CancelTaskUseCase
import com.welsavel.ignite.bl.usecases.CheckTaskOwnerUseCase
import com.welsavel.ignite.bl.usecases.GenerateTaskIdUseCase
import com.welsavel.ignite.bl.usecases.GetTaskInfoUseCase
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.base.DataResult
import javax.inject.Inject

/**
 * Each public method forwards to exactly one use case and returns its DataResult as is, adding no
 * checks or mapping of its own.
 */
class TaskManagerV2 @Inject constructor(
    private val generateTaskIdUseCase: GenerateTaskIdUseCase,
    private val getTaskInfoUseCase: GetTaskInfoUseCase,
    private val cancelTaskUseCase: CancelTaskUseCase,
    private val checkTaskOwnerUseCase: CheckTaskOwnerUseCase
) {

    /**
     * The purpose of this class is to validate methods in the TaskManager
     */
    object Validator {
        // Checks that the task id given to the get info methods has the expected UUID format
        fun areGetInfoParamsValid(taskId: String) : DataError? {
            // matches() must cover the whole string, and only lowercase hex passes:
            // "3f2b8c1e-0a4d-4b6f-9c2e-1d5a7e8f9b0c" is accepted, the same id in uppercase returns
            // WrongTaskIdError.
            val guidPattern = Regex("\\b[0-9a-f]{8}\\b-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-\\b[0-9a-f]{12}\\b")
            if (!guidPattern.matches(taskId)) {
                return DataError.ValidationError.WrongTaskIdError
            }
            // Null means the id is valid; any non-null result is the error to report.
            return null
        }
    }

    /**
     * Generates a unique identifier used by Ignite to identify a particular download/installation task. This
     * unique task id will be used by the client as an identifier to get the status of download/installation
     * or to cancel/remove a download/installation for a specified package name.
     */
    fun generateTaskId(): DataResult<String> = generateTaskIdUseCase.invoke(GenerateTaskIdUseCase.Params)

    /**
     * Cancel an ongoing task
     *
     * It is a unique identifier used by Ignite to identify a particular download/installation task. This
     * unique task id will be used by the client as an identifier to get the status of download/installation
     * or to cancel/remove a download/installation for a specified package name.
     *
     * @param taskId the id of particular download/installation task.
     */
    suspend fun cancelTask(taskId: String) : DataResult<Unit> =
        cancelTaskUseCase.invoke(CancelTaskUseCase.Params(taskId = taskId))

    /**
     * Check the owner of a task using the task ID
     *
     * @param taskId is the task ID generated for the app delivery
     * @param caller is the unique identifier of the app requesting changes in the task
     */
    suspend fun checkTaskOwner(taskId: String, caller: String) : DataResult<Unit> {
        // Order matters: the task id comes first and the caller id second.
        val params = CheckTaskOwnerUseCase.Params(taskId, caller)
        return checkTaskOwnerUseCase.invoke(params)
    }

    /**
     * Returns the information about download/install task progress with a task ID.
     *
     * @param taskId is the task ID generated for the app delivery
     */
    suspend fun getTaskInfo(taskId: String) : DataResult<TaskInfoDto> {
        val param = GetTaskInfoUseCase.Params.TaskIdParam(taskId)
        return getTaskInfoUseCase.invoke(param)
    }

    /**
     * Returns the information about download/install task progress with a single data object
     * containing application's package name and application install type.
     *
     * @param applicationInstallationType data object containing application's package name and
     * application installation type
     */
    suspend fun getTaskInfo(applicationInstallationType: ApplicationInstallationType.Single)
        : DataResult<TaskInfoDto> {
        // Both getTaskInfo overloads share one use case; this one looks the task up by package
        // name and install type rather than by task id.
        val params = GetTaskInfoUseCase.Params.buildFrom(applicationInstallationType)
        return getTaskInfoUseCase.invoke(params)
    }
}
