package com.welsavel.ignite.task

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.helper.UniqueWorkQueue
import com.welsavel.ignite.logger.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds background tasks back while the registered [PendingWizardHandler] says the wizard or Knox
 * AER is pending. Without a handler nothing is held back.
 */
class PendingWizardTaskConstraint(uniqueWorkQueue: UniqueWorkQueue) : TaskConstraint(uniqueWorkQueue) {

    init {
        instances.add(WeakReference(this))
    }

    override fun shouldBeConstrained(taskInfo: TaskInfo?): Boolean {
        val pendingWizardHandler = handler ?: return false
        if (!Ignite.isInitialized()) return false
        val context = Ignite.getDefaultController().context
        val constrained = pendingWizardHandler.isWizardPending(context) || pendingWizardHandler.isAerPending(context)
        if (constrained) {
            Logger.d("$TAG task ${taskInfo?.id} waits for the wizard or AER")
        }
        return constrained
    }

    companion object {
        private val TAG = "[" + PendingWizardTaskConstraint::class.java.simpleName + "]"

        @Volatile
        private var handler: PendingWizardHandler? = null
        private val instances = CopyOnWriteArrayList<WeakReference<PendingWizardTaskConstraint>>()

        /**
         * Sets the handler and lets the queues look at their tasks again.
         */
        @JvmStatic
        fun registerHandler(pendingWizardHandler: PendingWizardHandler) {
            handler = pendingWizardHandler
            instances.removeAll { it.get() == null }
            instances.forEach { it.get()?.postConstraintMightBeChanged() }
        }
    }
}
