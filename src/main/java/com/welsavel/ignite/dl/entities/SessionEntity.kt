package com.welsavel.ignite.dl.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welsavel.ignite.bl.models.session.SessionDto

/**
 * A session token handed to a partner package; expiresAt in ms since epoch.
 */
@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey
    val token: String,
    val callerPackageName: String,
    val clientId: String,
    val expiresAt: Long,
) {
    fun toDto(): SessionDto = SessionDto(token, callerPackageName, expiresAt)
}
