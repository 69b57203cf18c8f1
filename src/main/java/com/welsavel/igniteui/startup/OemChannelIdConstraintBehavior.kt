package com.welsavel.igniteui.startup

import android.content.Context
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.controller.IgniteConstraintBehavior
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.oemid.OemJobService
import com.welsavel.igniteui.util.OemChannelIdUtils

/**
 * The engine waits for the OEM channel id (published by the OEM's settings provider) before it
 * registers, so the registration carries it: it holds back its work until the channel id has been
 * read, or until the longest wait the config allows (oemIdMaxChannelWaitTimeMilliseconds) has
 * passed since the wait began.
 */
class OemChannelIdConstraintBehavior : IgniteConstraintBehavior {

    override fun shouldConstrain(): Boolean {
        val storage = IgniteCommons.getInstance().storage
        if (storage.getBoolean(OemChannelIdUtils.KEY_CHANNEL_ID_REPORTED, false)) {
            return false
        }
        val now = System.currentTimeMillis()
        var waitStartedAt = storage.getLong(KEY_WAIT_STARTED_AT, -1L)
        if (waitStartedAt <= 0L) {
            waitStartedAt = now
            storage.set(KEY_WAIT_STARTED_AT, now)
        }
        val maxWait = Ignite.getDefaultController().igniteConfig.oemIdMaxChannelWaitTimeMilliseconds()
        val constrain = now - waitStartedAt < maxWait
        Logger.d("$TAG channel id not read yet, waited ${now - waitStartedAt} of $maxWait ms -> $constrain")
        return constrain
    }

    companion object {
        private val TAG = "[${OemChannelIdConstraintBehavior::class.java.simpleName}]"
        const val KEY_WAIT_STARTED_AT = "oemChannelIdWaitStartedAt"

        /**
         * Until the channel id has been read: watches the OEM provider for it (job service) and
         * queues the task that reads and reports it.
         */
        fun waitForChannelId(context: Context) {
            if (IgniteCommons.getInstance().storage.getBoolean(OemChannelIdUtils.KEY_CHANNEL_ID_REPORTED, false)) {
                Logger.d("$TAG waitForChannelId: channel id already read")
                return
            }
            OemJobService.scheduleJob(context)
            OemChannelIdUtils.startTaskToReportOemChannelId()
        }
    }
}
