/*
 * Acts as the service-facing entry point that checks request parameters and forwards the work to
 * the session, application, task and file managers, reporting every outcome as a DataResult
 * through an IgniteResultCallback. Each public method first runs its validators; a failing
 * validator delivers a Failure straight to the callback and the method returns without starting
 * any work. Otherwise the manager call runs in a coroutine on the shared main-thread scope, and
 * its result goes back through the same callback. Installations are the long-lived path: their
 * job, callback and optional broadcast target are kept per task id until the status flow fails or
 * reports InstallationFinished, or until the task is cancelled.
 */
package com.welsavel.ignite.bl

import android.os.Bundle
import com.welsavel.ignite.bl.common.ApplicationDetailsType
import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.common.helper.buildBroadcastStatusCodeFromException
import com.welsavel.ignite.bl.common.helper.buildBroadcastStatusCodeFromInstallationStatus
import com.welsavel.ignite.bl.managers.ApplicationsManager
import com.welsavel.ignite.bl.managers.FileManager
import com.welsavel.ignite.bl.managers.SessionManager
import com.welsavel.ignite.bl.managers.TaskManagerV2
import com.welsavel.ignite.bl.models.application.ApplicationDetails
import com.welsavel.ignite.bl.models.application.ApplicationInstallationStatus
import com.welsavel.ignite.bl.models.application.ApplicationSummary
import com.welsavel.ignite.bl.models.common.FileData
import com.welsavel.ignite.bl.models.informing.BroadcastActionData
import com.welsavel.ignite.bl.models.session.SessionDto
import com.welsavel.ignite.bl.models.task.TaskInfoDto
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.cl.aidl.models.InventoryPackageData
import com.welsavel.ignite.common.V2Enums
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.common.extensions.debug
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse
import com.welsavel.ignite.dl.repositories.task.TaskType
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.launch

/**
 * Holds per-task state in three maps keyed by task id; for installs, an entry in jobs means a
 * status flow is already being collected for that id.
 */
class IgniteFacade @Inject constructor(
    private val applicationsManager: ApplicationsManager,
    private val sessionManager: SessionManager,
    private val taskManager: TaskManagerV2,
    private val fileManager: FileManager,
) : IIgniteFacade {

    /**
     * SupervisorJob keeps one failing request coroutine from cancelling the others, and
     * Main.immediate starts a launch at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val jobs: MutableMap<String, Job> = hashMapOf()
    private val broadcastActions: MutableMap<String, BroadcastActionData> = hashMapOf()
    /**
     * Maps each install task to the callback that gets its next status; an entry is looked up
     * again at every emission, so replacing it redirects later updates.
     */
    private val callbacks = ConcurrentHashMap<String, Any>()

    override fun authenticate(
        caller: String?,
        clientId: String,
        clientSecret: String,
        metadata: Bundle,
        callback: IgniteResultCallback<in SessionDto>,
    ) {
        // An invalid caller has already been reported to the callback by validateCaller, so no
        // coroutine is started.
        if (!validateCaller(caller, callback)) return

        scope.launch {
            callback.onDataReceived(
                sessionManager.authenticate(
                    callerId = caller!!,
                    clientId = clientId,
                    clientSecret = clientSecret,
                    metadata = metadata
                )
            )
        }
    }

    override fun install(
        taskId: String,
        applicationInstallationType: ApplicationInstallationType.Single,
        metadata: Bundle,
        callback: IgniteResultCallback<in ApplicationInstallationStatus>,
        broadcastAction: BroadcastActionData?,
    ) {
        if (!validateInstallationType(applicationInstallationType, callback)) return

        debug("install(taskId=$taskId, applicationIdentifier=$applicationInstallationType)")

        // Stored before the job check, so a repeated install for a running task id only swaps in
        // the new callback and broadcast target.
        callbacks[taskId] = callback
        broadcastAction?.let {
            broadcastActions[taskId] = it
        }

        // Only the first install call for a task id starts collecting; for example, a second call
        // with the same id while the first still runs registers its callback and launches nothing.
        if (!jobs.containsKey(taskId)) {
            jobs[taskId] = scope.launch {
                applicationsManager.install(
                    taskId = taskId,
                    applicationInstallationType = applicationInstallationType,
                    metadata = metadata
                )
                    .buffer()
                    .collect {
                        // Read fresh for every status; it is null once the entry has been removed,
                        // and then the callback delivery below is skipped.
                        val callback = callbacks[taskId] as? IgniteResultCallback<Any>

                        // Here this is the launched coroutine's own scope, not the facade scope,
                        // so a later cleanupTask cancels only this install collection.
                        it.onSuccess { status ->
                            notifyInstallationStatus(
                                taskId = taskId,
                                status = status,
                                scope = this,
                                dataResult = it,
                                callback = callback
                            )
                        }
                            .onFailure { error ->
                                finishWithError(
                                    taskId = taskId,
                                    error = error,
                                    scope = this,
                                    dataResult = it,
                                    callback = callback
                                )
                            }
                    }
            }
        }
    }

    override fun isAuthorised(
        caller: String?,
        token: String,
        action: IgniteServiceApiAction,
        metadata: Bundle,
        callback: IgniteResultCallback<in SessionDto>,
    ) {
        if (!validateCaller(caller, callback)) return

        // The token is checked only after the caller passes, so a request with both values invalid
        // reports just the caller error.
        if (!validateToken(token, callback)) return

        scope.launch {
            callback.onDataReceived(
                sessionManager.isAuthorised(
                    callerId = caller!!,
                    authToken = token,
                    action = action,
                    metadata = metadata,
                    propertyList = getListTypeName(),
                )
            )
        }
    }

    override fun isPropertyAuthorised(
        caller: String?,
        token: String,
        action: IgniteServiceApiAction,
        metadata: Bundle,
        callback: IgniteResultCallback<in PolicyDecisionResponse>,
    ) {
        if (!validateCaller(caller, callback)) return

        if (!validateToken(token, callback)) return

        scope.launch {
            callback.onDataReceived(
                sessionManager.isPropertyAuthorised(
                    callerId = caller!!,
                    authToken = token,
                    action = action,
                    metadata = metadata,
                    propertyList = getListTypeName(),
                )
            )
        }
    }

    override fun getExternalFileData(
        uriString: String,
        callback: IgniteResultCallback<in FileData>,
    ) {
        debug("getExternalFileData(uriString=$uriString)")

        // The URI check runs after the debug log, so rejected URIs are still logged.
        if (!validateUri(uriString, callback)) return

        scope.launch {
            callback.onDataReceived(
                fileManager.getExternalFileData(uriString)
            )
        }
    }

    override fun getTaskInfo(
        taskId: String,
        callback: IgniteResultCallback<in TaskInfoDto>,
    ) {
        debug("getTaskInfo for taskId=$taskId")

        if (!validateTaskId(taskId, callback)) return

        scope.launch {
            callback.onDataReceived(taskManager.getTaskInfo(taskId))
        }
    }

    /**
     * Same lookup as the task-id overload, but keyed by the application installation type;
     * unsupported subtypes pass validation because validateInstallationType maps them to no error.
     */
    override fun getTaskInfo(
        installationType: ApplicationInstallationType.Single,
        callback: IgniteResultCallback<in TaskInfoDto>,
    ) {
        debug("getTaskInfo for type=$installationType")

        if (!validateInstallationType(installationType, callback)) return

        scope.launch {
            callback.onDataReceived(taskManager.getTaskInfo(installationType))
        }
    }

    override fun checkTaskOwner(
        taskId: String,
        caller: String?,
        callback: IgniteResultCallback<in Unit>,
    ) {
        // The task id is validated before the caller, so that error wins when both are bad.
        if (!validateTaskId(taskId, callback)) return

        if (!validateCaller(caller, callback)) return

        scope.launch {
            callback.onDataReceived(
                taskManager.checkTaskOwner(
                    taskId = taskId,
                    caller = caller!!
                )
            )
        }
    }

    override fun cancel(
        caller: String?,
        taskId: String,
        metadata: Bundle,
        callback: IgniteResultCallback<in Unit>,
    ) {
        if (!validateCaller(caller, callback)) return

        if (!validateTaskId(taskId, callback)) return

        scope.launch {
            // A missing task is reported as NoTaskInfoError and nothing is cancelled or removed.
            val taskInfo = taskManager.getTaskInfo(taskId).successDataOrNull
            if (taskInfo == null) {
                callback.onDataReceived(DataResult.Failure(DataError.NoTaskInfoError))
                return@launch
            }

            taskManager.cancelTask(taskId)

            // INSTALL_COMMON tasks keep their job, callback and broadcast target here, so their
            // install flow stays collected and cleanup happens in cleanupTask when it emits a
            // failure or InstallationFinished.
            if (taskInfo.taskType != TaskType.INSTALL_COMMON) {
                jobs.remove(taskId)?.cancel()
                callbacks.remove(taskId)
                broadcastActions.remove(taskId)
            }

            // Success is reported once cancelTask has returned, whichever branch ran above.
            callback.onDataReceived(DataResult.Success(Unit))
        }
    }

    override fun getApplications(
        taskId: String,
        callback: IgniteResultCallback<in List<ApplicationDetails>>,
    ) {
        // Registered under the task id so that cancel can stop the request; the coroutine removes
        // its own entry when it finishes.
        jobs[taskId] = scope.launch {
            callback.onDataReceived(applicationsManager.getApplications(getListTypeName()))

            jobs.remove(taskId)
        }
    }

    override fun getApplicationsSummaries(
        taskId: String,
        metadata: Bundle,
        callback: IgniteResultCallback<in List<ApplicationSummary>>,
    ) {
        jobs[taskId] = scope.launch {
            callback.onDataReceived(
                applicationsManager.getApplicationsSummaries(
                    propertyList = getListTypeName(),
                    metadata = metadata
                )
            )

            jobs.remove(taskId)
        }
    }

    override fun getAppDetails(
        taskId: String,
        applicationType: ApplicationDetailsType,
        callback: IgniteResultCallback<in ApplicationSummary>,
    ) {
        // Each branch yields a DataError, or null when the identifier passes its validator.
        val dataError = when (applicationType) {
            is ApplicationDetailsType.ByApplicationId -> {
                ApplicationsManager.Validator.isApplicationIdValid(applicationType.applicationId)
            }

            is ApplicationDetailsType.ByPackageName -> {
                ApplicationsManager.Validator.isPackageNameValid(applicationType.packageName)
            }
        }

        // Invalid identifiers fail synchronously on the caller's thread, before any job is
        // registered.
        if (dataError != null) {
            callback.onDataReceived(DataResult.Failure(error = dataError))
            return
        }

        jobs[taskId] = scope.launch {
            callback.onDataReceived(
                applicationsManager.getAppDetails(
                    listType = getListTypeName(),
                    applicationType = applicationType
                )
            )

            jobs.remove(taskId)
        }
    }

    override fun getInventory(
        taskId: String,
        packageName: String?,
        token: String,
        callback: IgniteResultCallback<in List<InventoryPackageData>>,
    ) {
        // A null package name must come back from isPackageNameValid as an error, since the
        // launched block dereferences it with !!.
        val packageNameError = ApplicationsManager.Validator.isPackageNameValid(packageName = packageName)

        if (packageNameError != null) {
            callback.onDataReceived(DataResult.Failure(error = packageNameError))
            return
        }

        jobs[taskId] = scope.launch {
            callback.onDataReceived(
                applicationsManager.getInventory(
                    packageName = packageName!!,
                    callerId = token
                )
            )

            jobs.remove(taskId)
        }
    }

    /**
     * Runs synchronously and returns the manager's result directly, without a callback or
     * validation.
     */
    override fun generateTaskId(): DataResult<String> {
        return taskManager.generateTaskId()
    }

    /**
     * Fire-and-forget: no result is returned and no callback is invoked.
     */
    override fun report(serviceApiReportEvent: ServiceApiReportEvent) {
        scope.launch {
            applicationsManager.report(serviceApiReportEvent)
        }
    }


    /**
     * Builds the outgoing installation broadcast for one status update; the optional fields
     * default to null so error broadcasts can omit progress and application details.
     */
    private fun sendInstallationBroadcast(
    taskId: String,
    status: V2Enums.Broadcast.Status,
    progress: Double? = null,
    applicationId: Int? = null,
    appPackageName: String? = null,
) {
    // A no-op unless the install request came with a BroadcastActionData for this task id.
    broadcastActions[taskId]?.let { broadcastActionData ->
        debug("send installation broadcast for task = $taskId")
        applicationsManager.sendAppInstallationBroadcast(
            taskId = taskId,
            applicationId = applicationId,
            packageName = appPackageName,
            status = status,
            progress = progress,
            sdkCallerId = broadcastActionData.callerPackageName,
            receiver = broadcastActionData.receiver
        )
    }
    }

    /**
     * Terminal path for a failed install status: the callback gets the original Failure, the
     * broadcast status is derived from the error, and the task's state is cleared.
     */
    private fun finishWithError(
        taskId: String,
        error: DataError,
        scope: CoroutineScope,
        dataResult: DataResult<ApplicationInstallationStatus>,
        callback: IgniteResultCallback<Any>?,
    ) {
        callback?.onDataReceived(dataResult)
        sendInstallationBroadcast(
            taskId = taskId,
            status = buildBroadcastStatusCodeFromException(error)
        )
        cleanupTask(taskId, scope)
    }

    /**
     * Forwards one successful install status to the callback and the broadcast receiver, and
     * clears the task once the status is InstallationFinished.
     */
    private fun notifyInstallationStatus(
        taskId: String,
        status: ApplicationInstallationStatus,
        scope: CoroutineScope,
        dataResult: DataResult<ApplicationInstallationStatus>,
        callback: IgniteResultCallback<Any>?,
    ) {
        callback?.onDataReceived(dataResult)
        sendInstallationBroadcast(
            taskId = taskId,
            status = buildBroadcastStatusCodeFromInstallationStatus(status),
            progress = if (status is ApplicationInstallationStatus.DownloadInProgress) {
                status.percentage.toDouble()
            } else {
                null
            },
            applicationId = status.applicationId,
            appPackageName = status.appPackageName
        )
        // Intermediate statuses leave the job collecting, so further updates keep arriving.
        if (status is ApplicationInstallationStatus.InstallationFinished) {
            cleanupTask(taskId, scope)
        }
    }
    /**
     * Called from inside the install collector, so it cancels that coroutine and then drops all
     * three map entries for the task id.
     */
    private fun cleanupTask(taskId: String, scope: CoroutineScope) {
        // Cancellation takes effect at the next suspension point, so the removals below still run
        // in the current call.
        scope.cancel()
        jobs.remove(taskId)
        callbacks.remove(taskId)
        broadcastActions.remove(taskId)
    }

    // Maps a numeric list type to the property list name passed to the managers
    private fun getListTypeName(listType: Int = 0): String = when (listType) {
        700104 -> "inLife"
        600161 -> ""
        else -> "outOfBox"
    }

    /**
     * Returns true when the caller passes; otherwise the callback has already received the Failure
     * and the caller should stop.
     */
    private fun <T : Any> validateCaller(
        caller: String?,
        callback: IgniteResultCallback<in T>,
    ): Boolean = runValidation(callback) {
        SessionManager.Validator.isCallerValid(caller)
    }

    private fun <T : Any> validateToken(
        token: String,
        callback: IgniteResultCallback<in T>,
    ): Boolean = runValidation(callback) {
        SessionManager.Validator.isTokenValid(token)
    }

    /**
     * Unlike the other validators it inlines the report-and-return step; installation type
     * variants outside the three listed pass without error.
     */
    private fun <T : Any> validateInstallationType(
        type: ApplicationInstallationType,
        callback: IgniteResultCallback<in T>,
    ): Boolean {
        val error = when (type) {
            is ApplicationInstallationType.ByApplicationId -> {
                ApplicationsManager.Validator.isApplicationIdValid(applicationId = type.applicationId)
            }

            is ApplicationInstallationType.ByPackageName -> {
                ApplicationsManager.Validator.isPackageNameValid(packageName = type.packageName)
            }

            is ApplicationInstallationType.ByUri -> {
                ApplicationsManager.Validator.isUriValid(uriString = type.uri)
            }

            else -> null
        }

        return if (error != null) {
            callback.onDataReceived(DataResult.Failure(error = error))
            false
        } else {
            true
        }
    }

    private fun <T : Any> validateTaskId(
        taskId: String,
        callback: IgniteResultCallback<in T>,
    ): Boolean = runValidation(callback) {
        TaskManagerV2.Validator.areGetInfoParamsValid(taskId = taskId)
    }

    private fun <T : Any> validateUri(
        uriString: String,
        callback: IgniteResultCallback<in T>,
    ): Boolean = runValidation(callback) {
        ApplicationsManager.Validator.isUriValid(uriString = uriString)
    }

    /**
     * Shared validator shape: runs the check once, reports a non-null DataError as a Failure on
     * the callback and returns false, or returns true when the check yields null.
     */
    private fun <T : Any> runValidation(
        callback: IgniteResultCallback<in T>,
        validationOperation: () -> DataError?,
    ): Boolean {
        val error = validationOperation()
        return if (error != null) {
            callback.onDataReceived(DataResult.Failure(error = error))
            false
        } else {
            true
        }
    }
}
