package com.welsavel.ignite.dl.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welsavel.ignite.bl.models.task.TaskInfoDto
import com.welsavel.ignite.dl.entities.TaskInfoEntity

/**
 * The partners' installation tasks. The "latest" lookups return the most recently updated task
 * for an application.
 */
@Dao
interface TaskInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplace(task: TaskInfoEntity)

    @Query("SELECT * FROM tasks WHERE taskId = :taskId")
    suspend fun getById(taskId: String): TaskInfoEntity?

    @Query("SELECT * FROM tasks WHERE applicationId = :applicationId ORDER BY updatedAt DESC LIMIT 1")
    suspend fun getLatestByApplicationId(applicationId: Int): TaskInfoEntity?

    @Query("SELECT * FROM tasks WHERE packageName = :packageName ORDER BY updatedAt DESC LIMIT 1")
    suspend fun getLatestByPackageName(packageName: String): TaskInfoEntity?

    @Query("SELECT * FROM tasks WHERE uri = :uri ORDER BY updatedAt DESC LIMIT 1")
    suspend fun getLatestByUri(uri: String): TaskInfoEntity?

    @Query("UPDATE tasks SET status = :status, progress = :progress, updatedAt = :updatedAt WHERE taskId = :taskId")
    suspend fun updateStatus(taskId: String, status: Int, progress: Int, updatedAt: Long)

    /** A running task's status write, which leaves a cancelled task as it is: then it answers 0. */
    @Query("UPDATE tasks SET status = :status, progress = :progress, updatedAt = :updatedAt WHERE taskId = :taskId AND status != ${TaskInfoDto.STATUS_CANCELLED}")
    suspend fun updateStatusUnlessCancelled(taskId: String, status: Int, progress: Int, updatedAt: Long): Int
}
