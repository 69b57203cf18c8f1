/*
 * Helpers shared by the notification tests, all working on the Robolectric application.
 * fetchLocaleConfig and install post work to the engine and idle until its effect shows. getApps
 * turns the connector's callback into a blocking result. notifications and nextAlarmIntent read
 * the shadows of the system services.
 */
package com.welsavel.igniteui.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskRetryLogic
import com.welsavel.igniteui.extension.LocaleConfigPersistentRequestTaskWorker
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.idleUntil
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.view.util.LocaleConfigHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The locale texts of the device's language, fetched by the UI's own task. */
fun fetchLocaleConfig() {
    // Posts the locale task directly to the backgrounded queue, with id 960000 and the default
    // retry logic.
    TaskManager.getInstance(IgniteController.QUEUE_BACKGROUNDED_TASKS)
        .post(TaskInfo(960000, LocaleConfigPersistentRequestTaskWorker::class.java, TaskRetryLogic.Builder().build()))
    idleUntil("the locale config") { LocaleConfigHelper(RuntimeEnvironment.getApplication()).configuredLocaleOptions.isLocaleConfigReceived }
    // Two waits in order: first the helper's options must be marked received, then the main repo's
    // locale must hold valid options.
    idleUntil("the locale texts in the main repo") { AndroidApplicationInstance.mainRepo.locale.value?.isLocalConfigOptionsValid == true }
}

/** The app list the connector fetches from the backend and hands to its callbacks. */
fun getApps(listType: Int = 0): AppList {
    val answer = CompletableFuture<AppList?>()
    // A dynamic proxy implements Callback without writing out its other methods. Every call
    // returns null, and only onGetAppsCompleted completes the future, using the list from its
    // first argument or the error from its second.
    val callback = Proxy.newProxyInstance(AppList::class.java.classLoader, arrayOf(IgniteConnector.Callback::class.java)) { _, method, args ->
        if (method.name == "onGetAppsCompleted") {
            if (args[1] != null) answer.completeExceptionally(args[1] as Exception) else answer.complete(args[0] as AppList?)
        }
        null
    } as IgniteConnector.Callback
    val connector = IgniteConnector.getInstance(RuntimeEnvironment.getApplication())
    connector.registerCallback(callback)
    connector.getApps(listType)
    // Blocks for at most 15 s. A timeout, an error delivered to the callback or a null list all
    // fail the caller.
    return answer.get(15, TimeUnit.SECONDS)!!
}

/** The engine downloads the app from the stand-in and installs it (with the host's installer). */
fun install(app: AppProductionExtension, showNotifications: Boolean) {
    val context = RuntimeEnvironment.getApplication()
    IgniteConnector.getInstance(context).downloadApp(app, 0, showNotifications, false, false, false)
    // getPackageInfo throws until the package exists, so runCatching turns that into the condition
    // being polled.
    idleUntil("${app.packageName} installed", 30_000) { runCatching { context.packageManager.getPackageInfo(app.packageName, 0) }.isSuccess }
}

/**
 * Each call reads the current state of the notification manager's shadow, so nothing is cached
 * between checks.
 */
fun notifications() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))

/** The broadcast the next alarm would send (null when none is set). */
fun nextAlarmIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
    .peekNextScheduledAlarm()?.let { shadowOf(it.operation).savedIntent }
