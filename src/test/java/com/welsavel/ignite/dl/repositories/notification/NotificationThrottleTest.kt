/*
 * Feeds notification ids through the throttle repository and checks which of its two callbacks
 * runs. Each test gets a fresh in-memory Room database and a config that allows 2 notifications
 * per 7-day period. intercept turns the outcome into a string, and direct DAO edits age out or
 * remove rows to show what still counts toward the limit.
 */
package com.welsavel.ignite.dl.repositories.notification

import androidx.room.Room
import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.config.IgniteConfigJsonData
import com.welsavel.ignite.dl.IgniteDatabase
import com.welsavel.ignite.dl.entities.notification.ThrottableNotification
import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The notification throttle keeps at most totalNotificationsAllowedPerPeriod notifications
 * per period in the service-layer database; ADMIN notifications pass the limit but count.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationThrottleTest {
    /**
     * allowMainThreadQueries lets the test call the DAO under runBlocking on the test thread.
     */
    private val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), IgniteDatabase::class.java)
        .allowMainThreadQueries().build()
    private val config = IgniteConfig(IgniteConfigJsonData().apply {
        notificationThrottleTotalNotificationsAllowedPerPeriod = 2
        notificationThrottleDaysPerPeriod = 7
    })
    private val repository = ThrottableNotificationRepositoryImpl(database.throttableNotificationDao(), config)

    @After
    fun tearDown() = database.close()

    /** "shown", "throttled" or "dropped" (a known id triggers neither action). */
    private fun intercept(id: String, type: ThrottableNotificationType): String {
        // If neither callback runs, the latch wait ends after two seconds and the outcome stays
        // dropped.
        var outcome = "dropped"
        val done = CountDownLatch(1)
        // The callbacks may run on another thread; counting down the latch after the write makes
        // outcome visible to the read that follows await.
        repository.interceptNotification(id, type, { outcome = "shown"; done.countDown() }, { outcome = "throttled"; done.countDown() })
        done.await(2, TimeUnit.SECONDS)
        return outcome
    }

    @Test
    fun limitPerPeriodHoldsBackDiscoveryButNotAdminAndOutdatedOnesStopCounting() {
        assertEquals("shown", intercept("wizard-1", ThrottableNotificationType.DISCOVERY))
        // A repeated id triggers neither callback.
        assertEquals("dropped", intercept("wizard-1", ThrottableNotificationType.DISCOVERY))
        assertEquals("shown", intercept("push-1", ThrottableNotificationType.PUSH))
        // wizard-1 and push-1 fill the limit of 2, so this DISCOVERY notification is throttled.
        // install-1, as ADMIN, is shown anyway, while the throttled wizard-2 is not stored.
        assertEquals("throttled", intercept("wizard-2", ThrottableNotificationType.DISCOVERY))
        assertEquals("shown", intercept("install-1", ThrottableNotificationType.ADMIN))
        assertNull(runBlocking { repository.getByNotificationId("wizard-2") })

        val dao = database.throttableNotificationDao()
        runBlocking {
            val wizard = dao.getByNotificationId("wizard-1")!!
            // Setting wizard-1's expirationDate 1 ms in the past makes it outdated. Removing
            // install-1 then leaves push-1 as the only counted row, so wizard-2 fits again.
            dao.insertOrReplace(wizard.copy(expirationDate = System.currentTimeMillis() - 1))
            dao.remove(dao.getByNotificationId("install-1")!!)
        }
        assertEquals("shown", intercept("wizard-2", ThrottableNotificationType.DISCOVERY))
        val stored = runBlocking { repository.getAll() }.map(ThrottableNotification::notificationId)
        // Only push-1 and wizard-2 remain, and the outdated wizard-1 row is no longer returned.
        assertEquals(setOf("push-1", "wizard-2"), stored.toSet())
        assertTrue(runBlocking { repository.getByNotificationId("wizard-1") } == null)
    }
}
