package com.welsavel.ignite.event

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps listeners through weak references, so a listener that is no longer used elsewhere does
 * not stay alive because it was registered here. Listeners that were collected are dropped when
 * the list is read.
 */
open class CallbackManagerBase<T> {

    private val callbacks = CopyOnWriteArrayList<WeakReference<T>>()

    /**
     * Registers the listener once; registering it again has no effect.
     */
    open fun registerCallback(callback: T) {
        if (callback == null) return
        if (callbacks.none { it.get() === callback }) {
            callbacks.add(WeakReference(callback))
        }
    }

    open fun removeCallback(callback: T) {
        callbacks.removeAll { it.get() == null || it.get() === callback }
    }

    /**
     * A snapshot of the registered listeners.
     */
    fun getCallbacks(): Collection<WeakReference<T>> {
        callbacks.removeAll { it.get() == null }
        return ArrayList(callbacks)
    }
}
