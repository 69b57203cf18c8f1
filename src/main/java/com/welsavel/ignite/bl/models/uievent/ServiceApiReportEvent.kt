/*
 * Three sealed families of events. The base carries partnerMetadata, which only install events
 * fill; the others pass null. Constructors take raw nullable values, and each family normalises
 * them in its own properties.
 */
package com.welsavel.ignite.bl.models.uievent

/**
 * Service-API analytics events (sent by ReportAgentImpl as UEvents). Each family keeps the names
 * its senders build it with and exposes the names the report reads: the caller package becomes
 * callingPackageName and the SDK version sdkVersion (empty when unknown); the partner metadata of
 * install events arrives as originType.
 */
sealed class ServiceApiReportEvent(val partnerMetadata: String?) {

    sealed class SDKReportEvent(packageName: String?, sdkVersionName: String?) : ServiceApiReportEvent(null) {
        /**
         * A null package name becomes "" here, and likewise a null version below.
         */
        val callingPackageName: String = packageName.orEmpty()
        val sdkVersion: String = sdkVersionName.orEmpty()

        class ConnectedEvent(packageName: String?, sdkVersionName: String?) : SDKReportEvent(packageName, sdkVersionName)

        class IgniteVersionVerifiedEvent(packageName: String?, sdkVersionName: String?) :
            SDKReportEvent(packageName, sdkVersionName)

        class AuthenticatedEvent(packageName: String?, sdkVersionName: String?) : SDKReportEvent(packageName, sdkVersionName)

        class DisconnectedEvent(packageName: String?, sdkVersionName: String?) : SDKReportEvent(packageName, sdkVersionName)

        class AppUpdateJobScheduleEvent(packageName: String?, sdkVersionName: String?) :
            SDKReportEvent(packageName, sdkVersionName)

        class AppUpdateJobCancelledEvent(packageName: String?, sdkVersionName: String?) :
            SDKReportEvent(packageName, sdkVersionName)

        class AppUpdateJobTriggeredEvent(packageName: String?, sdkVersionName: String?) :
            SDKReportEvent(packageName, sdkVersionName)

        /**
         * reason is required and non-null, unlike the package and the version.
         */
        class AuthenticationFailedEvent(val reason: String, packageName: String?, sdkVersionName: String?) :
            SDKReportEvent(packageName, sdkVersionName)

        class ConnectionFailedEvent(val reason: String, packageName: String?, sdkVersionName: String?) :
            SDKReportEvent(packageName, sdkVersionName)

        /**
         * The caller package is non-null here, yet it still goes through the same normalisation.
         */
        class TokenExpiredEvent(callerPackageName: String, sdkVersion: String?) : SDKReportEvent(callerPackageName, sdkVersion)
    }

    /**
     * The target package fields are completed by SendReportEventUseCase: the package of the
     * requested application id, and whether (and in which version) it is installed already.
     */
    sealed class InstallReportEvent(
        callerPackageName: String?,
        packageName: String?,
        sdkVersionName: String?,
        originType: String?,
    ) : ServiceApiReportEvent(originType) {
        val callingPackageName: String = callerPackageName.orEmpty()
        val sdkVersion: String = sdkVersionName.orEmpty()
        /**
         * Starts as the package name given, or "" when that is null. It is a var so it can be
         * replaced later.
         */
        var targetPackageName: String = packageName.orEmpty()
        /**
         * Stays false, and the two version fields stay null, until something sets them.
         */
        var isTargetPackageNameExisted: Boolean = false
        var existedTargetPackageNameVersionCode: String? = null
        var existedTargetPackageNameVersionName: String? = null

        /**
         * Abstract so that each subclass decides whether it has an id.
         */
        abstract val applicationId: Int?

        class InstallationRequestedReportEvent(
            override val applicationId: Int?,
            packageName: String?,
            sdkVersionName: String?,
            callerPackageName: String?,
            originType: String,
        ) : InstallReportEvent(callerPackageName, packageName, sdkVersionName, originType)

        /**
         * originType is nullable here, while the requested event requires a non-null one.
         */
        class InstallationFailedReportEvent(
            message: String?,
            packageName: String?,
            sdkVersionName: String?,
            callerPackageName: String?,
            originType: String?,
        ) : InstallReportEvent(callerPackageName, packageName, sdkVersionName, originType) {
            // Fixed to null, so failure events carry only the package name they were given.
            override val applicationId: Int? = null
            // A null message becomes "".
            val failure: String = message.orEmpty()
        }
    }

    /**
     * The caller package is non-null in this family, so it is stored without orEmpty.
     */
    sealed class PropertyReportEvent(
        callerPackageName: String,
        sdkVersionName: String?,
        val propertyName: String,
    ) : ServiceApiReportEvent(null) {
        val callingPackageName: String = callerPackageName
        val sdkVersion: String = sdkVersionName.orEmpty()

        class PropertyRequestedEvent(callerPackageName: String, sdkVersionName: String?, propertyName: String) :
            PropertyReportEvent(callerPackageName, sdkVersionName, propertyName)

        class PropertyReturnedEvent(callerPackageName: String, sdkVersionName: String?, propertyName: String) :
            PropertyReportEvent(callerPackageName, sdkVersionName, propertyName)

        /**
         * message is required and stored unchanged as failure; the not-allowed event does the
         * same.
         */
        class PropertyFailedEvent(callerPackageName: String, sdkVersionName: String?, propertyName: String, message: String) :
            PropertyReportEvent(callerPackageName, sdkVersionName, propertyName) {
            val failure: String = message
        }

        class PropertyNotAllowedEvent(callerPackageName: String, sdkVersionName: String?, propertyName: String, message: String) :
            PropertyReportEvent(callerPackageName, sdkVersionName, propertyName) {
            val failure: String = message
        }
    }
}
