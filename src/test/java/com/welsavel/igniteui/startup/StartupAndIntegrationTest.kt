package com.welsavel.igniteui.startup

import android.app.AlarmManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.dynamicFields.DynamicIgniteConfigFieldsEntity
import com.welsavel.ignite.controller.IgniteConstraintBehaviorManagerImpl
import com.welsavel.igniteui.R
import com.welsavel.igniteui.integration.IntegrationController
import com.welsavel.igniteui.integration.IntegrationControllerImpl
import com.welsavel.igniteui.util.OemChannelIdUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.welsavel.igniteui.AppHost
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The engine initializer runs after the logging one and starts the engine; the
 * integration's constraint behaviors hold the engine back until the OEM channel id is read.
 */
@RunWith(RobolectricTestRunner::class)
class StartupAndIntegrationTest {

    @get:Rule
    val host = AppHost()
    private val app get() = host.app

    /** The OEM's settings provider: the channel id appears once the OEM wrote it. */
    class OemSettingsProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? =
            channelId?.let { MatrixCursor(arrayOf("value")).apply { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            var channelId: String? = null
        }
    }

    @Test
    fun engineWaitsForTheOemChannelIdWhenTheConfigAsksForIt() {
        val config = Ignite.getDefaultController().igniteConfig
        val integration = IntegrationController.getInstance(app)
        assertTrue(integration is IntegrationControllerImpl)
        // nothing in the config and no Samsung properties: no behavior
        assertNull(integration.igniteConstraintBehaviors)

        config.updateDynamicFields(DynamicIgniteConfigFieldsEntity().apply {
            oemIdReadTimeEnabled = true
            oemIdMaxChannelWaitTimeMilliseconds = 60 * 60 * 1000
            enableIgniteConstraintBehaviors = true
        })
        IgniteConstraintBehaviorManagerImpl.initBehaviors(integration.igniteConstraintBehaviors)
        val authority = app.getString(R.string.OEM_CP_URI_CHANNEL_ID).substringBefore('/')
        Robolectric.setupContentProvider(OemSettingsProvider::class.java, authority)
        OemSettingsProvider.channelId = null
        assertTrue(IgniteConstraintBehaviorManagerImpl().shouldConstrain())

        // the channel id is published and read: the engine is free to work
        OemSettingsProvider.channelId = "channel-42"
        OemChannelIdUtils.reportChannelId(app, "test")
        assertEquals("channel-42", IgniteCommons.getInstance().storage.getString(OemChannelIdUtils.KEY_CHANNEL_ID, null))
        assertFalse(IgniteConstraintBehaviorManagerImpl().shouldConstrain())
    }

    /** A first start whose config triggers the wizard by a notification sets that notification's alarm (700118). */
    @Test
    fun startWithNotificationTriggeredWizardSchedulesTheWizardNotification() {
        Ignite.getDefaultController().igniteConfig.updateDynamicFields(DynamicIgniteConfigFieldsEntity().apply {
            enableWizardFlow = true
            wizardFlowTrigger = "Notification"
        })
        // the UI's part of the start, on that config
        IgniteUiInitializer().create(app)

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.map { shadowOf(it.operation).savedIntent.action }
        assertTrue("the wizard notification's alarm among $alarms", "700118" in alarms)
        assertTrue(IgniteCommons.getInstance().storage.getBoolean("keyWizardFlowTriggerNotificationAlreadyScheduled"))
    }
}
