package com.welsavel.igniteui.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskRetryLogic
import com.welsavel.igniteui.extension.LocaleConfigPersistentRequestTaskWorker
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.view.util.LocaleConfigHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The locale texts of the device's language, fetched by the UI's own task. */
fun fetchLocaleConfig() {
    TaskManager.getInstance(IgniteController.QUEUE_BACKGROUNDED_TASKS)
        .post(TaskInfo(960000, LocaleConfigPersistentRequestTaskWorker::class.java, TaskRetryLogic.Builder().build()))
    idleUntil("the locale config") { LocaleConfigHelper(RuntimeEnvironment.getApplication()).configuredLocaleOptions.isLocaleConfigReceived }
}

fun notifications() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))

/** The broadcast the next alarm would send (null when none is set). */
fun nextAlarmIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
    .peekNextScheduledAlarm()?.let { shadowOf(it.operation).savedIntent }
