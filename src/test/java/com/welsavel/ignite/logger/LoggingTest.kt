/*
 * Checks the Logger facade, which sends each message to every registered logger. The logcat logger
 * filters by priority, while file loggers write to a dump file that can be read back raw, with PII
 * masked, or filtered by marker through LogProcessorImpl. Registered loggers are global, so
 * tearDown clears them after every test; without that, one test's file logger would catch the next
 * test's lines. The last test calls FileLogger and FileUtilities directly: numbered old logs are
 * merged when the logger opens, and old content is trimmed from the front at a line boundary.
 */
package com.welsavel.ignite.logger

import android.util.Log
import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.welsavel.ignite.logger.file.FileLogger
import com.welsavel.ignite.logger.file.FileUtilities
import com.welsavel.ignite.logger.file.ThreadedFileLogger
import com.welsavel.ignite.logger.logcat.LogcatLogger
import com.welsavel.ignite.logger.pii.PiiData
import com.welsavel.ignite.logprocessor.LogProcessorImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoggingTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Logger.clearLoggers()

    @Test
    fun messagesGoToLogcatAndToTheFileWithPiiErasedCopy() {
        // Priority INFO drops the debug line from logcat but lets the error line through.
        val logcat = LogcatLogger().apply { priorityLevel = Log.INFO }
        val fileLogger = ThreadedFileLogger("${context.filesDir.absolutePath}/logs")
        Logger.addLoggers(logcat, fileLogger)

        Logger.d("debug line for IMEI 356938035643809")
        Logger.e("Archer {\"eventCode\":7001}")

        // logcat keeps only INFO and above
        val logcatLines = ShadowLog.getLogsForTag(Logger.DEFAULT_LOG_TAG).map { it.msg }
        assertEquals(listOf("Archer {\"eventCode\":7001}"), logcatLines)

        val logFile = Logger.getLogs()!!
        assertEquals(File(context.filesDir, "logs/dump.log").absolutePath, logFile.absolutePath)
        val lines = logFile.readLines()
        // The file logger has no priority floor here, so both lines are written, one file line
        // each.
        assertEquals(2, lines.size)
        // Each file line carries the level name and "Ignite" before the message text.
        assertTrue(lines[0].contains(" DEBUG Ignite debug line for IMEI 356938035643809"))

        // getLogsPiiErased returns a separate file in which every occurrence of the PiiData value
        // is replaced by five asterisks; the raw log keeps the value.
        val erased = Logger.getLogsPiiErased(PiiData("356938035643809"))!!.readText()
        assertFalse(erased.contains("356938035643809"))
        assertTrue(erased.contains("debug line for IMEI *****"))

        // processLogs keeps the lines marked "Archer" and yields only the text after the marker.
        val archer = LogProcessorImpl().processLogs(logFile, "Archer").map { it.contents }
        assertEquals(listOf("{\"eventCode\":7001}"), archer)
    }

    @Test
    fun linesLoggedAfterACleanupGoToANewLogFile() {
        Logger.addLoggers(FileLogger(File(context.filesDir, "cleanup")))
        Logger.e("before the cleanup")

        // cleanup discards the existing log, so getLogs then shows only the line written
        // afterwards.
        Logger.cleanup()
        Logger.e("after the cleanup")

        val lines = Logger.getLogs()!!.readLines()
        assertEquals(1, lines.size)
        assertTrue(lines[0].endsWith("after the cleanup"))
    }

    @Test
    fun fileLoggerMergesOldLogsAndTrimsTheOldestPartAtALineStart() {
        val dir = File(context.filesDir, "trim").apply { mkdirs() }
        // Two numbered logs exist before the logger opens the directory.
        File(dir, "0.log").writeText("old zero\n")
        File(dir, "1.log").writeText("old one\n")
        val logger = FileLogger(dir)
        // Opening merges 0.log and then 1.log into the current log, in numeric order, and removes
        // 0.log.
        assertFalse(File(dir, "0.log").exists())
        assertEquals("old zero\nold one\n", logger.logFile.readText())

        // Cut the first 5 bytes: the rest of the cut line ("ero") goes too.
        val kept = FileUtilities.deleteFirstPortionOfFile(5, logger.logFile, File(dir, "temp.log"))
        assertEquals("old one\n", kept.readText())

        // A full log is trimmed before the next line is written.
        logger.bytesWritten.set(FileLogger.MAX_LOG_SIZE_BYTES)
        // bytesWritten is set to MAX_LOG_SIZE_BYTES so the logger treats the file as full without
        // that much data being written; all old content is dropped and only the new line remains
        // after flush.
        logger.writeMessageToFile("after trim")
        logger.flush()
        assertEquals("after trim\n", logger.logFile.readText())
        logger.close()
    }
}
