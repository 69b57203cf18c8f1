package com.welsavel.ignite.cl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import stubserver.StubServer

/**
 * Starts the stand-in backend, the engine (configured to it) and IgniteRemoteService, and binds
 * to the service as the partner app com.example.partner (its own uid) does.
 */
abstract class ServiceLayerTestBase {
    protected lateinit var server: StubServer
    protected lateinit var service: IIgniteService
    protected val app: ServiceLayerTestApplication
        get() = RuntimeEnvironment.getApplication() as ServiceLayerTestApplication

    @Before
    fun startServiceLayer() {
        server = StubServer.start()
        UserConfig(app).setIgniteConfigJsonString(server.igniteConfigJson()) // the stand-in's own config
        Ignite.init(app)
        ApplicationManagerImpl(app) // the engine's application manager: its download folder takes the APKs

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = PARTNER_PACKAGE })
        shadowOf(app.packageManager).setPackagesForUid(PARTNER_UID, PARTNER_PACKAGE)
        ShadowBinder.setCallingUid(PARTNER_UID)
        service = bind()
    }

    @After
    fun stopServiceLayer() {
        ShadowBinder.reset()
        Ignite.release()
        server.stop()
    }

    private fun bind(): IIgniteService {
        val intent = Intent(app, IgniteRemoteService::class.java)
        val remoteService = Robolectric.buildService(IgniteRemoteService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, IgniteRemoteService::class.java), remoteService.onBind(intent)
        )
        var bound: IIgniteService? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                bound = IIgniteService.Stub.asInterface(binder)
            }

            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        shadowOf(Looper.getMainLooper()).idle()
        return requireNotNull(bound) { "IgniteRemoteService was not bound" }
    }

    /**
     * Authenticates as the partner client and returns the metadata of later calls (with the token).
     */
    protected fun authenticate(clientId: String = CLIENT_ID, secret: String = CLIENT_SECRET): Bundle {
        val callback = PartnerCallback()
        service.authenticate(clientId, secret, Bundle(), callback)
        val (name, answer) = callback.awaitResult()
        assertEquals("authentication answered $answer", "success", name)
        return metadata(answer.getAsJsonObject("data").get("token").asString)
    }

    protected fun metadata(token: String) = Bundle().apply {
        putString("token", token)
        putString("sdkVersionName", "2.3.0")
        putString("partnerMetadata", "campaign-7")
    }

    companion object {
        const val PARTNER_PACKAGE = "com.example.partner"
        const val PARTNER_UID = 10_123
        const val CLIENT_ID = "partner-client"
        const val CLIENT_SECRET = "partner-secret"
    }
}
