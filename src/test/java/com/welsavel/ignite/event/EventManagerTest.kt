/*
 * Checks that EventManager hands each event code to its listeners in registration order. Codes
 * that the EventActionManager engines map to actions are then sent through ActionManager as those
 * actions.
 */
package com.welsavel.ignite.event

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventManagerTest {

    private val actionManager = ActionManager()
    private val eventActionManager = EventActionManager()
    private val eventManager = EventManager(eventActionManager, actionManager)

    @Test
    fun eventReachesListenersAndTriggersTheMappedActionsOnce() {
        val seen = mutableListOf<String>()
        lateinit var oneShot: EventCallback
        oneShot = EventCallback { code ->
            seen.add("once:$code")
            // A listener can remove itself during dispatch without disturbing the others.
            eventManager.removeCallback(oneShot)
        }
        eventManager.registerCallback(oneShot)
        // A throwing listener does not stop the listeners registered after it.
        eventManager.registerCallback(EventCallback { throw IllegalStateException("broken listener") })
        eventManager.registerCallback(EventCallback { code -> seen.add("event:$code") })
        eventActionManager.registerCallback(EventActionEngine { code -> if (code == 609113) intArrayOf(700931) else null })
        // Both engines map 609113 and overlap on 700931. The expected list shows that action once,
        // so the mapped actions are merged without duplicates.
        eventActionManager.registerCallback(EventActionEngine { code -> if (code == 609113) intArrayOf(700931, 700912) else null })
        actionManager.registerCallback(ActionCallback { action -> seen.add("action:$action") })

        eventManager.sendEvent(609113)
        eventManager.sendEvent(609140)

        // Listener calls come before actions. 609140, which no engine maps, reaches only the one
        // listener still registered and still working.
        assertEquals(listOf("once:609113", "event:609113", "action:700931", "action:700912", "event:609140"), seen)
    }
}
