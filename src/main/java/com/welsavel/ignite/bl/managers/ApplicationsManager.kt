/*
 * Turns facade arguments into use-case Params and hands each call to one use case. The manager
 * keeps no state of its own. install picks between two flows by a metadata flag. getAppDetails
 * turns a successful but empty answer into a failure. Validator holds the static checks. Each
 * check returns the DataError to report, or null when the input is acceptable, so callers test the
 * result for null.
 */
package com.welsavel.ignite.bl.managers

import android.net.Uri
import android.os.Bundle
import com.welsavel.ignite.bl.common.ApplicationDetailsType
import com.welsavel.ignite.bl.common.ApplicationInstallationType
import com.welsavel.ignite.bl.models.application.ApplicationDetails
import com.welsavel.ignite.bl.models.application.ApplicationInstallationStatus
import com.welsavel.ignite.bl.models.application.ApplicationSummary
import com.welsavel.ignite.bl.models.informing.InstallationBroadcast
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.bl.usecases.GetAppDetailsUseCase
import com.welsavel.ignite.bl.usecases.GetApplicationsSummariesUseCase
import com.welsavel.ignite.bl.usecases.GetApplicationsUseCase
import com.welsavel.ignite.bl.usecases.GetInventoryUseCase
import com.welsavel.ignite.bl.usecases.InstallApplicationUseCase
import com.welsavel.ignite.bl.usecases.ReconnectToInstallationApplicationUseCase
import com.welsavel.ignite.bl.usecases.SendAppInstallationBroadcastUseCase
import com.welsavel.ignite.bl.usecases.SendReportEventUseCase
import com.welsavel.ignite.cl.ServiceMetadataKeys
import com.welsavel.ignite.cl.aidl.models.InventoryPackageData
import com.welsavel.ignite.common.V2Enums
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.base.DataResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * The application side of the facade: lists, details, inventory, installations, their
 * broadcasts, and the service analytics.
 */
class ApplicationsManager @Inject constructor(
    private val getApplicationsUseCase: GetApplicationsUseCase,
    private val getApplicationsSummariesUseCase: GetApplicationsSummariesUseCase,
    private val getAppDetailsUseCase: GetAppDetailsUseCase,
    private val sendAppInstallationBroadcastUseCase: SendAppInstallationBroadcastUseCase,
    private val sendReportEventUseCase: SendReportEventUseCase,
    private val installApplicationUseCase: InstallApplicationUseCase,
    private val reconnectToInstallationApplicationUseCase: ReconnectToInstallationApplicationUseCase,
    private val getInventoryUseCase: GetInventoryUseCase,
) {

    object Validator {
        /**
         * Needs at least two dot-separated segments, each starting with a letter followed by
         * letters, digits or underscores. For example, "com.example" matches. "example" fails
         * because it has one segment, "com.1app" fails because a segment starts with a digit, and
         * "com.my-app" fails because of the hyphen.
         */
        private val packageNamePattern = Regex("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+$")

        /**
         * Zero and negative ids are rejected along with null. For example, 0 gives WrongAppIdError
         * and 17 gives null.
         */
        fun isApplicationIdValid(applicationId: Int?): DataError? =
            if (applicationId == null || applicationId <= 0) DataError.ValidationError.WrongAppIdError else null

        /**
         * A null name fails in the same way as a malformed one, with WrongPackageNameError.
         */
        fun isPackageNameValid(packageName: String?): DataError? =
            if (packageName == null || !packageNamePattern.matches(packageName)) DataError.ValidationError.WrongPackageNameError else null

        /**
         * Only content URIs with an authority can be read from another app.
         */
        fun isUriValid(uriString: String): DataError? {
            // Uri.parse does not reject malformed input, so a bad string shows up as a null or
            // different scheme. That case fails the comparison below.
            val uri = Uri.parse(uriString)
            return if (uri.scheme != SCHEME_CONTENT || uri.authority.isNullOrEmpty()) DataError.ValidationError.WrongUriError else null
        }

        private const val SCHEME_CONTENT = "content"
    }

    /**
     * The owner and the session token come from the request's metadata; "reconnection" says the
     * caller resumes its own existing task.
     */
    fun install(
        taskId: String,
        applicationInstallationType: ApplicationInstallationType.Single,
        metadata: Bundle,
    ): Flow<DataResult<ApplicationInstallationStatus>> {
        // A missing owner or token becomes an empty string, so the use cases always receive
        // non-null values.
        val params = InstallApplicationUseCase.Params(
            taskId = taskId,
            installationType = applicationInstallationType,
            owner = metadata.getString(ServiceMetadataKeys.CALLING_PACKAGE_NAME).orEmpty(),
            token = metadata.getString(ServiceMetadataKeys.TOKEN).orEmpty()
        )
        // getBoolean answers false when the key is absent, so a request without the flag starts a
        // new installation.
        return if (metadata.getBoolean(ServiceMetadataKeys.RECONNECTION)) {
            reconnectToInstallationApplicationUseCase(params)
        } else {
            installApplicationUseCase(params)
        }
    }

    suspend fun getApplications(deviceState: String): DataResult<List<ApplicationDetails>> =
        getApplicationsUseCase(GetApplicationsUseCase.Params(deviceState))

    /**
     * The test modes of the client SDK: "mockError" answers a failure, "mockEmptyList" an empty list.
     */
    suspend fun getApplicationsSummaries(propertyList: String, metadata: Bundle): DataResult<List<ApplicationSummary>> {
        // The error flag is checked first, so with both flags set the answer is MOCK_ERROR.
        val mockType = when {
            metadata.getBoolean(GetApplicationsSummariesUseCase.METADATA_MOCK_ERROR) -> GetApplicationsSummariesUseCase.MockType.MOCK_ERROR
            metadata.getBoolean(GetApplicationsSummariesUseCase.METADATA_MOCK_EMPTY_LIST) -> GetApplicationsSummariesUseCase.MockType.EMPTY_LIST
            else -> GetApplicationsSummariesUseCase.MockType.DEFAULT
        }
        return getApplicationsSummariesUseCase(GetApplicationsSummariesUseCase.Params(propertyList, mockType))
    }

    /**
     * An application the catalog does not have is ThereIsNoDetailsOfApplication.
     */
    suspend fun getAppDetails(listType: String, applicationType: ApplicationDetailsType): DataResult<ApplicationSummary> =
        when (val result = getAppDetailsUseCase(GetAppDetailsUseCase.Params(listType, applicationType))) {
            is DataResult.Success -> result.data?.let { DataResult.Success(it) }
                ?: DataResult.Failure(DataError.ThereIsNoDetailsOfApplication)
            is DataResult.Failure -> result
        }

    /**
     * packageName and callerId are passed through unchanged and in this order.
     */
    suspend fun getInventory(packageName: String, callerId: String): DataResult<List<InventoryPackageData>> =
        getInventoryUseCase(GetInventoryUseCase.Params(packageName, callerId))

    /**
     * Suspends until the use case has finished with the event.
     */
    suspend fun report(serviceApiReportEvent: ServiceApiReportEvent) {
        sendReportEventUseCase(serviceApiReportEvent)
    }

    /**
     * sdkCallerId becomes the broadcast's callerPackageName, the package the intent is limited to.
     * progress may be null for statuses that have none.
     */
    fun sendAppInstallationBroadcast(
        taskId: String,
        applicationId: Int?,
        packageName: String?,
        status: V2Enums.Broadcast.Status,
        progress: Double?,
        sdkCallerId: String,
        receiver: String,
    ) {
        sendAppInstallationBroadcastUseCase(
            InstallationBroadcast(taskId, applicationId, packageName, status, progress, sdkCallerId, receiver)
        )
    }
}
