/*
 * Installs the app's loggers at startup through AndroidX Startup: a logcat logger whose threshold
 * depends on the DEBUG resource, and a threaded file logger under filesDir/logs. In SDK mode it
 * also wraps the process-wide uncaught exception handler, so crashes are logged and the file
 * logger is flushed before the earlier handler runs. It returns true after logging the start
 * banner and build details.
 */
package com.welsavel.igniteui.startup

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.startup.Initializer
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.logger.file.ThreadedFileLogger
import com.welsavel.ignite.logger.logcat.LogcatLogger
import com.welsavel.igniteui.R
import com.welsavel.igniteui.util.SdkUtils
import java.io.IOException

class IgniteLoggingInitializer : Initializer<Boolean> {

    /**
     * Kept as a field so the uncaught exception handler can flush it; it stays null when the file
     * logger cannot be created.
     */
    private var fileLogger: ThreadedFileLogger? = null

    override fun create(context: Context): Boolean {
        Log.d("[IGNITE]","Init: Logging")

        val logcatLogger = LogcatLogger()

        // Set the priority for the logger, if debug build - use debug
        // else we skip the debug messages so we don't get annoyed if we have plenty of messages.
        logcatLogger.priorityLevel =
            if (context.resources.getBoolean(R.bool.DEBUG))
                3
            else
                4

        Logger.addLoggers(logcatLogger)

        try {
            // An IOException here leaves only logcat logging active, and startup continues.
            fileLogger = ThreadedFileLogger("${context.filesDir.absolutePath}/logs")
            fileLogger!!.priorityLevel = 3
            Logger.addLoggers(fileLogger)
        } catch (e: IOException) {
            Log.e("[IGNITE]", "could not instantiate logger.", e)
        }

        if (SdkUtils.isSdkMode(context)) {
            if (context.resources.getBoolean(R.bool.DEBUG)){
                Log.d("[IGNITE]","IgniteLoggingInitializer isSdkMode true")
            }
            // The earlier handler is captured before it is replaced and is called last, so
            // whatever was installed before still sees the crash.
            val currentExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                handleUncaughtException(context, this, currentExceptionHandler, thread, e)
            }
        }
        Logger.d("------------- IGNITE IS STARTING -------------")
        logBuildInfo()
        return true
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList() // No dependencies
    }

    /**
     * Writes fixed build strings plus the device's SDK level and release; any exception is
     * swallowed so this logging cannot stop startup.
     */
    private fun logBuildInfo() {
        try {
            Logger.d("Ignite Version: 110010230")
            Logger.d("Ignite Built Type: release")
            Logger.d("Ignite Flavor: northwind")
            Logger.d("Ignite Install Agent: igniteAgent")
            Logger.d("Android SDK-Level: ${Build.VERSION.SDK_INT}")
            Logger.d("Android Release: ${Build.VERSION.RELEASE}")
        } catch (e: Exception) {
            // Nothing is worse than crashing on version check
        }
    }

    companion object {
        // An extracted function to handle uncaught exceptions
        private fun handleUncaughtException(
            context: Context,
            initializer: IgniteLoggingInitializer,
            currentExceptionHandler: Thread.UncaughtExceptionHandler?,
            thread: Thread?,
            e: Throwable) {
            if (context.resources.getBoolean(R.bool.DEBUG)){
                Log.d("[IGNITE]","Uncaught exception ",e)
            }
            Logger.e("Uncaught exception", e)
            // Flushing pushes out what the threaded logger still holds, including the error just
            // logged.
            if(null != initializer.fileLogger){
                initializer.fileLogger?.flush()
            }
            e.printStackTrace()
            // The chain is skipped when there is no earlier handler or the thread is null.
            if (null != thread && null != currentExceptionHandler) {
                currentExceptionHandler.uncaughtException(thread, e)
            }
        }
    }
}
