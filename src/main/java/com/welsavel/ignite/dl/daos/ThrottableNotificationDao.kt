/*
 * Reads and writes the throttled-notification table. One-shot reads and writes suspend, while the
 * Flow reads are plain functions: Room re-runs their query and emits again whenever the table
 * changes, so a collector sees rows inserted or removed later through this DAO.
 */
package com.welsavel.ignite.dl.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welsavel.ignite.dl.entities.notification.ThrottableNotification
import com.welsavel.ignite.dl.entities.notification.ThrottableNotificationType
import kotlinx.coroutines.flow.Flow

/**
 * The notifications counted by the throttle (ThrottableNotificationRepositoryImpl).
 */
@Dao
interface ThrottableNotificationDao {
    @Query("SELECT * FROM throttable_notifications")
    suspend fun getAll(): List<ThrottableNotification>

    /**
     * Emits null while no row has this id, then the row once one is inserted.
     */
    @Query("SELECT * FROM throttable_notifications WHERE id = :id")
    fun getById(id: String): Flow<ThrottableNotification?>

    /**
     * Returns null when no row has this notificationId.
     */
    @Query("SELECT * FROM throttable_notifications WHERE notificationId = :notificationId")
    suspend fun getByNotificationId(notificationId: String): ThrottableNotification?

    @Query("SELECT * FROM throttable_notifications WHERE notificationId IN (:notificationIds)")
    fun getByNotificationIds(notificationIds: List<String>): Flow<List<ThrottableNotification?>>

    @Query("SELECT * FROM throttable_notifications WHERE type = :type")
    fun getByType(type: ThrottableNotificationType): Flow<List<ThrottableNotification?>>

    /**
     * Deletes by primary key; an object whose key has no row changes nothing.
     */
    @Delete
    suspend fun remove(notification: ThrottableNotification)

    /**
     * Removes the whole list within one transaction.
     */
    @Delete
    suspend fun remove(notifications: List<ThrottableNotification>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplace(notification: ThrottableNotification)
}
