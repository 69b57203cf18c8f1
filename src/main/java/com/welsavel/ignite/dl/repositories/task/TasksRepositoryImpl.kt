/*
 * Stores task records through the DAO and maps entities to DTOs. Every status change is stamped
 * with the current time.
 */
package com.welsavel.ignite.dl.repositories.task

import android.content.Context
import com.welsavel.ignite.bl.models.task.TaskInfoDto
import com.welsavel.ignite.dl.daos.TaskInfoDao
import com.welsavel.ignite.dl.entities.TaskInfoEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.UUID
import javax.inject.Inject

class TasksRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val taskInfoDao: TaskInfoDao,
) : TasksRepository {

    /**
     * Locale.ROOT keeps the id independent of the device locale.
     */
    override fun generateTaskId(): String = UUID.randomUUID().toString().lowercase(Locale.ROOT)

    override suspend fun getTaskInfo(taskId: String): TaskInfoDto? = taskInfoDao.getById(taskId)?.toDto()

    /**
     * Precedence is fixed: an applicationId wins even when a package name or URI is also given.
     * With all three null, no query runs and the result is null.
     */
    override suspend fun findTaskInfo(applicationId: Int?, packageName: String?, uri: String?): TaskInfoDto? = when {
        applicationId != null -> taskInfoDao.getLatestByApplicationId(applicationId)
        packageName != null -> taskInfoDao.getLatestByPackageName(packageName)
        uri != null -> taskInfoDao.getLatestByUri(uri)
        else -> null
    }?.toDto()

    override suspend fun saveTaskInfo(taskInfo: TaskInfoDto) {
        taskInfoDao.insertOrReplace(TaskInfoEntity.from(taskInfo))
    }

    override suspend fun updateStatus(taskId: String, status: Int, progress: Int) {
        taskInfoDao.updateStatus(taskId, status, progress, System.currentTimeMillis())
    }

    /**
     * Returns true for an installed or failed task without changing it. A cancelled task keeps its
     * last progress.
     */
    override suspend fun cancelTask(taskId: String): Boolean {
        val task = taskInfoDao.getById(taskId) ?: return false
        // a finished task keeps its outcome
        if (task.status == TaskInfoDto.STATUS_INSTALLED || task.status == TaskInfoDto.STATUS_FAILED) return true
        taskInfoDao.updateStatus(taskId, TaskInfoDto.STATUS_CANCELLED, task.progress, System.currentTimeMillis())
        return true
    }
}
