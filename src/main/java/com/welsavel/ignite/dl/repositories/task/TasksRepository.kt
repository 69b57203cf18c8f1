package com.welsavel.ignite.dl.repositories.task

import com.welsavel.ignite.bl.models.task.TaskInfoDto

interface TasksRepository {
    /**
     * A new task id: a random UUID in lower case.
     */
    fun generateTaskId(): String

    suspend fun getTaskInfo(taskId: String): TaskInfoDto?

    /**
     * The most recent task for an application, looked up by id, package name or URI, whichever
     * is given first.
     */
    suspend fun findTaskInfo(applicationId: Int?, packageName: String?, uri: String?): TaskInfoDto?

    suspend fun saveTaskInfo(taskInfo: TaskInfoDto)

    suspend fun updateStatus(taskId: String, status: Int, progress: Int)

    /**
     * Marks the task cancelled; a running download sees it and stops. False when no such task.
     */
    suspend fun cancelTask(taskId: String): Boolean
}
