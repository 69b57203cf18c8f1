/*
 * Builds an event in two stages: the base constructor takes the code, the name and the flow values
 * from the attributes and makes a private metadata copy, then each subclass's init block edits
 * that copy. Base initialisers run first, so a subclass put replaces a caller-supplied key of the
 * same name, while TaskUEvent's putIfAbsent keeps the caller's value. ServiceApiUEvent passes no
 * attributes, so its flow values stay null, and events built without attributes may set sessionId,
 * triggerSource or deviceState later through the protected setters. The companion holds the
 * metadata keys and the two copying helpers.
 */
package com.welsavel.ignite.reporting

import com.welsavel.ignite.archer.model.arrow.UEventArrow
import com.welsavel.ignite.attribution.exceptions.AttributionException
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.task.TaskInfo

/**
 * One UEvent: a numeric code and a name the backend knows it by, the flow values of the attributes
 * it was reported for, and its own metadata. Everything is copied when the event is built, so later
 * changes to the attributes or to the caller's map do not reach the report.
 *
 * Subclasses outside this file (the UI's MedusaReportingEvent events) extend this class or
 * [ServiceApiSimpleUEvent] with their own codes. The engine's events are nested below; their codes:
 * attribution 1250-1258, impressions 1300-1301, config 1400-1401, installation 1600, UI flows
 * 1700-1703, legacy GetApps debug 1900-1907, service API 2000-2015.
 */
abstract class ReportingEvent @JvmOverloads constructor(
    val eventCode: Int,
    val eventName: String,
    attributes: Attributes? = null,
    metadata: Map<String, *>? = null,
) {
    /**
     * Taken the moment the object is built, in milliseconds since the epoch.
     */
    val timestamp: Long = System.currentTimeMillis()

    /**
     * Each flow value is read once from the attributes here; with null attributes all four start
     * as null.
     */
    var sessionId: String? = attributes?.sessionId
        protected set
    var processId: String? = attributes?.processId
        protected set
    var triggerSource: String? = attributes?.triggerSource
        protected set
    var deviceState: String? = attributes?.deviceState
        protected set

    /**
     * Mutable so that subclass init blocks can add their own keys after the base constructor.
     */
    val metadata: MutableMap<String, Any?> = copyOf(metadata)

    /**
     * An AttributionReclickUEvent for task 7 with no caller metadata prints
     * "AttributionReclickUEvent(1252 AttributionReclick {taskId=7})", when the task has no package
     * name attribute.
     */
    override fun toString(): String = "${javaClass.simpleName}($eventCode $eventName $metadata)"

    /**
     * A simple UEvent: code, name and metadata, open for the events the UI builds on it.
     */
    open class ServiceApiSimpleUEvent @JvmOverloads constructor(
        eventCode: Int,
        eventName: String,
        attributes: Attributes? = null,
        metadata: Map<String, *>? = null,
    ) : ReportingEvent(eventCode, eventName, attributes, metadata)

    /**
     * An event of the partner-app service API; the caller's package is added to its metadata.
     */
    abstract class ServiceApiUEvent(
        eventCode: Int,
        eventName: String,
        callingPackageName: String,
        metadata: Map<String, *>?,
    ) : ServiceApiSimpleUEvent(eventCode, eventName, null, metadata) {
        init {
            // A plain put, so it replaces a callingPackageName already in the caller's metadata.
            this.metadata[KEY_CALLING_PACKAGE_NAME] = callingPackageName
        }
    }

    /**
     * An event about a task: the flow values come from the task's attributes and the metadata
     * names the task.
     */
    abstract class TaskUEvent(
        eventCode: Int,
        eventName: String,
        taskInfo: TaskInfo,
        metadata: Map<String, *>?,
    ) : ReportingEvent(eventCode, eventName, taskInfo.attributes, metadata) {
        init {
            // putIfAbsent keeps a caller's value: metadata {taskId=5} on task 9 still reports 5.
            this.metadata.putIfAbsent(KEY_TASK_ID, taskInfo.id)
            // The package name is added only when the task has that attribute and the caller gave
            // none.
            taskInfo.getString(UEventArrow.KEY_TASK_PACKAGE_NAME, null)?.let {
                this.metadata.putIfAbsent(KEY_PACKAGE_NAME, it)
            }
        }
    }

    //======== Attribution ========//

    class AttributionCompletedValidReferrerUEvent(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        TaskUEvent(1250, "ReferralCompletedValidReferral", taskInfo, metadata)

    class AttributionExceptionUEvent(taskInfo: TaskInfo, exception: AttributionException, metadata: Map<String, *>?) :
        TaskUEvent(1251, "AttributionException", taskInfo, metadata) {
        init {
            // Plain puts, so these five keys replace any of the same name from the caller; a null
            // exception message is stored as a null value.
            this.metadata["attributionExceptionCode"] = exception.eventCode
            this.metadata["attributionException"] = exception.javaClass.simpleName
            this.metadata["attributionExceptionMessage"] = exception.message
            this.metadata["shouldRetry"] = exception.isShouldRetry
            this.metadata["shouldReclick"] = exception.shouldReclick()
        }
    }

    /**
     * This event and the other plain attribution events carry only the caller's metadata plus
     * taskId and, if present, packageName.
     */
    class AttributionReclickUEvent(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        TaskUEvent(1252, "AttributionReclick", taskInfo, metadata)

    class AttributionRedirectReclickUEvent(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        TaskUEvent(1253, "AttributionRedirectUrlReclick", taskInfo, metadata)

    class AttributionMMPClickUrlFiredUEvent(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        TaskUEvent(1254, "AttributionMMPClickUrlFired", taskInfo, metadata)

    class AttributionCompleteWithContentProviderUEvent(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        TaskUEvent(1255, "AttributionCompletedWithContentProvider", taskInfo, metadata)

    class AttributionFailedWritingToContentProviderUEvent(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        TaskUEvent(1256, "AttributionFailedToWriteToContentProvider", taskInfo, metadata)

    class AttributionFailedMissingContentProviderUEvent(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        TaskUEvent(1257, "AttributionFailedMissingContentProvider", taskInfo, metadata)

    class AppsflyerAttributionServiceDown(taskInfo: TaskInfo, metadata: Map<String, *>?) :
        TaskUEvent(1258, "AppsflyerAttributionServiceDown", taskInfo, metadata)

    //======== Impressions ========//

    class ImpressionBundleSentSuccessfullyEvent(sessionId: String?, triggerSource: String?) :
        ReportingEvent(1300, "ImpressionBundleSentSuccessfully") {
        init {
            // No attributes reach the base, so processId and deviceState stay null; the two given
            // values, null included, replace the null defaults.
            this.sessionId = sessionId
            this.triggerSource = triggerSource
        }
    }

    class ImpressionBundleSentUnSuccessfullyEvent(sessionId: String?, triggerSource: String?) :
        ReportingEvent(1301, "ImpressionBundleSentUnSuccessfully") {
        /**
         * Same handling as the success event, with code 1301.
         */
        init {
            this.sessionId = sessionId
            this.triggerSource = triggerSource
        }
    }

    //======== Remote configs ========//

    class AppListConfigRequestedUEvent(attributes: Attributes, metadata: Map<String, *>?) :
        ReportingEvent(1400, "AppListConfigRequested", attributes, metadata)

    /**
     * Attributes are required here, while null metadata gives an empty map.
     */
    class LocaleConfigRequestedUEvent(attributes: Attributes, metadata: Map<String, *>?) :
        ReportingEvent(1401, "LocaleConfigRequested", attributes, metadata)

    //======== Installation ========//

    /**
     * An installation that failed before it reached the installer; the reason is reported as
     * "failure".
     */
    class InstallationFailedEvent(taskInfo: TaskInfo, failure: String) :
        TaskUEvent(1600, "InstallationFailed", taskInfo, null) {
        init {
            // The metadata starts empty, so it holds taskId, the package name if the task has one,
            // and this failure text.
            this.metadata[KEY_FAILURE] = failure
        }
    }

    //======== UI flows ========//

    class NotificationDisabledEvent : ReportingEvent(1700, "NotificationDisabled")

    /**
     * Flow values come from the attributes; the metadata starts empty.
     */
    class FotaStartEvent(attributes: Attributes) : ReportingEvent(1701, "FotaStart", attributes)

    class PackageTransferSetupFailed(metadata: HashMap<String?, Any?>, flow: String) :
        ReportingEvent(1702, "PackageTransferSetupFailed", null, withoutNullKeys(metadata)) {
        init {
            // Set after the copy, so it replaces any "flow" key the caller passed.
            this.metadata[KEY_FLOW] = flow
        }
    }

    class PackageTransferPackageMatched(metadata: HashMap<String?, Any?>, flow: String) :
        ReportingEvent(1703, "PackageTransferPackageMatched", null, withoutNullKeys(metadata)) {
        /**
         * Same filtering and flow handling as event 1702.
         */
        init {
            this.metadata[KEY_FLOW] = flow
        }
    }

    //======== Legacy GetApps debug ========//

    class LegacyGetAppsRequestSentEvent(attributes: Attributes?) :
        ReportingEvent(1900, "LegacyGetAppsRequestSent", attributes)

    class LegacyGetAppsProcessedEvent(deviceState: String?, attributes: Attributes?, metadata: Map<String, *>) :
        ReportingEvent(1901, "LegacyGetAppsProcessed", attributes, metadata) {
        init {
            // Replaces the attributes' deviceState only when a non-null value is given; null keeps
            // the one from the attributes.
            deviceState?.let { this.deviceState = it }
        }
    }

    class LegacyGetAppsDedupedEvent(deviceState: String?, attributes: Attributes?, metadata: Map<String, *>) :
        ReportingEvent(1902, "LegacyGetAppsDeduped", attributes, metadata) {
        init {
            // Same deviceState rule as event 1901.
            deviceState?.let { this.deviceState = it }
        }
    }

    /**
     * The String-valued map is copied into the Any? map like any other metadata.
     */
    class ApplicationTaskScheduledEvent(attributes: Attributes?, metadata: Map<String, String>) :
        ReportingEvent(1903, "ApplicationTaskScheduled", attributes, metadata)

    class ApkDeliveryExpiryEvent(attributes: Attributes?) :
        ReportingEvent(1904, "ApkDeliveryExpiry", attributes)

    /**
     * Carries no attributes or metadata, like NotificationDisabledEvent: only code, name and
     * timestamp.
     */
    class IgniteShutdownEvent : ReportingEvent(1905, "IgniteShutdown")

    /**
     * No attributes, so the flow values are null; metadata is the given map, or empty for null.
     */
    class IgniteExceptionEvent(metadata: Map<String, *>?) :
        ReportingEvent(1906, "IgniteException", null, metadata)

    class CarrierConfigUpdatedEvent(attributes: Attributes?) :
        ReportingEvent(1907, "CarrierConfigUpdated", attributes)

    //======== Service API ========//

    class ServiceApiClientConnectedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2000, "ServiceApiClientConnected", callingPackageName, metadata)

    /**
     * Like event 2000, this and every service API event up to 2015 except 2010 add only
     * callingPackageName to the caller's metadata.
     */
    class ServiceApiClientAuthenticatedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2001, "ServiceApiClientAuthenticated", callingPackageName, metadata)

    class ServiceApiClientDisconnectedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2002, "ServiceApiClientDisconnected", callingPackageName, metadata)

    class ServiceApiClientTokenExpiredUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2003, "ServiceApiClientTokenExpired", callingPackageName, metadata)

    class ServiceApiClientConnectionFailedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2004, "ServiceApiClientConnectionFailed", callingPackageName, metadata)

    class ServiceApiClientIgniteVersionVerifiedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2005, "ServiceApiClientIgniteVersionVerified", callingPackageName, metadata)

    class ServiceApiClientAuthFailedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2006, "ServiceApiClientAuthFailed", callingPackageName, metadata)

    class ServiceApiAppUpdateJobScheduledUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2007, "ServiceApiAppUpdateJobScheduled", callingPackageName, metadata)

    class ServiceApiAppUpdateJobCancelledUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2008, "ServiceApiAppUpdateJobCancelled", callingPackageName, metadata)

    class ServiceApiAppUpdateJobTriggeredUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2009, "ServiceApiAppUpdateJobTriggered", callingPackageName, metadata)

    /**
     * An installation requested through the service API. The application id is reported when the
     * caller gives one (an empty string means none).
     */
    class ServiceApiInstallationRequestedUEvent(applicationId: String, callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2010, "ServiceApiInstallationRequested", callingPackageName, metadata) {
        init {
            // An empty id adds no key, though an applicationId already in the caller's metadata
            // remains; a non-empty id replaces it.
            if (applicationId.isNotEmpty()) {
                this.metadata[KEY_APPLICATION_ID] = applicationId
            }
        }
    }

    class ServiceApiInstallationFailedEndpointUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2011, "ServiceApiInstallationFailed", callingPackageName, metadata)

    class ServiceApiOneDTIDRequestedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2012, "ServiceApiOneDTIDRequested", callingPackageName, metadata)

    class ServiceApiOneDTIDReturnedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2013, "ServiceApiOneDTIDReturned", callingPackageName, metadata)

    class ServiceApiOneDTIDFailedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2014, "ServiceApiOneDTIDFailed", callingPackageName, metadata)

    class ServiceApiOneDTIDNotAllowedUEvent(callingPackageName: String, metadata: HashMap<String, Any>) :
        ServiceApiUEvent(2015, "ServiceApiOneDTIDNotAllowed", callingPackageName, metadata)

    /**
     * Metadata keys shared by the subclasses; renaming one changes the key in every event that
     * uses it.
     */
    companion object {
        const val KEY_CALLING_PACKAGE_NAME = "callingPackageName"
        const val KEY_APPLICATION_ID = "applicationId"
        const val KEY_PACKAGE_NAME = "packageName"
        const val KEY_TASK_ID = "taskId"
        const val KEY_FAILURE = "failure"
        const val KEY_FLOW = "flow"

        private fun copyOf(metadata: Map<String, *>?): MutableMap<String, Any?> {
            // LinkedHashMap keeps the caller's key order; null input gives an empty map, and the
            // values themselves are shared with the caller's map, not copied.
            val copy = LinkedHashMap<String, Any?>()
            metadata?.let { copy.putAll(it) }
            return copy
        }

        private fun withoutNullKeys(metadata: Map<String?, Any?>): Map<String, Any?> {
            // Entries with a null key are dropped, so {null=1, a=2} gives {a=2}; null values are
            // kept.
            val copy = LinkedHashMap<String, Any?>()
            for ((key, value) in metadata) {
                if (key != null) copy[key] = value
            }
            return copy
        }
    }
}
