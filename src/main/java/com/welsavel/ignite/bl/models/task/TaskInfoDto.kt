/*
 * Holds a task as the engine keeps it and converts it to the TaskInfoV2 model handed over AIDL.
 */
package com.welsavel.ignite.bl.models.task

import com.welsavel.ignite.cl.aidl.models.Application
import com.welsavel.ignite.cl.aidl.models.TaskInfoV2
import com.welsavel.ignite.dl.repositories.task.TaskType

/**
 * An installation task. status uses the partner's values: 6 scheduled, 1 downloading,
 * 2 installing, 3 installed, 4 failed, 5 cancelled; 3, 4 and 5 are final.
 */
data class TaskInfoDto(
    val taskId: String,
    val taskType: TaskType,
    val status: Int,
    val owner: String,
    val applicationId: Int? = null,
    val packageName: String? = null,
    val uri: String? = null,
    val progress: Int = 0,
) {
    companion object {
        const val STATUS_DOWNLOADING = 1
        const val STATUS_INSTALLING = 2
        const val STATUS_INSTALLED = 3
        const val STATUS_FAILED = 4
        const val STATUS_CANCELLED = 5
        const val STATUS_SCHEDULED = 6
    }
}

/**
 * taskType, owner and progress are left out. status passes unchanged as installationStatus.
 * Application takes its arguments by position: id, then uri, then package name.
 */
fun TaskInfoDto.toAidlModel(): TaskInfoV2 = TaskInfoV2(
    taskId = taskId,
    installationStatus = status,
    application = Application(applicationId, uri, packageName),
)
