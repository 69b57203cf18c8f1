/*
 * Declares every call the service endpoints make into the engine. All but two answer through an
 * IgniteResultCallback carrying a DataResult instead of returning, so an implementation can answer
 * later from another thread. authenticate answers a SessionDto, which holds a token. isAuthorised,
 * isPropertyAuthorised and getInventory each take a token string. Most task calls name their
 * installation by taskId. Only generateTaskId answers directly, and report answers nothing.
 */
package com.welsavel.ignite.bl

import android.os.Bundle
import com.welsavel.ignite.bl.common.ApplicationDetailsType
import com.welsavel.ignite.bl.common.ApplicationInstallationType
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
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.dl.entities.PolicyDecisionResponse

/**
 * What the service endpoints ask of the engine. Every call answers through its callback, once,
 * except install, which sends every status of the installation. Parameter names are the ones the
 * endpoints pass as named arguments.
 */
interface IIgniteFacade {
    /**
     * sourcePackage is nullable, so an implementation must handle a caller whose package is
     * unknown.
     */
    fun authenticate(
        sourcePackage: String?,
        clientId: String,
        clientSecret: String,
        request: Bundle,
        callback: IgniteResultCallback<in SessionDto>,
    )

    /**
     * Only a Single installation type fits here, so Multiple cannot be passed. When
     * broadcastActionData is given, it names the partner package and receiver action for status
     * broadcasts.
     */
    fun install(
        applicationIdentifier: String,
        installationType: ApplicationInstallationType.Single,
        metadata: Bundle,
        observer: IgniteResultCallback<in ApplicationInstallationStatus>,
        broadcastActionData: BroadcastActionData?,
    )

    /**
     * Answers the session itself on success, where isPropertyAuthorised answers a policy decision
     * for the same inputs.
     */
    fun isAuthorised(
        sourcePackage: String?,
        token: String,
        action: IgniteServiceApiAction,
        request: Bundle,
        callback: IgniteResultCallback<in SessionDto>,
    )

    fun isPropertyAuthorised(
        sourcePackage: String?,
        token: String,
        action: IgniteServiceApiAction,
        request: Bundle,
        callback: IgniteResultCallback<in PolicyDecisionResponse>,
    )

    fun getExternalFileData(uri: String, callback: IgniteResultCallback<in FileData>)

    fun getTaskInfo(taskId: String, callback: IgniteResultCallback<in TaskInfoDto>)

    /**
     * Finds the task from the installation type instead of from an id.
     */
    fun getTaskInfo(type: ApplicationInstallationType.Single, callback: IgniteResultCallback<in TaskInfoDto>)

    /**
     * Answers Unit, so only success or failure carries meaning.
     */
    fun checkTaskOwner(taskId: String, caller: String?, callback: IgniteResultCallback<in Unit>)

    fun cancel(caller: String?, taskId: String, metadata: Bundle, callback: IgniteResultCallback<in Unit>)

    fun getApplications(taskId: String, callback: IgniteResultCallback<in List<ApplicationDetails>>)

    fun getApplicationsSummaries(
        taskId: String,
        metadata: Bundle,
        callback: IgniteResultCallback<in List<ApplicationSummary>>,
    )

    /**
     * The type picks whether the application is looked up by id or by package name.
     */
    fun getAppDetails(taskId: String, type: ApplicationDetailsType, callback: IgniteResultCallback<in ApplicationSummary>)

    fun getInventory(
        taskId: String,
        packageName: String?,
        token: String,
        callback: IgniteResultCallback<in List<InventoryPackageData>>,
    )

    /**
     * Answers synchronously, wrapped in DataResult so that generating an id can fail.
     */
    fun generateTaskId(): DataResult<String>

    /**
     * Has no callback, so the caller learns nothing of the outcome.
     */
    fun report(serviceApiReportEvent: ServiceApiReportEvent)
}
