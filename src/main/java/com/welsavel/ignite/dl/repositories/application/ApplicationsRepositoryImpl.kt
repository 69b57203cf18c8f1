/*
 * Catalog lists are served from Room while a per-device-state timestamp in secure storage is under
 * fifteen minutes old; otherwise they are fetched again and swapped in. An install flow first
 * writes its task row as scheduled. It then runs its steps inside runTask, which records a
 * cancelled or failed end before rethrowing. Backend installs write each running status through
 * updateRunningStatus, so a cancel mark set on the row stops them at their next status write.
 * Retry counts come from the Ignite config, read again at each use.
 */
package com.welsavel.ignite.dl.repositories.application

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler
import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.application.ApplicationInstallationStatus
import com.welsavel.ignite.bl.models.application.ApplicationSummary
import com.welsavel.ignite.bl.models.application.InventoryPackageResponse
import com.welsavel.ignite.bl.models.error.ServerError
import com.welsavel.ignite.bl.models.task.TaskInfoDto
import com.welsavel.ignite.bl.usecases.base.DataErrorException
import com.welsavel.ignite.cl.aidl.models.InventoryPackageData
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.common.extensions.debug
import com.welsavel.ignite.config.UserConfig
import com.welsavel.ignite.dl.daos.ApplicationDao
import com.welsavel.ignite.dl.daos.TaskInfoDao
import com.welsavel.ignite.dl.di.ConfigModule
import com.welsavel.ignite.dl.entities.Application
import com.welsavel.ignite.dl.entities.TaskInfoEntity
import com.welsavel.ignite.dl.entities.toApplication
import com.welsavel.ignite.dl.entities.toApplicationSummary
import com.welsavel.ignite.dl.remote.IgniteApiApkFetchRemoteService
import com.welsavel.ignite.dl.remote.IgniteApiPolicyRemoteService
import com.welsavel.ignite.dl.remote.executeOrThrow
import com.welsavel.ignite.dl.remote.models.ApkFetchRequest
import com.welsavel.ignite.dl.remote.models.InventoryRequest
import com.welsavel.ignite.dl.remote.requireConnection
import com.welsavel.ignite.dl.repositories.task.TaskType
import com.welsavel.ignite.exception.ServiceException
import com.welsavel.ignite.jobs.reachability.ReachabilityManager
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl
import com.welsavel.ignite.packagemanagement.StorageValidator
import com.welsavel.ignite.storage.IgniteSecureStorage
import com.welsavel.ignite.util.ParentalControlUtils
import com.google.gson.Gson
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The application catalog (legacy GetApps through AppDataHandler, cached in Room), the partner
 * inventory (policy service) and the installations of the service layer: an application is
 * resolved by the APK service, downloaded from its DownloadUrl and installed through a
 * PackageInstaller session; a shared APK file is installed as it is. Every installation is a task
 * in the tasks table, whose status the partner can read and cancel.
 */
class ApplicationsRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val applicationDao: ApplicationDao,
    private val taskInfoDao: TaskInfoDao,
    private val appDataHandler: AppDataHandler,
    private val secureStorage: IgniteSecureStorage,
    private val userConfig: UserConfig,
    private val reachabilityManager: ReachabilityManager,
    private val policyService: IgniteApiPolicyRemoteService,
    private val apkFetchService: IgniteApiApkFetchRemoteService,
) : ApplicationsRepository {

    /**
     * Used both to turn the legacy GetApps objects into a JSON tree and to read Application rows
     * from backend JSON.
     */
    private val gson = Gson()
    private val packageManager: PackageManager = context.packageManager
    /**
     * One installer for the repository's lifetime; both the backend path and the file path install
     * through it.
     */
    private val installer = PackageSessionInstaller(context)

    override suspend fun getApplications(deviceState: String): List<Application> {
        // Read first so it can still answer if the fetch below fails.
        val cached = applicationDao.getByDeviceState(deviceState)
        // A missing timestamp gives 0, which makes the age huge and forces a fetch.
        val fetchedAt = secureStorage.getLong(KEY_LIST_FETCHED_AT + deviceState, 0L)
        // An empty cache is always refetched, however fresh the timestamp. Example: fetched 10
        // minutes ago, 600,000 ms is under the 900,000 ms window and the cache answers; at 20
        // minutes a fetch runs.
        if (cached.isNotEmpty() && System.currentTimeMillis() - fetchedAt < LIST_CACHE_VALIDITY_MS) {
            return cached
        }
        return try {
            fetchApplications(deviceState)
        } catch (cancellation: CancellationException) {
            // Rethrown first so the catch-all below never turns a cancelled coroutine into a cache
            // answer.
            throw cancellation
        } catch (exception: Exception) {
            // With nothing cached the failure reaches the caller; otherwise the stale rows are
            // returned.
            if (cached.isEmpty()) throw exception
            debug("GetApps failed, answering from the cache: $exception")
            cached
        }
    }

    private suspend fun fetchApplications(deviceState: String): List<Application> {
        // When offline this throws before any call; getApplications then answers from the cache if
        // it has rows.
        reachabilityManager.requireConnection()
        val attributes = Attributes().apply { putString(KEY_DEVICE_STATE, deviceState) }
        val response = appDataHandler.applicationsApiInterface.getApps(attributes)
        // A null response counts as a failure with code 0. Any ResultCode other than 100 also
        // fails.
        if (response == null || response.ResultCode != RESULT_CODE_OK) {
            throw ServiceException(ServerError(response?.ResultCode ?: 0, "GetApps failed"))
        }
        // The legacy objects go through a JSON tree so toApplication can fill missing text keys
        // with "". Each row is then tagged with the device state it was fetched for. A null
        // Applications array gives an empty list.
        val applications = gson.toJsonTree(response.Applications?.toList().orEmpty()).asJsonArray.map {
            gson.toApplication(it).apply { this.deviceState = deviceState }
        }
        // Old rows of this state are removed before the new ones go in, so apps the backend
        // dropped leave the cache. An empty answer therefore empties the cache for that state.
        applicationDao.deleteByDeviceState(deviceState)
        applicationDao.insertAll(applications)
        // Stamped only after the rows are stored, so a failed store keeps the old fetch time.
        secureStorage.set(KEY_LIST_FETCHED_AT + deviceState, System.currentTimeMillis())
        return applications
    }

    /**
     * The cache is asked by package alone, without the device state. Only on a miss does
     * getApplications run, and it may call the backend.
     */
    override suspend fun getAppDetails(deviceState: String, packageName: String): ApplicationSummary? =
        (applicationDao.getByPackageName(packageName)
            ?: getApplications(deviceState).firstOrNull { it.packageName == packageName })?.toSummary()

    /**
     * Same lookup order as the package overload, keyed by application id.
     */
    override suspend fun getAppDetails(deviceState: String, applicationId: Int): ApplicationSummary? =
        (applicationDao.getByApplicationId(applicationId)
            ?: getApplications(deviceState).firstOrNull { it.applicationId == applicationId })?.toSummary()

    private fun Application.toSummary(): ApplicationSummary =
        toApplicationSummary().copy(isAppInstalled = getInstalledPackageInfo(packageName) != null)

    override suspend fun getInventory(callerPackageName: String, token: String): List<InventoryPackageData> {
        reachabilityManager.requireConnection()
        // A non-2xx status or an empty body turns into ServiceException.
        val response = policyService.inventory(InventoryRequest(token, callerPackageName)).executeOrThrow()
        @Suppress("USELESS_CAST")
        val packages = (response.packages as List<InventoryPackageResponse>?).orEmpty()
        // Each package reports its highest code. Example: codes [3, 7, 5] give 7; null or empty
        // codes give null.
        return packages.map { InventoryPackageData(it.packageName, it.codes?.maxOrNull()?.toLong()) }
    }

    /**
     * Reads only the cache. An id never fetched gives null without asking the backend.
     */
    override suspend fun getPackageName(applicationId: Int): String? =
        applicationDao.getByApplicationId(applicationId)?.packageName

    override fun getInstalledPackageInfo(packageName: String): PackageInfo? = try {
        // Flags 0 ask for no extra data. A package that is not installed yields null instead of an
        // exception.
        packageManager.getPackageInfo(packageName, 0)
    } catch (exception: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * The whole flow runs on Dispatchers.IO, so Room, network and file work stay off the
     * collector's thread.
     */
    override fun install(
        taskId: String,
        installationType: ApplicationInstallationType.Single,
        owner: String,
        token: String,
    ): Flow<DataResult<ApplicationInstallationStatus>> = flow {
        // A ByUri installs a local file; every other Single kind is resolved through the backend.
        when (installationType) {
            is ApplicationInstallationType.ByUri -> installFile(taskId, installationType, owner)
            else -> installFromBackend(taskId, installationType, owner, token)
        }
    }.flowOn(Dispatchers.IO)

    override fun reconnect(
        taskId: String,
        installationType: ApplicationInstallationType.Single,
        owner: String,
        token: String,
    ): Flow<DataResult<ApplicationInstallationStatus>> = flow {
        // The stored row decides. Only an ended status is replayed. A missing row or any running
        // status, e.g. downloading, starts the install over.
        val task = taskInfoDao.getById(taskId)
        when (task?.status) {
            TaskInfoDto.STATUS_INSTALLED -> emit(
                DataResult.Success(
                    ApplicationInstallationStatus.InstallationFinished(task.applicationId ?: UNKNOWN_APP_ID, task.packageName, null)
                )
            )
            // Cancelled and failed ends are thrown, not emitted, so the collector receives them as
            // the flow's error.
            TaskInfoDto.STATUS_CANCELLED -> throw DataErrorException(DataError.DownloadCancelledError)
            TaskInfoDto.STATUS_FAILED -> throw DataErrorException(DataError.InstallAppError)
            else -> emitAll(install(taskId, installationType, owner, token))
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun FlowCollector<DataResult<ApplicationInstallationStatus>>.installFromBackend(
        taskId: String,
        installationType: ApplicationInstallationType.Single,
        owner: String,
        token: String,
    ) {
        // Resolved before the task row exists. An unknown app or a missing network therefore fails
        // without storing a task or marking one failed.
        val application = fetchApplication(installationType, token)
        val applicationId = application.applicationId
        val packageName = application.packageName
        val name = application.applicationName
        // Replaces any row with the same taskId, so a reconnect restarts the task as scheduled.
        taskInfoDao.insertOrReplace(
            TaskInfoEntity.from(
                TaskInfoDto(taskId, TaskType.INSTALL_COMMON, TaskInfoDto.STATUS_SCHEDULED, owner, applicationId, packageName)
            )
        )
        runTask(taskId) {
            emit(DataResult.Success(ApplicationInstallationStatus.Scheduled(applicationId, packageName, name)))
            // Runs inside runTask, so a parental-control or already-installed refusal marks the
            // task failed.
            checkInstallable(application)
            // A task the partner cancelled while it was scheduled stops here, before any download.
            updateRunningStatus(taskId, TaskInfoDto.STATUS_DOWNLOADING, 0)
            emit(DataResult.Success(ApplicationInstallationStatus.DownloadStarted(applicationId, packageName, name)))
            val apk = download(taskId, application) { percentage ->
                emit(DataResult.Success(ApplicationInstallationStatus.DownloadInProgress(applicationId, packageName, name, percentage)))
            }
            emit(DataResult.Success(ApplicationInstallationStatus.DownloadEnded(applicationId, packageName, name)))
            try {
                // The last cancel check of a backend install; once installWithRetries starts, no
                // status write can stop it.
                updateRunningStatus(taskId, TaskInfoDto.STATUS_INSTALLING, PERCENT_DONE)
                emit(
                    DataResult.Success(
                        ApplicationInstallationStatus.InstallationStarted(
                            applicationId, packageName, name, ApplicationManagerImpl.InstallOperation.DOWNLOAD
                        )
                    )
                )
                installWithRetries(apk, packageName)
            } finally {
                // The downloaded APK is deleted whether the install succeeds or throws.
                apk.delete()
            }
            // A plain update, not updateRunningStatus, so no cancel check is made after the
            // install returns.
            taskInfoDao.updateStatus(taskId, TaskInfoDto.STATUS_INSTALLED, PERCENT_DONE, System.currentTimeMillis())
            emit(DataResult.Success(ApplicationInstallationStatus.InstallationFinished(applicationId, packageName, name)))
        }
    }

    private suspend fun FlowCollector<DataResult<ApplicationInstallationStatus>>.installFile(
        taskId: String,
        installationType: ApplicationInstallationType.ByUri,
        owner: String,
    ) {
        // A ByUri without file data or a local path fails with ApksInfoError before any task row
        // is written.
        val fileData = installationType.fileData ?: throw DataErrorException(DataError.ApksInfoError)
        val apk = File(fileData.localPath ?: throw DataErrorException(DataError.ApksInfoError))
        val packageName = fileData.packageName
        taskInfoDao.insertOrReplace(
            TaskInfoEntity.from(
                TaskInfoDto(
                    taskId, TaskType.INSTALL_BY_FILE, TaskInfoDto.STATUS_SCHEDULED, owner,
                    packageName = packageName, uri = installationType.uri
                )
            )
        )
        runTask(taskId) {
            try {
                emit(DataResult.Success(ApplicationInstallationStatus.Scheduled(UNKNOWN_APP_ID, packageName, null)))
                // A plain update at progress 0, with no cancel check. The file path has no
                // download phase.
                taskInfoDao.updateStatus(taskId, TaskInfoDto.STATUS_INSTALLING, 0, System.currentTimeMillis())
                emit(
                    DataResult.Success(
                        ApplicationInstallationStatus.InstallationStarted(
                            UNKNOWN_APP_ID, packageName, null, ApplicationManagerImpl.InstallOperation.FILE
                        )
                    )
                )
                installWithRetries(apk, packageName)
            } finally {
                // The shared file is deleted after the attempt, installed or not.
                apk.delete()
            }
            taskInfoDao.updateStatus(taskId, TaskInfoDto.STATUS_INSTALLED, PERCENT_DONE, System.currentTimeMillis())
            emit(DataResult.Success(ApplicationInstallationStatus.InstallationFinished(UNKNOWN_APP_ID, packageName, null)))
        }
    }

    /**
     * Runs the steps of a task; when one fails, the task is stored as cancelled or failed before
     * the error goes on.
     */
    private suspend fun runTask(taskId: String, steps: suspend () -> Unit) {
        try {
            steps()
        } catch (throwable: Throwable) {
            // Both coroutine cancellation and the DownloadCancelledError raised by
            // updateRunningStatus count as cancelled; every other throwable marks the task failed.
            val cancelled = throwable is CancellationException ||
                (throwable as? DataErrorException)?.dataError == DataError.DownloadCancelledError
            val status = if (cancelled) TaskInfoDto.STATUS_CANCELLED else TaskInfoDto.STATUS_FAILED
            // Keeps the last stored progress. Example: a download cancelled at 42% stays at 42. A
            // missing row gives 0.
            val progress = taskInfoDao.getById(taskId)?.progress ?: 0
            taskInfoDao.updateStatus(taskId, status, progress, System.currentTimeMillis())
            // The original throwable goes on unchanged, so the collector still sees it.
            throw throwable
        }
    }

    private suspend fun fetchApplication(installationType: ApplicationInstallationType.Single, token: String): Application {
        reachabilityManager.requireConnection()
        // Pairs each request with the error to report on HTTP 404. An unknown id gives
        // WrongAppIdError and an unknown package gives WrongPackageNameError. ByUri never reaches
        // here, since install routes it to installFile.
        val (request, notFoundError) = when (installationType) {
            is ApplicationInstallationType.ByApplicationId ->
                ApkFetchRequest(token, applicationId = installationType.applicationId) to DataError.ValidationError.WrongAppIdError
            is ApplicationInstallationType.ByPackageName ->
                ApkFetchRequest(token, packageName = installationType.packageName) to DataError.ValidationError.WrongPackageNameError
            is ApplicationInstallationType.ByUri -> throw IllegalArgumentException("a file is not fetched")
        }
        val json = try {
            apkFetchService.fetchApk(request).executeOrThrow()
        } catch (exception: ServiceException) {
            // Only 404 is translated; other server errors pass on as ServiceException.
            if (exception.serverError.code == HTTP_NOT_FOUND) throw DataErrorException(notFoundError)
            throw exception
        }
        // Read with the same empty-string filling as catalog rows.
        return gson.toApplication(json)
    }

    private fun checkInstallable(application: Application) {
        // An installed parental-control package blocks each backend install before any download.
        if (ParentalControlUtils.isParentalControlPackageInstalled(context)) {
            throw DataErrorException(DataError.ParentalControlInstallationError)
        }
        // A package not on the device is always installable.
        val installed = getInstalledPackageInfo(application.packageName) ?: return
        // A non-numeric versionCode becomes Long.MAX_VALUE, so the installed copy never counts as
        // current. Example: installed 12 with "12" offered throws AppAlreadyInstalledError; with
        // "13" offered the install goes on.
        val offeredVersion = application.versionCode.toLongOrNull() ?: Long.MAX_VALUE
        if (PackageInfoCompat.getLongVersionCode(installed) >= offeredVersion) {
            throw DataErrorException(DataError.AppAlreadyInstalledError)
        }
    }

    private suspend fun download(taskId: String, application: Application, onProgress: suspend (Int) -> Unit): File {
        // Prefers the ApplicationManagerImpl download directory when an instance exists, else a
        // folder under the app's files; mkdirs creates it if needed.
        val directory = (ApplicationManagerImpl.getInstance()?.getDownloadDirFile() ?: File(context.filesDir, DOWNLOAD_DIRECTORY))
            .apply { mkdirs() }
        // Named by package, so a later download of the same package overwrites the file.
        val apk = File(directory, "${application.packageName}.apk")
        // The configured retries plus the first try, with a negative value counted as 0. Example:
        // 2 retries give 3 attempts.
        val attempts = 1 + serviceLayerConfig().serviceLayerMaxDownloadRetries().coerceAtLeast(0)
        for (attempt in 1..attempts) {
            try {
                downloadOnce(taskId, application.downloadUrl, apk, directory, onProgress)
                break
            } catch (exception: IOException) {
                debug("download of ${application.packageName}, attempt $attempt of $attempts failed: $exception")
                // After the last attempt the partial file is removed and the failure is reported
                // as DownloadAppError.
                if (attempt == attempts) {
                    apk.delete()
                    throw DataErrorException(DataError.DownloadAppError)
                }
            }
        }
        // A blank hash skips the check. Otherwise the SHA-256 hex must match, case ignored, or the
        // file is deleted.
        if (application.hash.isNotBlank() && !sha256(apk).equals(application.hash, ignoreCase = true)) {
            apk.delete()
            throw DataErrorException(DataError.DownloadAppError)
        }
        return apk
    }

    private suspend fun downloadOnce(
        taskId: String,
        url: String,
        apk: File,
        directory: File,
        onProgress: suspend (Int) -> Unit,
    ) {
        val response = apkFetchService.download(url).execute()
        // A non-2xx status becomes IOException, so download() retries it.
        if (!response.isSuccessful) throw IOException("download answered ${response.code()}")
        val body = response.body() ?: throw IOException("download has no body")
        body.use {
            // -1 when the server sends no length. Then the storage check is skipped and the
            // percentage stays 0 throughout.
            val total = it.contentLength()
            if (total > 0 && !StorageValidator(directory.absolutePath).hasSufficientStorageForInstallation(fileSize = total)) {
                throw DataErrorException(DataError.InsufficientStorageError)
            }
            var written = 0L
            // -1 so the first chunk always reports, even at 0%.
            var reported = -1
            it.byteStream().use { input ->
                apk.outputStream().use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        written += count
                        // Example: 5,000,000 of 20,000,000 bytes gives 25. Only a change in whole
                        // percent is written and emitted, so a file causes at most 101 writes
                        // rather than one per buffer.
                        val percentage = if (total > 0) (written * PERCENT_DONE / total).toInt() else 0
                        if (percentage != reported) {
                            reported = percentage
                            // Written before onProgress, so a cancel mark on the row aborts the
                            // copy mid-stream.
                            updateRunningStatus(taskId, TaskInfoDto.STATUS_DOWNLOADING, percentage)
                            onProgress(percentage)
                        }
                    }
                }
            }
        }
    }

    /** Writes the status of a running install; a task cancelled meanwhile keeps its mark and the install ends as cancelled. */
    private suspend fun updateRunningStatus(taskId: String, status: Int, progress: Int) {
        // The DAO's result is a count of changed rows. A result of 0 is treated as a cancel,
        // whatever the cause.
        if (taskInfoDao.updateStatusUnlessCancelled(taskId, status, progress, System.currentTimeMillis()) == 0) {
            throw DataErrorException(DataError.DownloadCancelledError)
        }
    }

    private suspend fun installWithRetries(apk: File, packageName: String?) {
        // The same 1-plus-retries rule as downloads, with its own config value.
        val attempts = 1 + serviceLayerConfig().serviceLayerMaxInstallRetries().coerceAtLeast(0)
        for (attempt in 1..attempts) {
            try {
                installer.install(apk, packageName)
                return
            } catch (exception: DataErrorException) {
                debug("install of $packageName, attempt $attempt of $attempts failed")
                // The error of the last attempt is the one reported.
                if (attempt == attempts) throw exception
            }
        }
    }

    /**
     * Read through the Hilt entry point at every call, so a changed config applies to the next
     * download or install.
     */
    private fun serviceLayerConfig() =
        EntryPointAccessors.fromApplication(context, ConfigModule.ConfigInterface::class.java).getIgniteConfig()

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(BUFFER_SIZE)
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                digest.update(buffer, 0, count)
            }
        }
        // Lowercase hex, two digits per byte. download() compares it to the stored hash ignoring
        // case.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private companion object {
        const val KEY_DEVICE_STATE = "DeviceState"
        const val KEY_LIST_FETCHED_AT = "serviceLayerListFetchedAt_"
        /**
         * 15 minutes, i.e. 900,000 ms.
         */
        const val LIST_CACHE_VALIDITY_MS = 15 * 60 * 1000L
        /**
         * The GetApps result code that fetchApplications accepts as success.
         */
        const val RESULT_CODE_OK = 100
        const val HTTP_NOT_FOUND = 404
        /**
         * Used where a task has no application id, as in file installs.
         */
        const val UNKNOWN_APP_ID = -1
        const val PERCENT_DONE = 100
        const val BUFFER_SIZE = 16 * 1024
        const val DOWNLOAD_DIRECTORY = "service_layer_downloads"
    }
}
