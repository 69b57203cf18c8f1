package com.welsavel.ignite.bl.models.informing

import com.welsavel.ignite.common.V2Enums

/**
 * One status broadcast to a partner's receiver.
 */
data class InstallationBroadcast(
    val taskId: String,
    val applicationId: Int?,
    val packageName: String?,
    val status: V2Enums.Broadcast.Status,
    val progress: Double?,
    val callerPackageName: String,
    val receiver: String,
)
