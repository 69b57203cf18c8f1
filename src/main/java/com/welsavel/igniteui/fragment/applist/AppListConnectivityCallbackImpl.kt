/*
 * Forwards connectivity events to the app list screen: when connectivity comes back, the supplied
 * action runs on the given Handler's thread, while drop and extended-drop events are only logged.
 * A null handler means the up event is dropped and the action never runs.
 */
package com.welsavel.igniteui.fragment.applist

import android.os.Handler
import androidx.compose.runtime.internal.StabilityInferred
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.notification.ConnectivityNotificationManager

@StabilityInferred(parameters = 0)
class AppListConnectivityCallbackImpl(
    private val handler: Handler?,
    private val doOnConnectivityUp: () -> Unit,
) : ConnectivityNotificationManager.ConnectivityEventListener {

    override fun onNotifyConnectivityUp() {
        handler?.post { notifyConnectivityUp(this) }
    }

    override fun onNotifyConnectivityDown() {
        Logger.d("$logTag onNotifyConnectivityDown")
    }

    override fun onExtendedConnectivityDown() {
        Logger.d("$logTag onExtendedConnectivityDown")
    }

    companion object {
        private val logTag: String = "[ ${AppListConnectivityCallbackImpl::class.java.simpleName}]"

        /**
         * Takes the owner explicitly because the companion has no instance of its own.
         */
        private fun notifyConnectivityUp(owner: AppListConnectivityCallbackImpl) {
            Logger.d("$logTag onNotifyConnectivityUp: connectivity up!")
            owner.doOnConnectivityUp()
        }
    }
}
