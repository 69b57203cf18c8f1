/*
 * Serves three application-related service calls: details for one application described by a
 * filter, the list of application summaries, and the inventory of packages. Each call first
 * resolves the caller from the package manager and its metadata. It then asks
 * AuthorizationIgniteApiEndpoints to authorise a specific action. Only inside that approval does
 * it create a task id, send the scheduled and started updates, and hand the task to IIgniteFacade.
 * The facade answers through an IgniteResultCallback, and the answer is serialised with Gson into
 * a Data payload carrying the caller's partner metadata, then sent as success or error.
 */
package com.welsavel.ignite.cl.endpoint

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.bl.IgniteResultCallback
import com.welsavel.ignite.bl.IIgniteFacade
import com.welsavel.ignite.bl.common.ApplicationDetailsType
import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.application.ApplicationSummary
import com.welsavel.ignite.cl.IgniteServiceApiAction
import com.welsavel.ignite.cl.IgniteServiceSafeCallback
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback
import com.welsavel.ignite.cl.aidl.models.Application
import com.welsavel.ignite.cl.aidl.models.ApplicationListData
import com.welsavel.ignite.cl.aidl.models.ApplicationPackage
import com.welsavel.ignite.cl.aidl.models.ApplicationPackageListData
import com.welsavel.ignite.cl.aidl.models.ApplicationSummaryData
import com.welsavel.ignite.cl.aidl.models.Data
import com.welsavel.ignite.cl.aidl.models.TaskInfoV2
import com.welsavel.ignite.cl.aidl.models.error.Error
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.base.DataResult
import com.welsavel.ignite.common.extensions.debug
import com.google.gson.JsonObject
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

internal class ApplicationsIgniteApiEndpoints
    /**
     * Hilt injects the facade and error mapper for the base class. The application context is used
     * only to reach the package manager when identifying callers, and the authorization endpoints
     * gate each public call below.
     */
    @Inject
    constructor(
        igniteFacade: IIgniteFacade,
        errorMapper: EndpointsErrorMapper,
        @param:ApplicationContext private val context: Context,
        private val authorizationApiEndpoints: AuthorizationIgniteApiEndpoints,
    ) : BaseIgniteApiTaskEndpoint(igniteFacade, errorMapper) {
        /**
         * Report error
         *
         * @param taskId Task id to report error for
         * @param appError App error to report to callback
         * @param data Input metadata
         * @param callback Callback
         */
        private fun reportError(
            taskId: String,
            appError: DataError,
            data: Bundle,
            callback: IgniteServiceSafeCallback?,
        ) {
            // 8 for network errors, 2 for any other failure
            val (code, message) =
                if (appError is DataError.NetworkError) {
                    // Example: a NetworkError whose message is "timeout" yields code 8 with the
                    // text "Network error: timeout"; any other DataError subtype takes the next
                    // branch with code 2.
                    8 to "Network error: ${appError.message}"
                } else {
                    2 to "Request failed: ${appError.message}"
                }
            // The error payload carries the task id, so the caller can match it with the
            // onScheduled and onStart updates sent earlier for the same task; with a null callback
            // nothing is reported.
            callback?.onError(
                gson.toJson(Data(Error(code, message), taskId, data.getPartnerMetadata())),
            )
        }

        // Wraps the list in ApplicationListData and reports it as success; unlike the error path,
        // the Data payload gets no task id, only the partner metadata.
        internal fun reportApplications(
            apps: List<Application>,
            data: Bundle,
            callback: IgniteServiceSafeCallback?,
        ) {
            callback?.onSuccess(
                gson.toJson(Data(ApplicationListData(apps), partnerMetadata = data.getPartnerMetadata())),
            )
        }

        fun getApplicationDetails(
            filter: String?,
            metadata: Bundle,
            action: Bundle,
            callback: IIgniteServiceCallback?,
        ) = execute {
            debug("getApplicationDetails($filter, $metadata, $action, $callback)", "AIDL")

            // The destructured triple gives the caller's package name and name for the
            // authorization check, plus the callback wrapper that every later report in this
            // method goes through.
            val (callerPackageName, safeCallback, callerName) = getCallerInfo(context.packageManager, callback, metadata)
            val app =
                try {
                    // The filter must be a JSON object whose "data" member describes the
                    // Application; for a null filter Gson returns null, so the get call throws and
                    // lands in the catch below.
                    val filterJO = gson.fromJson(filter, JsonObject::class.java)
                    gson.fromJson(filterJO.get("data"), Application::class.java)
                } catch (exc: Exception) {
                    // Any parse failure is reported with code 0 and the raw filter text, without a
                    // task id since none exists yet, and the call ends before authorization is
                    // attempted.
                    val errorMessage = "Wrong json format $filter"
                    safeCallback?.onError(
                        gson.toJson(Data(Error(0, errorMessage), partnerMetadata = metadata.getPartnerMetadata())),
                    )
                    return@execute
                }

            // The check is made against an Install action derived from the parsed application, not
            // a dedicated read action.
            authorizationApiEndpoints.isAuthorised(
                callerPackageName,
                callerName,
                IgniteServiceApiAction.Install(ApplicationInstallationType.createFrom(app)),
                safeCallback,
                metadata,
            ) {
                // When no task id is produced, the lambda stops here, before any status update or
                // facade call; generateTaskId receives the callback, so any report of that case is
                // left to it.
                val taskId = generateTaskId(safeCallback) ?: return@isAuthorised
                // Code 6 goes with onScheduled and code 1 with onStart, and both are sent in this
                // order before the facade is called, so they precede any result.
                safeCallback?.onScheduled(
                    gson.toJson(TaskInfoV2(taskId, 6, partnerMetadata = metadata.getPartnerMetadata())),
                )
                safeCallback?.onStart(
                    gson.toJson(TaskInfoV2(taskId, 1, partnerMetadata = metadata.getPartnerMetadata())),
                )

                igniteFacade.getAppDetails(
                    taskId,
                    ApplicationDetailsType.createFrom(app),
                    object : IgniteResultCallback<Any?> {
                        override fun onDataReceived(result: DataResult<Any?>) {
                            when (result) {
                                is DataResult.Success -> {
                                    // The success payload is taken to be an ApplicationSummary;
                                    // this local shadows the parsed request app, and like
                                    // getApplications' list report the Data carries no task id.
                                    val app = result.data as ApplicationSummary
                                    safeCallback?.onSuccess(
                                        gson.toJson(Data(ApplicationSummaryData(app), partnerMetadata = metadata.getPartnerMetadata())),
                                    )
                                }
                                else -> {
                                    // Every non-success result maps to code 2 with a fixed
                                    // message; the failure's own message and the network
                                    // distinction made by reportError are not used here.
                                    safeCallback?.onError(
                                        gson.toJson(
                                            Data(
                                                Error(2, "Request failed"),
                                                taskId,
                                                metadata.getPartnerMetadata(),
                                            ),
                                        ),
                                    )
                                }
                            }
                        }
                    },
                )
            }
        }

        fun getApplications(
            metadata: Bundle,
            action: Bundle,
            callback: IIgniteServiceCallback?,
        ) = execute {
            debug("getApplications($metadata, $action, $callback)", "AIDL")
            val (callerPackageName, safeCallback, callerName) = getCallerInfo(context.packageManager, callback, metadata)
            authorizationApiEndpoints.isAuthorised(
                callerPackageName,
                callerName,
                IgniteServiceApiAction.GetApplications,
                safeCallback,
                metadata,
            ) {
                val taskId = generateTaskId(safeCallback) ?: return@isAuthorised
                safeCallback?.onScheduled(
                    gson.toJson(TaskInfoV2(taskId, 6, partnerMetadata = metadata.getPartnerMetadata())),
                )
                safeCallback?.onStart(
                    gson.toJson(TaskInfoV2(taskId, 1, partnerMetadata = metadata.getPartnerMetadata())),
                )

                // The whole metadata bundle is passed on to the facade, whereas getInventory
                // passes the caller's package name and name instead.
                igniteFacade.getApplicationsSummaries(
                    taskId,
                    metadata,
                    object : IgniteResultCallback<Any?> {
                        override fun onDataReceived(result: DataResult<Any?>) {
                            result
                                .onSuccess {
                                    // Success data is cast unchecked to List<Application>;
                                    // failures go to reportError, which picks code 8 or 2.
                                    reportApplications(it as List<Application>, metadata, safeCallback)
                                }.onFailure {
                                    reportError(taskId, it, metadata, safeCallback)
                                }
                        }
                    },
                )
            }
        }

        /**
         * Get inventory endpoint
         * @param metadata Input metadata
         * @param action Action flags
         * @param callback [IIgniteServiceCallback]
         */
        fun getInventory(
            metadata: Bundle,
            action: Bundle,
            callback: IIgniteServiceCallback?,
        ) {
            // Unlike the two methods above, this body is not wrapped in execute; the same
            // authorise, schedule, start and facade sequence runs directly when the method is
            // invoked.
            debug("getInventory($metadata, $action, $callback)", "AIDL")
            val (callerPackageName, safeCallback, callerName) = getCallerInfo(context.packageManager, callback, metadata)
            authorizationApiEndpoints.isAuthorised(
                callerPackageName,
                callerName,
                IgniteServiceApiAction.GetInventory,
                safeCallback,
                metadata,
            ) {
                val taskId = generateTaskId(safeCallback) ?: return@isAuthorised
                safeCallback?.onScheduled(
                    gson.toJson(
                        TaskInfoV2(taskId, 6, partnerMetadata = metadata.getPartnerMetadata()),
                    ),
                )
                safeCallback?.onStart(
                    gson.toJson(
                        TaskInfoV2(taskId, 1, partnerMetadata = metadata.getPartnerMetadata()),
                    ),
                )

                igniteFacade.getInventory(
                    taskId,
                    callerPackageName,
                    callerName,
                    object : IgniteResultCallback<Any?> {
                        override fun onDataReceived(result: DataResult<Any?>) {
                            result
                                .onSuccess {
                                    // Unlike the other success reports, this payload includes the
                                    // task id alongside the ApplicationPackage list.
                                    safeCallback?.onSuccess(
                                        gson.toJson(
                                            Data(
                                                ApplicationPackageListData(it as List<ApplicationPackage>),
                                                taskId,
                                                metadata.getPartnerMetadata(),
                                            ),
                                        ),
                                    )
                                }.onFailure {
                                    // Failures are first translated by the inventory-specific
                                    // mapper and then reported through the base class's passError
                                    // with the task id, rather than through reportError.
                                    passError(errorMapper.mapInventoryError(it), safeCallback, metadata, taskId)
                                }
                        }
                    },
                )
            }
        }
    }
