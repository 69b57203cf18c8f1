package com.welsavel.igniteui.startup

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite

/**
 * An App Startup initializer, run after logging is set up and before the UI initializer: starts the
 * engine (its controller, task queues and the legacy core's commons) on the application context.
 */
class IgniteCommonsInitializer : Initializer<IgniteCommons> {

    override fun create(context: Context): IgniteCommons {
        Log.d("[IGNITE]", "Init: Commons")
        // Starting the engine also initializes the legacy core's commons.
        Ignite.init(context)
        return IgniteCommons.getInstance()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(IgniteLoggingInitializer::class.java)
    }
}
