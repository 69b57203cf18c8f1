/*
 * Room row for a shown notification that counts toward the throttle. The unique index on
 * notificationId allows at most one row per notification id. toNotification builds a row whose
 * creation and expiration times come from one clock read.
 */
package com.welsavel.ignite.dl.entities.notification

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.concurrent.TimeUnit

/**
 * A notification that was shown and counts toward the throttle limit until [expirationDate].
 */
@Entity(tableName = "throttable_notifications", indices = [Index(value = ["notificationId"], unique = true)])
data class ThrottableNotification(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "notificationId")
    val notificationId: String,
    @ColumnInfo(name = "type")
    val type: ThrottableNotificationType,
    @ColumnInfo(name = "creationDate")
    val creationDate: Long,
    @ColumnInfo(name = "expirationDate")
    val expirationDate: Long
) {
    companion object {
        /**
         * A record created now that expires [daysPerPeriod] days from now.
         */
        @JvmStatic
        fun toNotification(notificationId: String, daysPerPeriod: Int, type: ThrottableNotificationType): ThrottableNotification {
            // A single read, so expirationDate minus creationDate is exactly the period.
            val now = System.currentTimeMillis()
            // id stays 0 so Room assigns one on insert. Example: daysPerPeriod 7 adds 604,800,000
            // ms. A negative count gives an expiration already in the past.
            return ThrottableNotification(
                notificationId = notificationId,
                type = type,
                creationDate = now,
                expirationDate = now + TimeUnit.DAYS.toMillis(daysPerPeriod.toLong())
            )
        }
    }
}
