/*
 * Decides, for each incoming notification id, whether to run a show callback or a throttle
 * callback, based on how many unexpired records the DAO holds against a configured limit per
 * period. Read methods delegate straight to the DAO. Deletion and interception are launched as
 * coroutines on single-thread contexts kept in the companion object, so every instance shares the
 * same threads and the same mutex. An interception prunes expired records, counts the rest, and
 * records the notification before showing it, all under one lock.
 */
package com.welsavel.ignite.dl.repositories.notification

import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.dl.daos.ThrottableNotificationDao
import com.welsavel.ignite.dl.entities.notification.ThrottableNotification
import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType
import com.welsavel.ignite.logger.Logger
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps no mutable state per instance; records live in the DAO, and coordination lives in the
 * companion object.
 */
class ThrottableNotificationRepositoryImpl @Inject constructor(
    private val dao: ThrottableNotificationDao,
    private val igniteConfig: IgniteConfig
) : ThrottableNotificationRepository {

    override suspend fun getAll(): List<ThrottableNotification> =
        dao.getAll()

    override fun getById(id: String): Flow<ThrottableNotification?> =
        dao.getById(id)

    override suspend fun getByNotificationId(notificationId: String): ThrottableNotification? =
        dao.getByNotificationId(notificationId)

    override fun getByNotificationIds(notificationIds: List<String>): Flow<List<ThrottableNotification?>> =
        dao.getByNotificationIds(notificationIds)

    override fun getByType(
        notificationType: ThrottableNotificationType
    ): Flow<List<ThrottableNotification?>> = dao.getByType(notificationType)

    /**
     * Returns at once; the lookup and removal happen later on the delete thread, so a read made
     * right after may still see the record. An unknown id does nothing. This path does not take
     * the interception mutex, so it can run alongside an interception.
     */
    override fun deleteByNotificationId(notificationId: String) {
        CoroutineScope(deleteNotificationContext).launch {
            val notification = dao.getByNotificationId(notificationId)
            notification?.let {
                Logger.d(" [$TAG] : deleting notification with NotificationId: ${it.notificationId}")
                dao.remove(it)
            }
        }
    }

    override fun interceptNotification(
        notificationId: String,
        type: ThrottableNotificationType,
        showNotificationIfPossibleAction: () -> Unit,
        throttleNotificationAction: () -> Unit
    ) {
        // Runs on a shared background thread, so this returns before either action is invoked, and
        // the actions run on that thread rather than the caller's.
        CoroutineScope(interceptNotificationContext).launch { interceptNotificationMutex.withLock {
            val theSameNotification = dao.getByNotificationId(notificationId)
            val currentSystemTimestampMs = System.currentTimeMillis()
            // Only logged; the stored expiry comes from toNotification. With daysPerPeriod 7 this
            // is now plus 604,800,000 ms.
            val expirationDate =
                currentSystemTimestampMs + TimeUnit.DAYS.toMillis(igniteConfig.daysPerPeriod().toLong())
            Logger.d(" [$TAG] , ______________________________________________")
            Logger.d(" [$TAG] , Current moment: $currentSystemTimestampMs")
            Logger.d(" [$TAG] , Expiration date of upcoming notification: $expirationDate")
            Logger.d(" [$TAG] , ______________________________________________")
            if (theSameNotification == null)
                Logger.d(" [$TAG] , Upcoming notification is unique and is not contained in the DB")
            else
                Logger.d(
                    " [$TAG] , theSameNotification: " +
                        "id: ${theSameNotification.id}, notificationId: ${theSameNotification.notificationId}, type: ${theSameNotification.type}, " +
                        "creationDate: ${theSameNotification.creationDate}, expirationDate: ${theSameNotification.expirationDate}"
                )

            // A notificationId that is already stored runs neither callback, so a repeat of a
            // recorded notification is dropped silently.
            if (theSameNotification != null) {
                return@launch
            }

            val allNotifications = dao.getAll()
            Logger.d(" [$TAG] , ______________________________________________")
            Logger.d(" [$TAG] , allNotification: size = ${allNotifications.size}")
            allNotifications.forEach { notification ->
                Logger.d(
                    " [$TAG] , id: ${notification.id}, notificationId: ${notification.notificationId}, type: ${notification.type}, " +
                        "creationDate: ${notification.creationDate}, expirationDate: ${notification.expirationDate}"
                )
            }
            Logger.d(" [$TAG] , ______________________________________________")
            // The test is inclusive: a record expiring at 1000 is pruned when now is 1000.
            val outdatedNotifications =
                allNotifications.filter { it.expirationDate <= currentSystemTimestampMs }
            Logger.d(" [$TAG] , Outdated notifications that will be deleted")
            outdatedNotifications.forEach { notification ->
                Logger.d(
                    " [$TAG] , id: ${notification.id}, notificationId: ${notification.notificationId}, " +
                        "type: ${notification.type}, creationDate: ${notification.creationDate}, " +
                        "expirationDate: ${notification.expirationDate}"
                )
            }
            Logger.d(" [$TAG] , ______________________________________________")
            dao.remove(outdatedNotifications)
            // Re-reads after removal instead of filtering locally, so the count is taken from what
            // the DAO now holds.
            val upToDateNotifications = dao.getAll()

            Logger.d(" [$TAG] , ______________________________________________")
            Logger.d(" [$TAG] , upToDateNotifications: size = ${upToDateNotifications.size}")
            upToDateNotifications.forEach { notification ->
                Logger.d(
                    " [$TAG] , id: ${notification.id}, notificationId: ${notification.notificationId}, type: ${notification.type}, " +
                        "creationDate: ${notification.creationDate}, expirationDate: ${notification.expirationDate}"
                )
            }
            Logger.d(" [$TAG] , ______________________________________________")
            val totalNotificationsPerPeriod = igniteConfig.totalNotificationsAllowedPerPeriod()
            val daysPerPeriod = igniteConfig.daysPerPeriod()
            Logger.d(" [$TAG] , ______________________________________________")
            Logger.d(" [$TAG] , notificationsLimit: $totalNotificationsPerPeriod, daysPerPeriod: $daysPerPeriod")
            Logger.d(" [$TAG] , ______________________________________________")
            // With a limit of 3, three stored records already trigger throttling, so a fourth
            // non-ADMIN notification is throttled. A limit of 0 throttles every non-ADMIN
            // notification.
            val limitExceeded = upToDateNotifications.size >= totalNotificationsPerPeriod
            // ADMIN skips the limit check but is still inserted below, so it uses up quota for
            // later non-ADMIN notifications.
            if (limitExceeded && type != ThrottableNotificationType.ADMIN) {
                Logger.d(" [$TAG]  invoking throttleNotificationAction")
                Logger.d(" [$TAG] , ______________________________________________")
                Logger.d(" [$TAG] , throttleNotificationAction.invoke()")
                Logger.d(" [$TAG] , ______________________________________________")
                // Throttled notifications are not stored, so they use no quota and the same id can
                // pass a later interception.
                throttleNotificationAction.invoke()
                return@launch
            }
            val notification = ThrottableNotification.toNotification(
                notificationId,
                daysPerPeriod,
                type
            )

            // Stored before the callback runs, so the next queued interception counts it even if
            // the callback never shows anything.
            dao.insertOrReplace(notification)

            Logger.d(" [$TAG]  invoking showNotificationIfPossibleAction")
            Logger.d(" [$TAG] , ______________________________________________")
            Logger.d(" [$TAG] , showNotificationIfPossibleAction.invoke()")
            Logger.d(" [$TAG] , ______________________________________________")
            // Invoked while the mutex is still held, so a slow callback delays every pending
            // interception.
            showNotificationIfPossibleAction.invoke()
        } }
    }

    companion object {
        const val TAG = "ThrottableNotificationRepositoryImpl"
        /**
         * Created on first use and then shared by all instances of the repository.
         */
        private val interceptNotificationContext by lazy { newSingleThreadContext(INTERCEPT_NOTIFICATION_THREAD_NAME) }
        private val deleteNotificationContext by lazy { newSingleThreadContext(DELETE_NOTIFICATION_THREAD_NAME) }
        /**
         * The lock body suspends on DAO calls, and at those points the single thread could start
         * another interception coroutine. The mutex keeps each check, prune, count and insert
         * sequence whole, so two calls cannot both see room under the limit.
         */
        private val interceptNotificationMutex = Mutex()
        private const val INTERCEPT_NOTIFICATION_THREAD_NAME = "INTERCEPT_NOTIFICATION_THREAD_NAME"
        private const val DELETE_NOTIFICATION_THREAD_NAME = "DELETE_NOTIFICATION_THREAD_NAME"
    }
}
