/*
 * Room row for a partner's installation task, plus its conversion to and from TaskInfoDto.
 * updatedAt exists only on the row.
 */
package com.welsavel.ignite.dl.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welsavel.ignite.bl.models.task.TaskInfoDto
import com.welsavel.ignite.dl.repositories.task.TaskType

/**
 * A partner's installation task as stored; owner is the partner package that started it.
 */
@Entity(tableName = "tasks")
data class TaskInfoEntity(
    @PrimaryKey
    val taskId: String,
    val taskType: TaskType,
    val status: Int,
    val owner: String,
    val applicationId: Int?,
    val packageName: String?,
    val uri: String?,
    val progress: Int,
    val updatedAt: Long,
) {
    /**
     * updatedAt is not passed on; the DTO carries no timestamp.
     */
    fun toDto(): TaskInfoDto = TaskInfoDto(taskId, taskType, status, owner, applicationId, packageName, uri, progress)

    companion object {
        // Stamps updatedAt with the wall-clock time of the call, so every conversion marks the row
        // as just updated.
        fun from(dto: TaskInfoDto): TaskInfoEntity = TaskInfoEntity(
            dto.taskId, dto.taskType, dto.status, dto.owner, dto.applicationId, dto.packageName, dto.uri,
            dto.progress, System.currentTimeMillis()
        )
    }
}
