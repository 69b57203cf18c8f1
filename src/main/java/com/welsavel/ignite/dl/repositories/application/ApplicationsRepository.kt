package com.welsavel.ignite.dl.repositories.application

import android.content.pm.PackageInfo
import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.application.ApplicationInstallationStatus
import com.welsavel.ignite.bl.models.application.ApplicationSummary
import com.welsavel.ignite.cl.aidl.models.InventoryPackageData
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.dl.entities.Application
import kotlinx.coroutines.flow.Flow

interface ApplicationsRepository {
    /**
     * The backend's application list for the device state (list type), kept as cache; the cache
     * answers when the backend cannot be reached.
     */
    suspend fun getApplications(deviceState: String): List<Application>

    suspend fun getAppDetails(deviceState: String, packageName: String): ApplicationSummary?

    suspend fun getAppDetails(deviceState: String, applicationId: Int): ApplicationSummary?

    /**
     * The packages the backend offers the partner updates for.
     */
    suspend fun getInventory(callerPackageName: String, token: String): List<InventoryPackageData>

    /**
     * The package of a known application id, from the cached list.
     */
    suspend fun getPackageName(applicationId: Int): String?

    fun getInstalledPackageInfo(packageName: String): PackageInfo?

    /**
     * Installs one application for a partner task, emitting each status, then ends; a failure is
     * emitted as the last value.
     */
    fun install(
        taskId: String,
        installationType: ApplicationInstallationType.Single,
        owner: String,
        token: String,
    ): Flow<DataResult<ApplicationInstallationStatus>>

    /**
     * Resumes a partner task whose installation is no longer followed in this process: a task
     * that already ended gives its last status, one still open is installed again.
     */
    fun reconnect(
        taskId: String,
        installationType: ApplicationInstallationType.Single,
        owner: String,
        token: String,
    ): Flow<DataResult<ApplicationInstallationStatus>>
}
