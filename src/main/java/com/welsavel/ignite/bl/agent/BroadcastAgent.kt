package com.welsavel.ignite.bl.agent

import com.welsavel.ignite.bl.models.informing.InstallationBroadcast

/**
 * Tells a partner app's receiver how an installation it asked for goes.
 */
interface BroadcastAgent {
    fun send(broadcast: InstallationBroadcast)
}
