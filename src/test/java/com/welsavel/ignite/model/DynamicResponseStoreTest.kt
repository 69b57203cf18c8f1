/*
 * Covers DynamicResponse.checkToSendDynamicResponseEvent and getKeyAndEventCode. A backend answer
 * is stored under a key chosen from the trigger source, and it is announced on an EventManager
 * with the event code taken from Attributes. The second test fixes the key mapping: no key without
 * an event code, the ODFE key for "odfe", the OPT_IN_FOTA key for "fota_inlife_wizard", and no key
 * for "app_list".
 */
package com.welsavel.ignite.model

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils
import com.welsavel.ignite.event.ActionManager
import com.welsavel.ignite.event.EventActionManager
import com.welsavel.ignite.event.EventCallback
import com.welsavel.ignite.event.EventManager
import com.welsavel.ignite.reporting.create
import com.welsavel.ignite.storage.IgniteSecureStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DynamicResponseStoreTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a minimal app entry; only the package name differs between entries.
     */
    private fun app(pkg: String) = ServerResponse.AppData().apply {
        APKPackageName = pkg
        Developer = "Example Studio"
        Version = "1.0"
    }

    @Test
    fun odfeAnswerIsStoredUnderItsKeyAndAnnouncedWithItsEventCode() {
        val events = mutableListOf<Int>()
        val eventManager = EventManager(EventActionManager(), ActionManager())
        val callback = EventCallback { events.add(it) }
        // The callback collects every event code the manager posts, and it is removed at the end
        // of the test.
        eventManager.registerCallback(callback)

        val attributes = Attributes()
        attributes.triggerSource = "odfe"
        attributes.putString("DeviceState", "odfe")
        // This is the code the callback is expected to receive.
        attributes.dynamicResponseEventCode = 800304
        attributes.sessionId = "s-1"
        attributes.processId = "p-1"
        attributes.source = create(mapOf("lifecycle" to "IL", "experience" to "Opt-In Dynamic"))
        val answer = ServerResponse().apply {
            Result = 2; ResultCode = 100
            // the app itself is installed, so it is not offered again
            Applications = arrayOf(app("com.example.news"), app(context.packageName))
        }

        DynamicResponse.checkToSendDynamicResponseEvent(context, attributes, eventManager, answer)

        // Exactly one event is posted, and it carries the code taken from attributes.
        assertEquals(listOf(800304), events)
        // The data is read back through a new DynamicResponseStorageUtils over the
        // keyDynamicResponseSharedPref secure storage, under the ODFE key.
        val stored = DynamicResponseStorageUtils(context, IgniteSecureStorage(context, "keyDynamicResponseSharedPref"))
            .getDynamicResponseData(DynamicResponseStorageUtils.KEY_DYNAMIC_RESPONSE_ODFE)!!
        assertEquals("s-1", stored.sessionId)
        // The host's own package is filtered out, which leaves one app.
        assertEquals(listOf("com.example.news"), stored.apkData.map { it.packageName })
        // The source metadata built with create is stored along with the apps.
        assertEquals("IL", stored.source!!.metadata["lifecycle"])
        // Nothing is written under the FOTA key, because the trigger was "odfe".
        assertNull(DynamicResponseStorageUtils(context).getDynamicResponseData(DynamicResponseStorageUtils.KEY_DYNAMIC_RESPONSE_OPT_IN_FOTA))
        eventManager.removeCallback(callback)
    }

    @Test
    fun withoutAKnownTriggerOrEventCodeNothingIsKept() {
        val attributes = Attributes()
        attributes.triggerSource = "odfe"
        assertNull(getKeyAndEventCode(attributes)) // no event code
        attributes.dynamicResponseEventCode = 800305
        assertEquals(DynamicResponseStorageUtils.KEY_DYNAMIC_RESPONSE_ODFE, getKeyAndEventCode(attributes)!!.key)
        attributes.triggerSource = "fota_inlife_wizard"
        assertEquals(DynamicResponseStorageUtils.KEY_DYNAMIC_RESPONSE_OPT_IN_FOTA, getKeyAndEventCode(attributes)!!.key)
        attributes.triggerSource = "app_list"
        assertNull(getKeyAndEventCode(attributes))
    }
}
