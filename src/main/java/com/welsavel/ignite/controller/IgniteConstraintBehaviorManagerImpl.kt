package com.welsavel.ignite.controller

import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Asks the integration's constraint behaviors whether Ignite must hold back its work. They are
 * consulted only when the configuration enables them (enableIgniteConstraintBehaviors).
 */
class IgniteConstraintBehaviorManagerImpl {

    fun shouldConstrain(): Boolean {
        if (behaviors.isEmpty()) return false
        val enabled = if (Ignite.isInitialized()) {
            Ignite.getDefaultController().igniteConfig.igniteConstraintBehaviorsEnabled()
        } else {
            false
        }
        if (!enabled) return false
        val constrainedBy = behaviors.firstOrNull {
            try {
                it.shouldConstrain()
            } catch (e: Exception) {
                Logger.e("$TAG ${it.javaClass.simpleName} failed", e)
                false
            }
        }
        constrainedBy?.let { Logger.d("$TAG constrained by ${it.javaClass.simpleName}") }
        return constrainedBy != null
    }

    companion object {
        private const val TAG = "[IgniteConstraintBehaviorManager]"
        private val behaviors = CopyOnWriteArrayList<IgniteConstraintBehavior>()

        /**
         * Replaces the behaviors; a null list leaves none.
         */
        @JvmStatic
        fun initBehaviors(newBehaviors: List<IgniteConstraintBehavior>?) {
            behaviors.clear()
            newBehaviors?.let { behaviors.addAll(it.filterNotNull()) }
            Logger.d("$TAG ${behaviors.size} behaviors")
        }
    }
}
