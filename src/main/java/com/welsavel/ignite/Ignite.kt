package com.welsavel.ignite

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.ValnoMex.LogiaDeck.Database.DB
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.task.TaskManager

/**
 * Entry point of the engine: holds the process-wide [IgniteController]. The application creates
 * it once with [init]; the UI, the legacy core and the task workers reach it through
 * [getDefaultController] (or the property [defaultController]).
 */
object Ignite {

    @Volatile
    private var controller: IgniteController? = null

    /**
     * Creates and starts the controller on the application context; later calls return it.
     */
    @JvmStatic
    fun init(context: Context): IgniteController {
        controller?.let { return it }
        val created = synchronized(this) {
            controller?.let { return it }
            IgniteController(context.applicationContext ?: context).also { controller = it }
        }
        // Started after it is reachable, because the parts it starts ask Ignite for it.
        created.start()
        return created
    }

    @JvmStatic
    fun isInitialized(): Boolean = controller != null

    /**
     * Forgets the controller and stops the task queues, as the end of the process would.
     */
    @VisibleForTesting
    @JvmStatic
    fun release() {
        synchronized(this) { controller = null }
        TaskManager.releaseAllInstances()
        ReachabilityManager.release()
        IgniteCommons.release()
        DB.release()
    }

    /**
     * @throws IllegalStateException if [init] has not run in this process
     */
    @JvmStatic
    fun getDefaultController(): IgniteController =
        controller ?: throw IllegalStateException("Ignite.init(context) has not been called")

    @get:JvmName("defaultControllerProperty")
    val defaultController: IgniteController
        get() = getDefaultController()
}
