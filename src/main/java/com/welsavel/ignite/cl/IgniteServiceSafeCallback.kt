/*
 * Wraps a client's IIgniteServiceCallback so that each event is forwarded only while the client's
 * binder still answers a ping. Events for a dead client are dropped, and a log line names the
 * caller package.
 */
package com.welsavel.ignite.cl

import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.common.extensions.info

/**
 * Wrapper for [IIgniteServiceCallback]s.
 */
class IgniteServiceSafeCallback(private val callback: IIgniteServiceCallback,
                                private val callerPackageName: String?) : IIgniteServiceCallback.Stub() {
    /**
     * The callback parameter shadows the field, but every caller passes the field itself; both
     * branches return Unit.
     */
    private fun invokeIfAlive(callback: IIgniteServiceCallback, data: String?, action: (String?) -> Unit) {
        return if (callback.asBinder().pingBinder()) {
            action(data)
        } else {
            info("callback of $callerPackageName is dead")
        }
    }

    override fun onError(data: String?) {
        // The bound reference runs the wrapped callback's matching method with the same data, and
        // each override below follows this pattern.
        invokeIfAlive(callback, data, callback::onError)
    }

    override fun onProgress(data: String?) {
        invokeIfAlive(callback, data, callback::onProgress)
    }

    override fun onScheduled(data: String?) {
        invokeIfAlive(callback, data, callback::onScheduled)
    }

    override fun onStart(data: String?) {
        invokeIfAlive(callback, data, callback::onStart)
    }

    override fun onSuccess(data: String?) {
        invokeIfAlive(callback, data, callback::onSuccess)
    }
}
