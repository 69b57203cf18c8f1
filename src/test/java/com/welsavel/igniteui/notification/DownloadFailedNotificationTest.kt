/*
 * Feeds the engine controller the end of a download that failed with an IOException, for an
 * application task built by hand. It then follows the only button of the resulting notification
 * through the actions receiver. The outcome is checked three ways: the next started activity
 * carries the store URI for the package, and the notification list is empty. The third is a logcat
 * line under the logger's default tag that names the tap event with the package and the
 * application id.
 */
package com.welsavel.igniteui.notification

import android.util.Log
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import com.welsavel.ignite.packagemanagement.ApplicationTaskWorker
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.logger.logcat.LogcatLogger
import com.welsavel.ignite.task.TaskRetryLogic
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.receiver.NotificationActionsBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.welsavel.igniteui.AppHost
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.idleUntil
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException

/**
 * A download the engine reports as failed shows the "download failed" notification.
 * Its "go to the store" button closes it, reports the tap for that app and opens the app's store page.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadFailedNotificationTest {
    @get:Rule
    val host = AppHost()

    @Test
    fun failedDownloadNotificationOpensTheStorePage() {
        // the reports as the app's logcat logger writes them
        Logger.addLoggers(LogcatLogger().apply { priorityLevel = Log.INFO })
        // Called only for its side effect: the connector exists before the failure is reported.
        IgniteConnector.getInstance(host.app)
        // Task id 102 is the applicationId the reported tap is expected to carry in the check at
        // the end.
        val task = ApplicationTaskInfo(102, ApplicationTaskWorker::class.java, TaskRetryLogic.Builder().build()).apply {
            putString(ApplicationTaskInfo.KEY_PACKAGE_NAME, "com.example.quicknotes")
            putString(ApplicationTaskInfo.KEY_APPLICATION_NAME, "Quick Notes")
            putBoolean(ApplicationTaskInfo.KEY_SHOW_DEFAULT_NOTIFICATIONS, true)
            attributes.triggerSource = "inLife"
        }
        host.controller.igniteEngineController.onAppDownloadEnded(task, IOException("connection reset"))
        idleUntil { notifications().allNotifications.isNotEmpty() }

        val failed = notifications().allNotifications.single()
        val storeButton = failed.actions.single()
        NotificationActionsBroadcastReceiver().onReceive(host.app, shadowOf(storeButton.actionIntent).savedIntent)
        idleUntil { shadowOf(host.app).peekNextStartedActivity() != null }

        assertEquals("market://details?id=com.example.quicknotes", shadowOf(host.app).nextStartedActivity.dataString)
        assertEquals(0, notifications().allNotifications.size)
        fun tapped() = ShadowLog.getLogsForTag(Logger.DEFAULT_LOG_TAG).map { it.msg }
            .firstOrNull { it.contains("\"AppDownloadFailedNotificationPlayCtaTapped\"") }
        // The report is written asynchronously, so the test idles until the matching line appears.
        idleUntil { tapped() != null }
        // Removes the logger added at the start, so it does not write into later tests' logs.
        Logger.clearLoggers()
        val tapped = tapped()!!
        assertTrue(tapped, tapped.contains("\"packageName\":\"com.example.quicknotes\",\"applicationId\":102"))
    }
}
