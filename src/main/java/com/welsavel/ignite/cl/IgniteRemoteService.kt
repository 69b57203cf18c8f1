/*
 * Turns incoming IIgniteService binder calls into endpoint calls, mostly replacing null arguments
 * with empty strings or empty Bundles before handing them on. All eight endpoints are lateinit
 * fields set by injection, and the single binder object reads them at call time.
 */
package com.welsavel.ignite.cl

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.cl.endpoint.ActionsIgniteApiEndpoint
import com.welsavel.ignite.cl.endpoint.ApplicationsIgniteApiEndpoints
import com.welsavel.ignite.cl.endpoint.AuthorizationIgniteApiEndpoints
import com.welsavel.ignite.cl.endpoint.InstallationIgniteApiEndpoint
import com.welsavel.ignite.cl.endpoint.LogIgniteApiEndpoint
import com.welsavel.ignite.cl.endpoint.PropertyIgniteApiEndpoint
import com.welsavel.ignite.cl.endpoint.TaskIgniteApiEndpoints
import com.welsavel.ignite.cl.endpoint.VersionIgniteApiEndpoint
import com.welsavel.ignite.common.extensions.debug
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The bound service partner apps talk to. Each AIDL method hands its arguments to one endpoint;
 * the endpoint answers through the caller's IIgniteServiceCallback. The endpoints are injected
 * in onCreate (Hilt_IgniteRemoteService), before the first bind returns the binder.
 */
@AndroidEntryPoint
class IgniteRemoteService : Hilt_IgniteRemoteService() {
    @Inject
    lateinit var authorizationApiEndpoints: AuthorizationIgniteApiEndpoints

    @Inject
    lateinit var logApiEndpoint: LogIgniteApiEndpoint

    @Inject
    lateinit var versionApiEndpoint: VersionIgniteApiEndpoint

    @Inject
    lateinit var installationApiEndpoint: InstallationIgniteApiEndpoint

    @Inject
    lateinit var propertiesApiEndpoint: PropertyIgniteApiEndpoint

    @Inject
    internal lateinit var applicationsApiEndpoint: ApplicationsIgniteApiEndpoints

    @Inject
    lateinit var taskApiEndpoints: TaskIgniteApiEndpoints

    @Inject
    lateinit var actionsEndpoint: ActionsIgniteApiEndpoint

    /**
     * One binder instance serves every client. Its methods run on binder threads, and each one
     * only forwards to an endpoint.
     */
    private val binder = object : IIgniteService.Stub() {
        // version is the only method that returns a value directly instead of through a callback.
        override fun version(): String = versionApiEndpoint()

        override fun authenticate(clientId: String?, clientSecret: String?, metadata: Bundle?, callback: IIgniteServiceCallback?) {
            // Null credentials become empty strings and null metadata becomes an empty Bundle; the
            // callback is passed on as is and may be null.
            authorizationApiEndpoints.authenticate(clientId.orEmpty(), clientSecret.orEmpty(), metadata ?: Bundle(), callback)
        }

        override fun install(data: String?, metadata: Bundle?, action: Bundle?, callback: IIgniteServiceCallback?) {
            // data stays nullable here, unlike taskId in getTaskInfo, so the installation endpoint
            // decides what a missing value means.
            installationApiEndpoint(data, metadata ?: Bundle(), action ?: Bundle(), callback)
        }

        override fun getApplications(metadata: Bundle?, action: Bundle?, callback: IIgniteServiceCallback?) {
            applicationsApiEndpoint.getApplications(metadata ?: Bundle(), action ?: Bundle(), callback)
        }

        override fun getApplicationDetails(filter: String?, metadata: Bundle?, action: Bundle?, callback: IIgniteServiceCallback?) {
            applicationsApiEndpoint.getApplicationDetails(filter, metadata ?: Bundle(), action ?: Bundle(), callback)
        }

        override fun getInventory(metadata: Bundle?, action: Bundle?, callback: IIgniteServiceCallback?) {
            applicationsApiEndpoint.getInventory(metadata ?: Bundle(), action ?: Bundle(), callback)
        }

        override fun getTaskInfo(taskId: String?, metadata: Bundle?, callback: IIgniteServiceCallback?) {
            // A null taskId becomes an empty string, while cancel below passes its taskId through
            // still nullable.
            taskApiEndpoints.getTaskInfo(taskId.orEmpty(), metadata ?: Bundle(), callback)
        }

        override fun cancel(taskId: String?, metadata: Bundle?, callback: IIgniteServiceCallback?) {
            taskApiEndpoints.cancel(taskId, metadata ?: Bundle(), callback)
        }

        override fun getProperty(data: String?, metadata: Bundle?, action: Bundle?, callback: IIgniteServiceCallback?) {
            propertiesApiEndpoint(data, metadata ?: Bundle(), action ?: Bundle(), callback)
        }

        override fun launch(data: String?, metadata: Bundle?, callback: IIgniteServiceCallback?) {
            // Like log below, launch forwards metadata as given, possibly null, instead of
            // defaulting it to an empty Bundle.
            actionsEndpoint.launch(data, metadata, callback)
        }

        override fun log(message: String?, metadata: Bundle?) {
            // log takes no callback, so the partner gets no answer or error back.
            logApiEndpoint(message, metadata)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        // Every bind gets the same binder whatever the intent action; the action is only logged.
        debug("onBind(${intent?.action})", "AIDL")
        return binder
    }
}
