package com.welsavel.ignite.bl.models.informing

import com.welsavel.ignite.bl.common.ApplicationInstallationType

/**
 * Where to broadcast the statuses of an installation: the partner package and the action its
 * receiver listens to.
 */
data class BroadcastActionData(
    val callerPackageName: String,
    val receiver: String,
    val installationType: ApplicationInstallationType.Single,
)
