package com.welsavel.igniteui.igniteconnector

import com.ValnoMex.LogiaDeck.IgniteCommons
import com.welsavel.ignite.Ignite
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The process's connector is the engine connector the startup built, registered
 * with the engine's managers, and it maps the engine's events to the UI's actions.
 */
@RunWith(RobolectricTestRunner::class)
class IgniteConnectorTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun oneConnectorPerProcessMapsEngineEventsToActions() {
        val connector = IgniteConnector.getInstance(app)
        assertTrue(connector is IgniteConnectorImpl)
        assertSame(connector, IgniteConnector.getInstance(app.applicationContext))
        val engine = (connector as IgniteConnectorImpl).eventActionEngine

        // the user installed from the list with the terms accepted: list tasks are dismissed
        assertArrayEquals(intArrayOf(700104, 700101, 700103), engine.actionsForEvent(600111))
        // a wizard trigger and a reminder
        assertArrayEquals(intArrayOf(700118), engine.actionsForEvent(600133))
        assertArrayEquals(intArrayOf(700102), engine.actionsForEvent(600134))
        // list selection without accepted terms dismisses nothing
        Ignite.getDefaultController().userConfig.termsAndConditionAccepted = false
        assertNull(engine.actionsForEvent(600110))
        // the engine is going to update itself: the prerequisites are marked failed, the UI told
        assertArrayEquals(intArrayOf(700931), engine.actionsForEvent(609113))
        assertEquals(IgniteConnectorImpl.KEY_PREREQUISITES_CHECK_FAILED,
            IgniteCommons.getInstance().storage.getInt(IgniteConnectorImpl.KEY_PREREQUISITES_CHECK_RESULT, -1))
    }
}
