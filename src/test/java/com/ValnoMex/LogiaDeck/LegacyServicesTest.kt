/*
 * Drives the legacy services against the host's server. A connectivity change schedules
 * ConnectivityIntentService, whose work starts ReporterService and, when the stored re-query
 * setting is true, schedules job 2000 for the reminder service. AppReminderService turns installed
 * apps into alarms, and AppReminderAlarmReceiver hands each fired alarm back to it.
 * ReporterService posts the stored events and the SIM report, then stops itself. The services are
 * built with Robolectric and their work is called directly. The JobScheduler, AlarmManager and
 * NotificationManager shadows show what each step scheduled or posted.
 */
package com.ValnoMex.LogiaDeck

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import com.ValnoMex.LogiaDeck.Database.DB
import com.ValnoMex.LogiaDeck.Services.AppReminderAlarmReceiver
import com.ValnoMex.LogiaDeck.Services.AppReminderService
import com.ValnoMex.LogiaDeck.Services.ConnectivityIntentService
import com.ValnoMex.LogiaDeck.Services.ReporterService
import com.ValnoMex.LogiaDeck.stateworker.AppListStateWorker
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import com.welsavel.ignite.packagemanagement.ApplicationTaskWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stubserver.StubServer
import com.welsavel.igniteui.AppHost
import com.welsavel.igniteui.idleUntil
import org.junit.Rule
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LegacyServicesTest {
    @get:Rule
    val host = AppHost()
    private val server get() = host.server
    private val app get() = host.app

    /**
     * Returns null when no job is pending under the id; the tests use that to tell whether the
     * reminder service is armed.
     */
    private fun pendingJob(id: Int) = app.getSystemService(JobScheduler::class.java)!!.getPendingJob(id)

    @Test
    fun aNetworkChangeRunsTheConnectivityServiceWhichStartsTheReporter() {
        val controller = host.controller

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Calls onAvailable on every registered network callback, as the system would for a new
        // network, and the app answers by scheduling its connectivity job.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        assertEquals(ConnectivityIntentService::class.java.name, pendingJob(IgniteCommons.CONNECTIVITY_JOB_ID)!!.service.className)

        // The scheduler does not run the job here; the service is built and its onHandleWork is
        // called by hand.
        val service = Robolectric.buildService(ConnectivityIntentService::class.java).create().get()
        service.onHandleWork(Intent())
        assertTrue(shadowOf(app).allStartedServices.any { it.component?.className == ReporterService::class.java.name })
        // Without the re-query setting, the first run leaves job 2000 unscheduled.
        assertNull(pendingJob(2000))

        // with the backend's re-query setting the reminder service is armed again too
        controller.dbHelper.setDBAdditionalInfoParam("APP_REMINDER_SVC_REQUERY_SERVER", "true")
        // The same run now schedules job 2000, because the stored setting reads true.
        service.onHandleWork(Intent())
        assertNotNull(pendingJob(2000))
    }

    @Test
    fun reminderAlarmsFollowTheInstallTimeThenTheBackendsDailyScheduleAndShowTheReminder() {
        val controller = host.controller
        // the legacy flow: GetApps stores the apps and the reminder parameters, then each install completes
        assertNull(AppListStateWorker(app, null, IgniteCommons.getInstance(), controller.dbHelper, "outOfBox").startSynchronized())
        // Taken before the installs, as the lower bound of the window the first alarms must fall
        // in.
        val installedFrom = System.currentTimeMillis()
        listOf("com.example.weatherly", "com.example.quicknotes", "com.example.blockpuzzle").forEach {
            val task = ApplicationTaskInfo(1, ApplicationTaskWorker::class.java)
            task.attributes = Attributes().apply { putString(ApplicationTaskInfo.KEY_PACKAGE_NAME, it) }
            // Reports the end of each package's install to the engine controller, which leaves the
            // reminder service with three installed apps.
            controller.igniteEngineController.onAppInstallEnded(task, null)
        }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

        // a network change arms the reminder service, as the backend's parameters say
        val service = Robolectric.buildService(AppReminderService::class.java).create().get()
        // As in the first test, the connectivity run schedules job 2000; the reminder service's
        // work is then invoked by hand.
        Robolectric.buildService(ConnectivityIntentService::class.java).create().get().onHandleWork(Intent())
        assertNotNull(pendingJob(2000))
        service.onHandleWork(Intent(app, AppReminderService::class.java))

        val first = alarms.scheduledAlarms
        assertEquals(3, first.size)
        // Each first alarm fires 30 minutes after its install: installs between 10:00:00 and
        // 10:00:02 give triggers between 10:30:00 and 10:30:02.
        assertTrue(first.all { it.triggerAtTime in installedFrom + 30 * 60_000L..System.currentTimeMillis() + 30 * 60_000L })

        // the first alarm fires: its receiver hands the work to the service, which asks the backend
        val fired = shadowOf(first[0].operation).savedIntent
        AppReminderAlarmReceiver().onReceive(app, fired)
        assertNotNull(pendingJob(2000))
        // The first alarms are cancelled, so the scheduled list afterwards holds only what the
        // next run sets from the backend's schedule.
        alarms.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java)!!.cancel(it.operation!!) }
        // Passing the fired intent's extras makes the service handle this run as the alarm's, and
        // the server then logs a GetAppReminderParams request.
        service.onHandleWork(Intent(app, AppReminderService::class.java).putExtras(fired))

        // stand-in: 2 apps a day, 60 minutes apart, from 18:00; the third app the next day at 18:00
        val times = alarms.scheduledAlarms.map { Calendar.getInstance().apply { timeInMillis = it.triggerAtTime } }
            .sortedBy { it.timeInMillis }
        assertEquals(3, times.size)
        assertEquals(listOf(18, 19, 18), times.map { it.get(Calendar.HOUR_OF_DAY) })
        assertEquals(0, times[0].get(Calendar.MINUTE))
        assertEquals(60 * 60_000L, times[1].timeInMillis - times[0].timeInMillis)
        // More than 20 hours between the first and third alarm shows the third moved to a later
        // day, not to a later hour of the same evening.
        assertTrue(times[2].timeInMillis - times[0].timeInMillis > 20 * 60 * 60_000L)
        assertTrue(server.received("/GetAppReminderParams").isNotEmpty())

        // the daily alarm shows the reminder of the app, which a tap opens
        val daily = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent }.first { it.getIntExtra("ID", 0) == 101 }
        service.onHandleWork(Intent(app, AppReminderService::class.java).putExtras(daily))
        // The notification is read only once it exists, so a post made later on a looper is still
        // seen.
        idleUntil { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(101) != null }
        val reminder = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(101)
        assertEquals("Try your new app", reminder.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun theReporterSendsTheStoredEventsAndSimAsGetAppsSaysAndStops() {
        val controller = host.controller
        // GetApps runs first, so the settings that decide which reports to send are stored before
        // the reporter starts.
        assertNull(AppListStateWorker(app, null, IgniteCommons.getInstance(), controller.dbHelper, "outOfBox").startSynchronized())
        // Stores event code 430, which the sent report body must contain.
        controller.dbHelper.reportGlobalEvent(430)

        IgniteCommons.getInstance().startReporterService(1)
        // The intent that startReporterService(1) started is fed into a built service, so the
        // service runs with the extras it was given.
        val started = shadowOf(app).allStartedServices.last { it.component?.className == ReporterService::class.java.name }
        val reporter = Robolectric.buildService(ReporterService::class.java, started).create().startCommand(0, 1).get()
        // The reporter stops itself once it is done, so the server's log is complete after this
        // wait.
        idleUntil { shadowOf(reporter).isStoppedBySelf }

        val sent = com.google.gson.JsonParser.parseString(server.received("/SendEventsReport").single().body).asJsonObject
        assertTrue(sent.toString(), sent.getAsJsonArray("Events").any { it.asJsonObject.get("EventCode").asInt == 430 })
        // The events are no longer stored after the report was sent.
        assertTrue(DB.getEvents().isEmpty())
        assertEquals(1, server.received("/SendSimReport").size)
    }
}
