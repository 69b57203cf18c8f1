/*
 * Gives each service test a bound IIgniteService as a partner app sees it. Before each test it
 * installs the partner package, maps PARTNER_UID to that package and makes this uid the calling
 * uid of binder calls. It then resolves the service the manifest declares for the BIND action,
 * creates it and binds to it. After each test the calling uid is reset, while authenticate and
 * metadata build the Bundle that later calls pass.
 */
package com.welsavel.ignite.cl

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import com.welsavel.ignite.cl.aidl.IIgniteService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import com.welsavel.igniteui.AppHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

/**
 * Binds to the service the application declares for partner apps (the BIND action of its
 * manifest), as the partner app com.example.partner (its own uid) does.
 */
abstract class ServiceLayerTestBase {
    @get:Rule
    val host = AppHost()
    protected val server get() = host.server
    protected lateinit var service: IIgniteService
    protected val app get() = host.app

    @Before
    fun startServiceLayer() {
        // The partner package is installed and tied to PARTNER_UID, so a lookup of the calling uid
        // yields PARTNER_PACKAGE.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = PARTNER_PACKAGE })
        shadowOf(app.packageManager).setPackagesForUid(PARTNER_UID, PARTNER_PACKAGE)
        ShadowBinder.setCallingUid(PARTNER_UID)
        service = bind()
    }

    @After
    fun stopServiceLayer() = ShadowBinder.reset()

    @Suppress("UNCHECKED_CAST")
    private fun bind(): IIgniteService {
        val intent = Intent("com.dt.ignite.service.action.BIND").setPackage(app.packageName)
        val declared = app.packageManager.resolveService(intent, 0)!!.serviceInfo
        // The class comes from the resolved ServiceInfo, so the test follows whatever service the
        // manifest declares for the action; the unchecked cast is why the warning is suppressed.
        val remoteService = Robolectric.buildService(Class.forName(declared.name) as Class<Service>, intent).create().get()
        // The binder from onBind is registered for that component name, so bindService hands it to
        // the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(declared.packageName, declared.name), remoteService.onBind(intent))
        var bound: IIgniteService? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                bound = IIgniteService.Stub.asInterface(binder)
            }

            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        // The connection callback runs on the main looper, so bound stays null until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        return requireNotNull(bound) { "IgniteRemoteService was not bound" }
    }

    /**
     * Authenticates as the partner client and returns the metadata of later calls (with the token).
     */
    protected fun authenticate(clientId: String = CLIENT_ID, secret: String = CLIENT_SECRET): Bundle {
        val callback = PartnerCallback()
        service.authenticate(clientId, secret, Bundle(), callback)
        // Taking the first result lets a refusal fail the test with the answer in the message.
        val (name, answer) = callback.awaitResult()
        assertEquals("authentication answered $answer", "success", name)
        return metadata(answer.getAsJsonObject("data").get("token").asString)
    }

    /**
     * sdkVersionName and partnerMetadata go with every call, and the tests look for campaign-7 in
     * answers and UEvents.
     */
    protected fun metadata(token: String) = Bundle().apply {
        putString("token", token)
        putString("sdkVersionName", "2.3.0")
        putString("partnerMetadata", "campaign-7")
    }

    companion object {
        const val PARTNER_PACKAGE = "com.example.partner"
        /**
         * The uid that every binder call reports while a test runs.
         */
        const val PARTNER_UID = 10_123
        const val CLIENT_ID = "partner-client"
        const val CLIENT_SECRET = "partner-secret"
    }
}
