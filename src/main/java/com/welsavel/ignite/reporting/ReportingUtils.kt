package com.welsavel.ignite.reporting

import android.content.Context
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite

/**
 * Access to the reporting facade of the running app.
 */
object ReportingUtils {

    private var facade: ReportingFacade? = null
    private var facadeContext: Context? = null

    /**
     * The facade for the context of the engine (or of the legacy commons before the engine runs);
     * one per application context, so a new one after the application was created again.
     */
    @JvmStatic
    @Synchronized
    fun getReportingFacade(): ReportingFacade {
        val engineContext = if (Ignite.isInitialized()) Ignite.getDefaultController().context else IgniteCommons.getInstance().context
        val context = engineContext.applicationContext ?: engineContext
        val current = facade
        if (current != null && facadeContext === context) {
            return current
        }
        return ReportingFacade.forEngine(context).also {
            facade = it
            facadeContext = context
        }
    }
}
