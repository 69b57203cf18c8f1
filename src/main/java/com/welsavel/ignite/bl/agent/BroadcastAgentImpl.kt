package com.welsavel.ignite.bl.agent

import android.content.Context
import android.content.Intent
import com.welsavel.ignite.bl.models.informing.InstallationBroadcast
import com.welsavel.ignite.common.extensions.debug
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Sends the installation status as an explicit broadcast: the action is the receiver name the
 * partner gave in its request, and the intent is limited to the partner's package, so no other
 * app sees it.
 */
class BroadcastAgentImpl @Inject constructor(
    @ApplicationContext private val context: Context,
) : BroadcastAgent {

    override fun send(broadcast: InstallationBroadcast) {
        debug("send ${broadcast.status} of ${broadcast.taskId} to ${broadcast.callerPackageName}/${broadcast.receiver}")
        val intent = Intent(broadcast.receiver)
            .setPackage(broadcast.callerPackageName)
            .putExtra(EXTRA_TASK_ID, broadcast.taskId)
            .putExtra(EXTRA_STATUS, broadcast.status.code)
            .putExtra(EXTRA_STATUS_NAME, broadcast.status.name)
        broadcast.applicationId?.let { intent.putExtra(EXTRA_APPLICATION_ID, it) }
        broadcast.packageName?.let { intent.putExtra(EXTRA_PACKAGE_NAME, it) }
        broadcast.progress?.let { intent.putExtra(EXTRA_PROGRESS, it) }
        context.sendBroadcast(intent)
    }

    companion object {
        const val EXTRA_TASK_ID = "com.dt.ignite.service.extras.TASK_ID"
        const val EXTRA_STATUS = "com.dt.ignite.service.extras.STATUS"
        const val EXTRA_STATUS_NAME = "com.dt.ignite.service.extras.STATUS_NAME"
        const val EXTRA_APPLICATION_ID = "com.dt.ignite.service.extras.APPLICATION_ID"
        const val EXTRA_PACKAGE_NAME = "com.dt.ignite.service.extras.PACKAGE_NAME"
        const val EXTRA_PROGRESS = "com.dt.ignite.service.extras.PROGRESS"
    }
}
