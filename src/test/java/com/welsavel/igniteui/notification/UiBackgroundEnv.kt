package com.welsavel.igniteui.notification

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.ValnoMex.LogiaDeck.LegacyEnv
import com.welsavel.ignite.config.dynamicFields.DynamicIgniteConfigFieldsEntity
import com.welsavel.ignite.controller.IgniteController
import com.welsavel.ignite.setActiveNetwork
import com.welsavel.ignite.task.TaskInfo
import com.welsavel.ignite.task.TaskManager
import com.welsavel.ignite.task.TaskRetryLogic
import com.welsavel.igniteui.AndroidApplicationInstance
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.extension.LocaleConfigPersistentRequestTaskWorker
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.util.AfterWizardHelper
import com.welsavel.igniteui.view.util.AppListHelper
import com.welsavel.igniteui.view.util.LocaleConfigHelper
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.model.AppProductionExtension
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import stubserver.StubServer
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The UI's background side started as the app starts it: the engine on the stand-in server (Wi-Fi,
 * a carrier SIM, notifications allowed, the latest version installed), the connector and the UI controller with its gates.
 * stop() forgets the process-wide connector, controller and helpers as the end of the process would.
 */
class UiBackgroundEnv {
    val app: Application = RuntimeEnvironment.getApplication()
    val server: StubServer = StubServer.start()
    val controller: IgniteController

    init {
        setActiveNetwork(app, ConnectivityManager.TYPE_WIFI)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("310260")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // this build counts as the backend's latest version (no self update)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 1_000_000L
        controller = LegacyEnv.start(server)
    }

    /** The engine config's fields as the backend would send them, on the stand-in's base URL. */
    fun configure(fields: DynamicIgniteConfigFieldsEntity.() -> Unit) {
        controller.igniteConfig.updateDynamicFields(DynamicIgniteConfigFieldsEntity().apply {
            baseUrl = server.baseUrl()
            fields()
        })
    }

    fun startUi(): UIController = UIController.init(app, AfterWizardHelper(app))

    /** The locale texts of the device's language, fetched by the UI's own task. */
    fun fetchLocaleConfig() {
        TaskManager.getInstance(IgniteController.QUEUE_BACKGROUNDED_TASKS)
            .post(TaskInfo(960000, LocaleConfigPersistentRequestTaskWorker::class.java, TaskRetryLogic.Builder().build()))
        LegacyEnv.waitFor { LocaleConfigHelper(app).configuredLocaleOptions.isLocaleConfigReceived }
    }

    /** The app list the connector fetches from the backend and hands to its callbacks. */
    fun getApps(listType: Int = 0): AppList {
        val answer = CompletableFuture<AppList?>()
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IgniteConnector.Callback::class.java)) { _, method, args ->
            if (method.name == "onGetAppsCompleted") {
                if (args[1] != null) answer.completeExceptionally(args[1] as Exception) else answer.complete(args[0] as AppList?)
            }
            null
        } as IgniteConnector.Callback
        IgniteConnector.getInstance(app).registerCallback(callback)
        IgniteConnector.getInstance(app).getApps(listType)
        return answer.get(15, TimeUnit.SECONDS)!!
    }

    /** The engine downloads the app from the stand-in and installs it: room for it, and the host's installer. */
    fun install(app: AppProductionExtension, showNotifications: Boolean) {
        val connector = IgniteConnector.getInstance(this.app)
        ShadowStatFs.registerStats(connector.storageDirectory, 1_000_000, 500_000, 500_000)
        connector.downloadApp(app, 0, showNotifications, false, false, false)
        LegacyEnv.waitFor(30_000) { runCatching { this.app.packageManager.getPackageInfo(app.packageName, 0) }.isSuccess }
    }

    val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The broadcast the next alarm would send (null when none is set). */
    fun nextAlarmIntent(): Intent? = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        ?.let { shadowOf(it.operation).savedIntent }

    fun stop() {
        UIController.setInstance(null)
        AppListHelper.instance = null
        ConnectivityNotificationManager.instance = null
        IgniteConnector.InstanceHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        LegacyEnv.stop()
        server.stop()
    }
}

/**
 * A test of the UI's background side: a fresh [UiBackgroundEnv] for each test, in the app's own
 * application (the main repo with the locale texts).
 */
@Config(application = AndroidApplicationInstance::class)
abstract class UiBackgroundTest {
    protected lateinit var env: UiBackgroundEnv

    @Before
    fun startEnv() {
        env = UiBackgroundEnv()
    }

    @After
    fun stopEnv() = env.stop()
}
