/*
 * Caches application rows grouped by device state. Callers read them as a priority-sorted list or
 * as a single row by package name or application id, and can drop all rows of one state and then
 * write a new batch.
 */
package com.welsavel.ignite.dl.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welsavel.ignite.dl.entities.Application

/**
 * Cache of the backend's application list, per device state (the list type).
 */
@Dao
interface ApplicationDao {
    /**
     * Highest Priority comes first; rows with equal Priority come back in no fixed order, and an
     * unknown state yields an empty list.
     */
    @Query("SELECT * FROM Application WHERE DeviceState = :deviceState ORDER BY Priority DESC")
    suspend fun getByDeviceState(deviceState: String): List<Application>

    /**
     * Returns null when no row matches; LIMIT 1 without ORDER BY means that if several rows match,
     * which one returns is not fixed.
     */
    @Query("SELECT * FROM Application WHERE APKPackageName = :packageName LIMIT 1")
    suspend fun getByPackageName(packageName: String): Application?

    @Query("SELECT * FROM Application WHERE ApplicationId = :applicationId LIMIT 1")
    suspend fun getByApplicationId(applicationId: Int): Application?

    @Query("DELETE FROM Application WHERE DeviceState = :deviceState")
    suspend fun deleteByDeviceState(deviceState: String)

    /**
     * A row whose primary key already exists is replaced, so the batch does not fail on
     * duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(applications: List<Application>)
}
