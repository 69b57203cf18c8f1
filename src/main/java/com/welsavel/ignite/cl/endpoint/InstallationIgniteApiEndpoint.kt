/*
 * Handles an install request that arrives over the service's AIDL interface. The raw JSON payload
 * is parsed into one or more Application models, and each one is authorised, given a task id and
 * passed to igniteFacade.install. The facade's status stream is then turned back into JSON
 * callbacks for the caller. invoke chooses a parsing route from the metadata's feature code.
 * installApplication sends URI installs through a local authorisation and an external file fetch
 * before installSingle, while other installs go straight to installSingle, which authorises,
 * checks for an existing task and starts performInstallation. Failures at every stage go out
 * twice: as an analytics event through igniteFacade.report, and to the caller through passError,
 * the authorisation failure response or the callback's onError.
 */
package com.welsavel.ignite.cl.endpoint

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.welsavel.ignite.bl.IIgniteFacade
import com.welsavel.ignite.bl.IgniteResultCallback
import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.application.ApplicationInstallationStatus
import com.welsavel.ignite.bl.models.common.FileData
import com.welsavel.ignite.bl.models.informing.BroadcastActionData
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.cl.IgniteServiceSafeCallback
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.cl.aidl.models.Application
import com.welsavel.ignite.cl.aidl.models.Data
import com.welsavel.ignite.cl.aidl.models.InstallByFileInfo
import com.welsavel.ignite.cl.aidl.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.models.Progress
import com.welsavel.ignite.cl.aidl.models.TaskInfoV2
import com.welsavel.ignite.cl.aidl.models.error.Error
import com.welsavel.ignite.cl.aidl.models.error.InstallationError
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.common.extensions.debug
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

/**
 * context is used only to reach the package manager when resolving the caller.
 * authorizationEndpoints performs every permission check and sends auth failure responses.
 * taskEndpoints answers task status and ownership questions. The facade and error mapper are
 * passed to the base class, whose execute, gson, passError and metadata getters are used
 * throughout.
 */
class InstallationIgniteApiEndpoint @Inject constructor(
    igniteFacade: IIgniteFacade,
    errorMapper: EndpointsErrorMapper,
    @ApplicationContext
    private val context: Context,
    private val authorizationEndpoints: AuthorizationIgniteApiEndpoints,
    private val taskEndpoints: TaskIgniteApiEndpoints,
) : BaseIgniteApiTaskEndpoint(igniteFacade, errorMapper) {

    /**
     * Single entry point for an install call; the whole body runs inside execute. Feature code 2
     * is the only value that accepts list payloads. Code 1 and every other value take the
     * single-object JSON route.
     */
    operator fun invoke(
        data: String?,
        metadata: Bundle,
        action: Bundle,
        callback: IIgniteServiceCallback?
    ) = execute {
        debug("install($data, $metadata, $action, $callback)", "AIDL")
        // A null payload throws IllegalArgumentException inside execute before anything is
        // reported or sent to the callback.
        val rawData = requireNotNull(data) { "Data cannot be null" }
        val packageManager = context.packageManager
        // The caller's package name, the wrapped callback and the token are resolved once here and
        // passed unchanged down whichever route is taken.
        val (callingPackageName, safeCallback, token) =
            getCallerInfo(packageManager, callback, metadata)
        val resolvedFeatureCode = getFeatureVersionCode(metadata)
        // Example: a metadata feature code of 2 with the payload "[{...},{...}]" goes to
        // installFromDataOrList. A code of 1 or 3 with the same payload goes to installFromJson,
        // where array parsing fails with a format error.
        when (resolvedFeatureCode) {
            1 -> {
                installFromJson(
                    rawData,
                    safeCallback,
                    metadata,
                    callingPackageName,
                    token,
                    action
                )
            }

            2 -> {
                installFromDataOrList(
                    rawData,
                    safeCallback,
                    metadata,
                    callingPackageName,
                    token,
                    action
                )
            }

            else -> {
                installFromJson(
                    rawData,
                    safeCallback,
                    metadata,
                    callingPackageName,
                    token,
                    action
                )
            }
        }
    }

    private fun installFromJson(
        data: String,
        safeCallback: IgniteServiceSafeCallback,
        metadata: Bundle,
        callingPackageName: String?,
        token: String?,
        action: Bundle
    ) {
        // parseApplication returns null after passing a format error, and also when the object has
        // no usable "data" member. In both cases the request ends here.
        val application = parseApplication(data, safeCallback, metadata) ?: return

        // shouldPreventInstallRequestReporting keeps its default of false, so the requested event
        // for this single application is sent from installApplication.
        return installApplication(
            application = application,
            callingPackageName = callingPackageName,
            token = token,
            safeCallback = safeCallback,
            metadata = metadata,
            action = action
        )
    }

    private fun installFromDataOrList(
        data: String,
        safeCallback: IgniteServiceSafeCallback,
        metadata: Bundle,
        callingPackageName: String?,
        token: String?,
        action: Bundle
    ) {
        // A payload whose first character is '{' is treated as one object and handled exactly like
        // feature code 1. Any other payload is parsed as an array of objects that each wrap an
        // application under "data".
        if (data.startsWith('{')) {
            return installFromJson(
                data = data,
                safeCallback = safeCallback,
                metadata = metadata,
                callingPackageName = callingPackageName,
                token = token,
                action = action
            )
        }

        // A null result here means either the format error has already been passed to the caller,
        // or the array held no usable application. In the second case the request ends without any
        // callback.
        val applications =
            parseApplications(data, safeCallback, metadata) ?: return

        // Each application with a URI gets its own copy of the metadata, so the per-application
        // keys written in buildMetadataMap do not overwrite each other.
        val applicationToMetadataMap = buildMetadataMap(applications, metadata)

        // Requested events for every application are sent before authorisation. This is why the
        // per-application installs below pass shouldPreventInstallRequestReporting = true, which
        // avoids a second requested event per application.
        applicationToMetadataMap.forEach { (application, data) ->
            reportInstallationRequested(
                application = application,
                callingPackageName = callingPackageName,
                metadata = data,
            )
        }

        // One LOCAL-mode check with the Multiple type gates the whole batch. If it fails,
        // reportFailureForAll answers once for all applications. If it passes, each application
        // still goes through its own authorisation in installByUri or installSingle, with its own
        // metadata bundle.
        val apiAction =
            IgniteServiceApiAction.Install(ApplicationInstallationType.Multiple).also {
                it.verificationMode = IgniteServiceApiAction.VerificationMode.LOCAL
            }
        authorizationEndpoints.isAuthorised(
            callerPackageName = callingPackageName,
            token = token,
            serviceApiAction = apiAction,
            safeCallback = safeCallback,
            metadata = metadata,
            onFailure = { error ->
                reportFailureForAll(
                    error,
                    applicationToMetadataMap,
                    callingPackageName,
                    safeCallback,
                    metadata
                )
            },
            onSuccess = {
                applicationToMetadataMap.forEach { (application, data) ->
                    installApplication(
                        application = application,
                        callingPackageName = callingPackageName,
                        token = token,
                        safeCallback = safeCallback,
                        metadata = data,
                        action = action,
                        shouldPreventInstallRequestReporting = true
                    )
                }
            }
        )
    }

    /**
     * associateWith keeps one entry per distinct key, so applications that compare equal collapse
     * into a single install. Applications without a URI share the original bundle instance. Each
     * application with a URI gets a fresh copy carrying its own "initialFileUri" and
     * "application_to_install_package_name".
     */
    private fun buildMetadataMap(
        applications: List<Application>,
        initialMetadata: Bundle
    ): Map<Application, Bundle> = applications.associateWith { application ->
        application.uri?.let { givenUri ->
            val metadata = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // deepCopy, available from API 26, also copies nested bundles. On older versions
                // the copy constructor copies only the top-level mappings, so nested values stay
                // shared with the original.
                initialMetadata.deepCopy()
            } else {
                Bundle(initialMetadata)
            }
            // The lookup key is the application's URI string itself. When no JSON is stored under
            // that key, both keys below are still written, with null values.
            val installByUriData = metadata.getString(givenUri)?.let { uriData ->
                gson.fromJson(uriData, InstallByFileInfo::class.java)
            }
            metadata.putString("initialFileUri", installByUriData?.initialFileUri)
            val applicationToInstallPackageName = installByUriData?.packageName
            metadata.putString("application_to_install_package_name", applicationToInstallPackageName)
            metadata
        } ?: initialMetadata
    }

    private fun parseApplications(
        data: String,
        safeCallback: IgniteServiceSafeCallback,
        metadata: Bundle
    ): List<Application>? =
        try {
            // Malformed JSON, a top-level value that is not an array, or an element that is not an
            // object all throw here. Each of these lands in the catch, which passes Error(2, ...)
            // containing the raw payload.
            val jsonElements = gson.fromJson(data, JsonArray::class.java)
            // Gson returns null for a missing or JSON-null "data" member, and mapNotNull drops
            // those elements. takeIf turns an all-dropped result into null. Example: "[{\"x\":1}]"
            // yields an empty list, then null, so no error is passed.
            jsonElements.mapNotNull {
                val element = (it as JsonObject).get("data")
                gson.fromJson(element, Application::class.java)
            }.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            passError(
                Error(2, "Wrong json format $data"),
                safeCallback,
                metadata
            )
            null
        }

    private fun parseApplication(
        data: String,
        safeCallback: IgniteServiceSafeCallback,
        metadata: Bundle
    ): Application? =
        try {
            // Unlike the list route, a missing "data" member is not an exception: Gson yields null
            // and no error is passed. Example: the payload "{}" makes installFromJson return
            // silently.
            val jsonObj = gson.fromJson(data, JsonObject::class.java)
            val element = jsonObj.get("data")
            gson.fromJson(element, Application::class.java)
        } catch (e: Exception) {
            passError(
                Error(2, "Wrong json format $data"),
                safeCallback,
                metadata
            )
            null
        }

    private fun installApplication(
        application: Application,
        callingPackageName: String?,
        token: String?,
        safeCallback: IgniteServiceSafeCallback,
        metadata: Bundle,
        action: Bundle,
        shouldPreventInstallRequestReporting: Boolean = false
    ) {
        // The type is derived from the application's own fields. Only ByUri needs the external
        // file to be fetched before the single-install path can run.
        val installationType = ApplicationInstallationType.createFrom(application)
        debug("identifier=$installationType", "AIDL")
        // This step is skipped only on the multi-install route, which has already reported every
        // application before its batch authorisation.
        if (!shouldPreventInstallRequestReporting) {
            reportInstallationRequested(
                application = application,
                callingPackageName = callingPackageName,
                metadata = metadata
            )
        }
        if (installationType is ApplicationInstallationType.ByUri) {
            installByUri(
                application = application,
                callingPackageName = callingPackageName,
                token = token,
                installationType = installationType,
                safeCallback = safeCallback,
                metadata = metadata,
                action = action
            )
        } else {
            installSingle(
                application = application,
                callingPackageName = callingPackageName,
                token = token,
                serviceApiAction = IgniteServiceApiAction.Install(installationType),
                safeCallback = safeCallback,
                metadata = metadata,
                action = action
            )
        }
    }

    private fun installByUri(
        application: Application,
        callingPackageName: String?,
        token: String?,
        installationType: ApplicationInstallationType.ByUri,
        safeCallback: IgniteServiceSafeCallback,
        metadata: Bundle,
        action: Bundle
    ) {
        // The first check runs in LOCAL mode before any file data exists. After the fetch, the
        // same action object carries the file data and REMOTE mode into installSingle, which
        // authorises again. A URI install therefore passes two authorisation checks in sequence.
        val apiAction = IgniteServiceApiAction.Install(installationType)
        apiAction.verificationMode = IgniteServiceApiAction.VerificationMode.LOCAL
        authorizationEndpoints.isAuthorised(
            callerPackageName = callingPackageName,
            token = token,
            serviceApiAction = apiAction,
            safeCallback = safeCallback,
            metadata = metadata,
            onFailure = { error ->
                reportInstallFailure(
                    error,
                    application,
                    callingPackageName,
                    apiAction,
                    safeCallback,
                    application.applicationId,
                    metadata
                )
            },
            onSuccess = {
                fetchExternalFileData(
                    uriString = installationType.uri,
                    safeCallback = safeCallback,
                    callingPackageName = callingPackageName,
                    metadata = metadata,
                    onSuccessAction = { fileData ->
                        apiAction.updateFileData(fileData)
                        apiAction.verificationMode =
                            IgniteServiceApiAction.VerificationMode.REMOTE
                        installSingle(
                            application = application,
                            callingPackageName = callingPackageName,
                            token = token,
                            serviceApiAction = apiAction,
                            safeCallback = safeCallback,
                            metadata = metadata,
                            action = action
                        )
                    }
                )
            }
        )
    }

    private fun fetchExternalFileData(
        uriString: String,
        safeCallback: IgniteServiceSafeCallback,
        callingPackageName: String?,
        metadata: Bundle,
        onSuccessAction: (fileData: FileData) -> Unit
    ) {
        // The URI that is actually fetched is whatever switchUriIfNeeded returns for this
        // metadata, which may differ from uriString.
        val finalUri = switchUriIfNeeded(uriString, metadata)
        igniteFacade.getExternalFileData(
            finalUri,
            object : IgniteResultCallback<FileData> {
                // A successful fetch only continues the install through onSuccessAction. A failure
                // produces an analytics event and an error for the caller, and no install is
                // attempted.
                override fun onDataReceived(result: DataResult<FileData>) {
                    result.onSuccess { fileData -> onSuccessAction(fileData) }
                    // packageName is null here, so reportInstallationFailed falls back to the
                    // package name read from the metadata.
                    result.onFailure { error ->
                        reportInstallationFailed(
                            message = describeFileError(error),
                            packageName = null,
                            callerPackageName = callingPackageName,
                            metadata = metadata
                        )
                        // The mapped error is rewrapped as an InstallationError whose Application
                        // is built only from metadata. Its applicationId is always null, because
                        // only the URI and the stored package name are known at this point.
                        val resultError = errorMapper.mapGetExternalFileError(error)
                        val application = Application(
                            applicationId = null,
                            uri = getInitialUri(metadata),
                            packageName = getPackageName(metadata)
                        )
                        val modifiedError = InstallationError(
                            resultError.code,
                            resultError.message,
                            application
                        )
                        passError(
                            modifiedError,
                            safeCallback,
                            metadata
                        )
                    }
                }
            }
        )
    }

    /**
     * Sends one analytics event per application, each using that application's own bundle. It then
     * sends a single auth failure response that uses the original metadata and lists every
     * application, with package names falling back to each bundle's stored value.
     */
    private fun reportFailureForAll(
        error: DataError,
        applicationToMetadataMap: Map<Application, Bundle>,
        callerPackageName: String?,
        safeCallback: IgniteServiceSafeCallback,
        metadata: Bundle
    ) {
        applicationToMetadataMap.forEach { (application, data) ->
            reportInstallationFailed(
                message = error.message,
                packageName = application.packageName,
                callerPackageName = callerPackageName,
                metadata = data
            )
        }
        val applications = applicationToMetadataMap.map { (application, data) ->
            Application(
                applicationId = application.applicationId,
                uri = getInitialUri(data),
                packageName = application.packageName ?: getPackageName(data)
            )
        }
        authorizationEndpoints.pushInstallationAuthFailureResponse(
            error,
            safeCallback,
            metadata,
            applicationsList = applications
        )
    }

    /**
     * Shared failure path for the authorisation checks in installByUri and installSingle. It
     * reports the failure event first, then sends the auth failure response to the caller.
     */
    private fun reportInstallFailure(
        error: DataError,
        application: Application,
        callerPackageName: String?,
        serviceApiAction: IgniteServiceApiAction.Install,
        safeCallback: IgniteServiceSafeCallback,
        applicationId: Int?,
        metadata: Bundle
    ) {
        // For URI installs, any local copy of the file is deleted, and the reported message is
        // always "file validation failed" whatever error.message says. For other types,
        // error.message is reported. The value of the let block is discarded.
        val message = if (serviceApiAction.installationType is ApplicationInstallationType.ByUri) {
            (serviceApiAction.installationType as ApplicationInstallationType.ByUri)
                .fileData
                ?.localPath
                ?.let { path ->
                    try {
                        // File.delete reports most failures by returning false. A
                        // SecurityException is the case it throws, and here it is only logged, so
                        // reporting still continues.
                        val deleted = File(path).delete()
                        debug(
                            message = "copied file to install was deleted = $deleted"
                        )
                    } catch (exception: SecurityException) {
                        debug(
                            message = "copied file to install wasn't deleted due to error: $exception"
                        )
                    }
                }
            "file validation failed"
        } else {
            error.message
        }
        reportInstallationFailed(
            message = message,
            packageName = application.packageName,
            callerPackageName = callerPackageName,
            metadata = metadata
        )
        // The caller's response carries the original error, not the fixed message used in the
        // analytics event.
        authorizationEndpoints.pushInstallationAuthFailureResponse(
            error,
            safeCallback,
            metadata,
            applicationId,
            application.packageName
        )
    }

    /**
     * requireNotNull throws from inside the onSuccess callback if the action's type is not Single.
     * Task ownership is checked against switchCallerIfNeeded's result, while performInstallation
     * receives the original callingPackageName for broadcasts and metadata.
     */
    private fun installSingle(
        application: Application,
        callingPackageName: String?,
        token: String?,
        serviceApiAction: IgniteServiceApiAction.Install,
        safeCallback: IgniteServiceSafeCallback,
        metadata: Bundle,
        action: Bundle
    ) {
        authorizationEndpoints.isAuthorised(
            callerPackageName = callingPackageName,
            token = token,
            serviceApiAction = serviceApiAction,
            safeCallback = safeCallback,
            metadata = metadata,
            onFailure = { error ->
                reportInstallFailure(
                    error,
                    application,
                    callingPackageName,
                    serviceApiAction,
                    safeCallback,
                    application.applicationId,
                    metadata
                )
            },
            onSuccess = {
                val installationType =
                    requireNotNull(serviceApiAction.getSingleInstallationTypeOrNull()) {
                        "installation type should be Single"
                    }
                val preparedCaller = switchCallerIfNeeded(callingPackageName, metadata)
                checkTaskInfoAndInstall(
                    installationType = installationType,
                    callerPackageName = preparedCaller,
                    metadata = metadata,
                    safeCallback = safeCallback
                ) { taskId, shouldReconnect ->
                    performInstallation(
                        taskId,
                        shouldReconnect,
                        installationType,
                        callingPackageName,
                        application,
                        metadata,
                        action,
                        safeCallback
                    )
                }
            }
        )
    }

    /**
     * Turns the task status lookup into either a call to installAction or an error. Both
     * Error(NoTaskInfoError) and NotProceeded start a fresh task with shouldReconnect false. A
     * Proceeded task is reused only after its ownership is confirmed.
     */
    private fun checkTaskInfoAndInstall(
        installationType: ApplicationInstallationType.Single,
        callerPackageName: String,
        metadata: Bundle,
        safeCallback: IgniteServiceSafeCallback,
        installAction: (taskId: String, shouldReconnect: Boolean) -> Unit
    ) {
        taskEndpoints.performTaskInfoStatusChecking(installationType) {
            when (it) {
                is TaskIgniteApiEndpoints.TaskStatus.Error -> {
                    // A missing task info record counts as "no task yet". Every other task error
                    // is mapped and passed to the caller, and no install starts.
                    if (it.error == DataError.NoTaskInfoError) {
                        // If generateTaskId returns null, installAction is not called and this
                        // request goes no further.
                        generateTaskId(safeCallback)?.let { installAction(it, false) }
                    } else {
                        val error = errorMapper.mapInstallationTaskError(it.error)
                        passError(error, safeCallback, metadata)
                    }
                }

                is TaskIgniteApiEndpoints.TaskStatus.Proceeded -> {
                    // A task that already exists is reconnected only if checkTaskOwnerAndInstall
                    // confirms the caller owns it.
                    val taskInfo = it.taskInfo
                    checkTaskOwnerAndInstall(
                        taskId = taskInfo.taskId,
                        callerPackageName = callerPackageName,
                        metadata = metadata,
                        safeCallback = safeCallback,
                        installAction = installAction
                    )
                }

                is TaskIgniteApiEndpoints.TaskStatus.NotProceeded -> {
                    generateTaskId(safeCallback)?.let { installAction(it, false) }
                }
            }
        }
    }

    private fun checkTaskOwnerAndInstall(
        taskId: String,
        callerPackageName: String,
        metadata: Bundle,
        safeCallback: IgniteServiceSafeCallback,
        installAction: (taskId: String, shouldReconnect: Boolean) -> Unit
    ) = taskEndpoints.checkTaskOwnerAndPerform(
        taskId = taskId,
        caller = callerPackageName,
    ) {
        // Once ownership is confirmed, the existing taskId is reused with shouldReconnect true. An
        // ownership failure is mapped and passed to the caller, and installAction is not called.
        it.onSuccess {
            installAction(taskId, true)
        }.onFailure { error ->
            val mappedError = errorMapper.mapInstallationTaskError(error)
            passError(mappedError, safeCallback, metadata)
        }
    }

    private fun performInstallation(
        taskId: String,
        shouldReconnect: Boolean,
        installationType: ApplicationInstallationType.Single,
        callingPackageName: String?,
        application: Application,
        metadata: Bundle,
        action: Bundle,
        callback: IIgniteServiceCallback?
    ) {
        // Broadcast data is built only when the action bundle has a "receiver" string and the
        // caller's package name is known. Otherwise null is passed to install.
        val broadcastData = action.getString("receiver", null)?.let { broadcastType ->
            callingPackageName?.let {
                BroadcastActionData(
                    it,
                    broadcastType,
                    installationType
                )
            }
        }

        // Both entries are written into the bundle before install is called, so the facade can
        // read them. The same bundle is then used by the result callbacks for the URI, package
        // name and partner metadata.
        metadata.putBoolean("reconnection", shouldReconnect)
        metadata.putString("callingPackageName", callingPackageName)
        igniteFacade.install(
            applicationIdentifier = taskId,
            installationType = installationType,
            metadata = metadata,
            observer = object : IgniteResultCallback<ApplicationInstallationStatus> {
                override fun onDataReceived(
                    result: DataResult<ApplicationInstallationStatus>
                ) {
                    // Every status update from the facade is forwarded through
                    // dispatchInstallationStatus. A failed result goes to reportInstallError
                    // instead.
                    result.onSuccess {
                        dispatchInstallationStatus(
                            status = it,
                            taskId = taskId,
                            callback = callback,
                            metadata = metadata
                        )
                    }.onFailure { error ->
                        reportInstallError(
                            error = error,
                            application = application,
                            taskId = taskId,
                            callback = callback,
                            metadata = metadata
                        )
                    }
                }
            },
            broadcastActionData = broadcastData
        )
    }

    /**
     * With a null callback, every status is dropped here while the install itself carries on. Each
     * branch serialises its payload with gson. Download branches use eventType 0 and installation
     * branches use eventType 1.
     */
    private fun dispatchInstallationStatus(
        status: ApplicationInstallationStatus,
        taskId: String,
        callback: IIgniteServiceCallback?,
        metadata: Bundle
    ) {
        callback ?: return
        when (status) {
            is ApplicationInstallationStatus.Scheduled -> {
                // Scheduled is delivered only through onScheduled, with a TaskInfoV2 whose
                // installationStatus is 6.
                val partnerMetadata = getPartnerMetadata(metadata)
                val application = status.toApplication((metadata))
                callback.onScheduled(
                    gson.toJson(
                        TaskInfoV2(
                            taskId = taskId,
                            installationStatus = 6,
                            application = application,
                            partnerMetadata = partnerMetadata
                        )
                    )
                )
                debug(
                    message = "ApplicationInstallationStatus.Scheduled ${status.appPackageName}",
                    tag = "AIDL"
                )
            }

            is ApplicationInstallationStatus.DownloadStarted -> {
                // DownloadStarted sends two messages: onStart with a TaskInfoV2 whose
                // installationStatus is 1, followed by a 0% progress message.
                callback.onStart(
                    gson.toJson(
                        TaskInfoV2(
                            taskId = taskId,
                            installationStatus = 1,
                            application = status.toApplication((metadata)),
                            partnerMetadata = getPartnerMetadata(metadata)
                        )
                    )
                )
                callback.onProgress(
                    gson.toJson(
                        Data(
                            data = InstallationProgressData(
                                progress = Progress(
                                    percentage = 0.0,
                                    eventType = 0
                                ),
                                application = status.toApplication((metadata))
                            ),
                            taskId = taskId,
                            partnerMetadata = getPartnerMetadata(metadata)
                        )
                    )
                )
                debug(
                    message = "ApplicationInstallationStatus.DownloadStarted ${status.appPackageName}",
                    tag = "AIDL"
                )
            }

            is ApplicationInstallationStatus.DownloadInProgress -> {
                // The facade's integer percentage is converted to a Double, and the status and
                // message are passed through alongside it. Example: 42 becomes 42.0.
                callback.onProgress(
                    gson.toJson(
                        Data(
                            data = InstallationProgressData(
                                progress = Progress(
                                    percentage = status.percentage.toDouble(),
                                    eventType = 0,
                                    progressStatus = status.status,
                                    progressStatusMessage = status.message
                                ),
                                application = status.toApplication((metadata))
                            ),
                            taskId = taskId,
                            partnerMetadata = getPartnerMetadata(metadata)
                        )
                    )
                )
                debug(
                    message = "ApplicationInstallationStatus.DownloadInProgress ${status.appPackageName} ${status.percentage}%\$",
                    tag = "AIDL"
                )
            }

            is ApplicationInstallationStatus.DownloadEnded -> {
                // DownloadEnded reports 100% for the download phase only. The terminal onSuccess
                // comes later, from InstallationFinished.
                callback.onProgress(
                    gson.toJson(
                        Data(
                            data = InstallationProgressData(
                                progress = Progress(
                                    percentage = 100.0,
                                    eventType = 0
                                ),
                                application = status.toApplication((metadata))
                            ),
                            taskId = taskId,
                            partnerMetadata = getPartnerMetadata(metadata)
                        )
                    )
                )
                debug(
                    message = "ApplicationInstallationStatus.DownloadEnded ${status.appPackageName}",
                    tag = "AIDL"
                )
            }

            is ApplicationInstallationStatus.InstallationStarted -> {
                // For installs of the FILE operation, this is where onStart is sent. For other
                // operations, onStart comes only from the DownloadStarted branch.
                if (status.installOperation == ApplicationManagerImpl.InstallOperation.FILE) {
                    callback.onStart(
                        gson.toJson(
                            TaskInfoV2(
                                taskId = taskId,
                                installationStatus = 1,
                                application = status.toApplication((metadata)),
                                partnerMetadata = getPartnerMetadata(metadata)
                            )
                        )
                    )
                }
                callback.onProgress(
                    gson.toJson(
                        Data(
                            data = InstallationProgressData(
                                progress = Progress(
                                    percentage = 0.0,
                                    eventType = 1
                                ),
                                application = status.toApplication((metadata))
                            ),
                            taskId = taskId,
                            partnerMetadata = getPartnerMetadata(metadata)
                        )
                    )
                )
                debug(
                    message = "ApplicationInstallationStatus.InstallationStarted ${status.appPackageName}",
                    tag = "AIDL"
                )
            }

            is ApplicationInstallationStatus.InstallationFinished -> {
                // The 100% installation progress message is sent before onSuccess. onSuccess
                // carries the installed application rebuilt from the status and the metadata.
                callback.onProgress(
                    gson.toJson(
                        Data(
                            data = InstallationProgressData(
                                progress = Progress(
                                    percentage = 100.0,
                                    eventType = 1
                                ),
                                application = status.toApplication((metadata))
                            ),
                            taskId = taskId,
                            partnerMetadata = getPartnerMetadata(metadata)
                        )
                    )
                )
                callback.onSuccess(
                    gson.toJson(
                        Data(
                            data = status.toApplication((metadata)),
                            taskId = taskId,
                            partnerMetadata = getPartnerMetadata(metadata)
                        )
                    )
                )
                debug(
                    message = "ApplicationInstallationStatus.InstallationFinished ${status.appPackageName}",
                    tag = "AIDL"
                )
            }

            is ApplicationInstallationStatus.InstallationFailure -> Unit
        }
    }

    /**
     * Builds the caller's error from a failed install result. A null callback drops the error.
     */
    private fun reportInstallError(
        error: DataError,
        application: Application,
        taskId: String,
        callback: IIgniteServiceCallback?,
        metadata: Bundle
    ) {
        callback ?: return
        // The first matching branch wins, and any unlisted error type becomes code 2 with the
        // prefix "Request failed: ". Example: InsufficientStorageError("no space") gives 5 to "no
        // space". Both network error types map to 8, but with different messages.
        val (code, message) = when (error) {
            is DataError.NoActiveNetworkError -> 8 to "No Internet Connection"
            is DataError.NetworkError -> 8 to "Network error: ${error.message}"
            is DataError.DownloadAppError -> 3 to error.message
            is DataError.InstallAppError -> 4 to error.message
            is DataError.InsufficientStorageError -> 5 to error.message
            is DataError.AppAlreadyInstalledError -> 6 to error.message
            is DataError.ValidationError.WrongAppIdError -> 7 to "Wrong app id"
            is DataError.TaskOwnerError -> 12 to error.message
            is DataError.DownloadCancelledError -> 21 to error.message
            is DataError.ApksInfoError -> 20 to error.message
            is DataError.ParentalControlInstallationError -> 23 to error.message
            else -> 2 to "Request failed: ${error.message}"
        }
        // The application id and package name come from the original request, and the URI comes
        // from metadata. All three are wrapped with the taskId and the partner metadata.
        callback.onError(
            gson.toJson(
                Data(
                    InstallationError(
                        code, message,
                        application = Application(
                            application.applicationId,
                            uri = getInitialUri(metadata),
                            packageName = application.packageName
                        )
                    ),
                    taskId,
                    getPartnerMetadata(metadata)
                )
            )
        )
    }

    /**
     * The package name falls back to the metadata's value when the application has none.
     * originType becomes an empty string when there is no partner metadata.
     */
    private fun reportInstallationRequested(
        application: Application,
        callingPackageName: String?,
        metadata: Bundle
    ) {
        val event = ServiceApiReportEvent.InstallReportEvent.InstallationRequestedReportEvent(
            applicationId = application.applicationId,
            packageName = application.packageName ?: getPackageName(metadata),
            sdkVersionName = getSdkVersionName(metadata),
            callerPackageName = callingPackageName,
            originType = getPartnerMetadata(metadata).orEmpty()
        )
        igniteFacade.report(event)
    }

    /**
     * metadata may be null. In that case the package name is null unless it is passed in, and the
     * SDK version and origin are null. The debug text logs the same values that go into the event.
     */
    private fun reportInstallationFailed(
        message: String?,
        packageName: String?,
        callerPackageName: String?,
        metadata: Bundle?
    ) {
        val finalPackageName = packageName ?: metadata?.let { getPackageName(it) }
        debug(
            """
            Reporting installation failure:
            message: $message
            packageName: $finalPackageName
            sdkVersionName: ${metadata?.let { getSdkVersionName(it) }}
            callerPackageName: $callerPackageName
            partnerMetadata: ${metadata?.let { getPartnerMetadata(it) }}
        """.trimIndent()
        )
        val event = ServiceApiReportEvent.InstallReportEvent.InstallationFailedReportEvent(
            message = message,
            packageName = finalPackageName,
            sdkVersionName = metadata?.let { getSdkVersionName(it) },
            callerPackageName = callerPackageName,
            originType = metadata?.let { getPartnerMetadata(it) }
        )
        igniteFacade.report(event)
    }

    /**
     * The applicationId and package name come from the status. The URI comes from metadata, since
     * the status does not carry one.
     */
    private fun ApplicationInstallationStatus.toApplication(metadata: Bundle): Application =
        Application(applicationId, getInitialUri(metadata), appPackageName)

    private companion object {
        // A URI validation error gets its own message. Every other file error is described as a
        // failed copy.
        fun describeFileError(error: DataError): String {
            return if (error is DataError.ValidationError.WrongUriError)
                "file URI validation failed"
            else
                "copy file failed"
        }
    }
}
