/*
 * Stores sessions keyed by token, looks one up, and purges those whose expiry time has been
 * reached.
 */
package com.welsavel.ignite.dl.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welsavel.ignite.dl.entities.SessionEntity

@Dao
interface SessionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplace(session: SessionEntity)

    /**
     * Returns null when no session has this token.
     */
    @Query("SELECT * FROM sessions WHERE token = :token")
    suspend fun getByToken(token: String): SessionEntity?

    @Query("DELETE FROM sessions WHERE expiresAt <= :now")
    suspend fun deleteExpired(now: Long)
}
