package com.welsavel.ignite.dl.repositories.notification

import com.welsavel.ignite.dl.entities.notification.ThrottableNotification
import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType
import kotlinx.coroutines.flow.Flow

/**
 * The notification throttle: which notifications were shown within the current period, and the
 * gate that shows a new one or holds it back.
 */
interface ThrottableNotificationRepository {
    suspend fun getAll(): List<ThrottableNotification>

    fun getById(id: String): Flow<ThrottableNotification?>

    suspend fun getByNotificationId(notificationId: String): ThrottableNotification?

    fun getByNotificationIds(notificationIds: List<String>): Flow<List<ThrottableNotification?>>

    fun getByType(notificationType: ThrottableNotificationType): Flow<List<ThrottableNotification?>>

    fun deleteByNotificationId(notificationId: String)

    fun interceptNotification(
        notificationId: String,
        type: ThrottableNotificationType,
        showNotificationIfPossibleAction: () -> Unit,
        throttleNotificationAction: () -> Unit,
    )
}
