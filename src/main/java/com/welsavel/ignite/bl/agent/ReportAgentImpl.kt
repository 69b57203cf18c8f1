/*
 * Turns service API report events into analytics reports. Each incoming event is routed by its
 * sealed subtype to one of three dispatchers, for SDK, install and property events. Each
 * dispatcher builds exactly one ReportingEvent and passes it to the facade from ReportingUtils.
 * The payload is a map assembled from fixed pairs, event fields, shared common fields and optional
 * pairs, with null pairs dropped. The only state involved is the application context, which is
 * used to read the audience string resource.
 */
package com.welsavel.ignite.bl.agent

import android.content.Context
import com.ValnoMex.LogiaDeck.R
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent.InstallReportEvent
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent.PropertyReportEvent
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent.SDKReportEvent
import com.welsavel.ignite.common.V2Constants
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.ReportingUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Injected with the application context rather than an Activity context, so holding it for the
 * object's lifetime does not pin a UI component; it is read only by getAudiencePair.
 */
class ReportAgentImpl @Inject constructor(
    @ApplicationContext private val appContext: Context,
) : ReportAgent {

    /**
     * Declared suspend by the ReportAgent contract, but the dispatchers it calls are plain
     * functions, so reporting runs synchronously on the caller's coroutine with no suspension
     * point. Every event passed in produces at most one facade report call.
     */
    override suspend fun send(serviceApiReportEvent: ServiceApiReportEvent) {
        when (serviceApiReportEvent) {
            is SDKReportEvent -> dispatchSdkEvent(serviceApiReportEvent)

            is InstallReportEvent -> dispatchInstallEvent(serviceApiReportEvent)

            is PropertyReportEvent -> dispatchPropertyEvent(serviceApiReportEvent)
        }
    }

    /**
     * Every SDK subtype maps one-to-one onto a distinct ReportingEvent class, and the calling
     * package name is passed as its first argument. The payload always holds sdkVersion, the
     * literal igniteApiVersion "1.0.1", the common fields and, when configured, audience. Only the
     * two failure subtypes add a "failure" entry.
     */
    private fun dispatchSdkEvent(sdkReportEvent: SDKReportEvent) {
        when (sdkReportEvent) {
            is SDKReportEvent.ConnectedEvent -> {
                // Pairs are inserted into the map in argument order, so if a key repeats, the
                // later pair wins. If the shared common fields contained "sdkVersion", for
                // example, that value would replace the event's own. Keep this in mind when
                // reordering arguments.
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiClientConnectedUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.AuthenticatedEvent -> {
                // Uses the same payload shape as the connected branch; only the ReportingEvent
                // type differs.
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiClientAuthenticatedUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.DisconnectedEvent -> {
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiClientDisconnectedUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.TokenExpiredEvent -> {
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiClientTokenExpiredUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.ConnectionFailedEvent -> {
                // Worked example: with an empty audience resource, the pairs are sdkVersion,
                // igniteApiVersion, failure, the common fields and null. The null is filtered out,
                // so the map holds three entries plus however many common fields there are. The
                // reason value must be non-null to fit Pair<String, Any>.
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiClientConnectionFailedUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            Pair(
                                "failure",
                                sdkReportEvent.reason
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.IgniteVersionVerifiedEvent -> {
                // Uses the same payload as the connected branch, reported under the
                // version-verified event type.
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiClientIgniteVersionVerifiedUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.AuthenticationFailedEvent -> {
                // Here "failure" is placed before igniteApiVersion, unlike in the
                // connection-failed branch. Order only matters if a key is duplicated, so the
                // resulting map is the same.
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiClientAuthFailedUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "failure",
                                sdkReportEvent.reason
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.AppUpdateJobScheduleEvent -> {
                // The three app-update job branches below carry only the standard SDK fields and
                // differ solely in the ReportingEvent class they construct.
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiAppUpdateJobScheduledUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.AppUpdateJobCancelledEvent -> {
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiAppUpdateJobCancelledUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }

            is SDKReportEvent.AppUpdateJobTriggeredEvent -> {
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiAppUpdateJobTriggeredUEvent(
                        sdkReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "sdkVersion",
                                sdkReportEvent.sdkVersion
                            ),
                            Pair(
                                "igniteApiVersion",
                                "1.0.1"
                            ),
                            *V2Constants.Analytics.serviceApiUEventCommonFields,
                            getAudiencePair()
                        )
                    )
                )
            }
        }
    }

    /**
     * Install events share a richer payload than SDK events: partner metadata, audience, four
     * target-package fields and the SDK and API version pairs. These come from helpers that are
     * spread into the vararg, so adding a field to a helper changes both install reports at once.
     */
    private fun dispatchInstallEvent(installReportEvent: InstallReportEvent) {
        when (installReportEvent) {
            is InstallReportEvent.InstallationRequestedReportEvent -> {
                // Unlike every other report, this constructor takes an extra leading string
                // argument before the calling package name, and an empty string is passed for it.
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiInstallationRequestedUEvent(
                        "",
                        installReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            getPartnerMetadataPair(installReportEvent),
                            getAudiencePair(),
                            *buildTargetPackagePairs(installReportEvent),
                            *buildSdkVersionPairs(installReportEvent),
                            *V2Constants.Analytics.serviceApiUEventCommonFields
                        )
                    )
                )
            }

            is InstallReportEvent.InstallationFailedReportEvent -> {
                // Builds the same payload as the requested branch plus a "failure" entry placed
                // first. A later pair with the same key, such as one from the common fields, would
                // override it.
                ReportingUtils.getReportingFacade().report(
                    ReportingEvent.ServiceApiInstallationFailedEndpointUEvent(
                        installReportEvent.callingPackageName,
                        hashMapOfNotNull(
                            Pair(
                                "failure",
                                installReportEvent.failure
                            ),
                            getPartnerMetadataPair(installReportEvent),
                            getAudiencePair(),
                            *buildTargetPackagePairs(installReportEvent),
                            *buildSdkVersionPairs(installReportEvent),
                            *V2Constants.Analytics.serviceApiUEventCommonFields
                        )
                    )
                )
            }
        }
    }

    /**
     * Property events record the requested property name under the "action" key, along with
     * partner metadata, audience and the common fields. Unlike SDK and install events, they carry
     * no sdkVersion or igniteApiVersion.
     */
    private fun dispatchPropertyEvent(propertyReportEvent: PropertyReportEvent) {
        when (propertyReportEvent) {
            is PropertyReportEvent.PropertyRequestedEvent -> {
                // Requested and returned events carry no failure entry; only the ReportingEvent
                // type tells them apart.
                ReportingUtils.getReportingFacade()
                    .report(
                        ReportingEvent.ServiceApiOneDTIDRequestedUEvent(
                            propertyReportEvent.callingPackageName,
                            hashMapOfNotNull(
                                Pair(
                                    "action",
                                    propertyReportEvent.propertyName
                                ),
                                getPartnerMetadataPair(propertyReportEvent),
                                getAudiencePair(),
                                *V2Constants.Analytics.serviceApiUEventCommonFields
                            )
                        )
                    )
            }

            is PropertyReportEvent.PropertyReturnedEvent -> {
                ReportingUtils.getReportingFacade()
                    .report(
                        ReportingEvent.ServiceApiOneDTIDReturnedUEvent(
                            propertyReportEvent.callingPackageName,
                            hashMapOfNotNull(
                                Pair(
                                    "action",
                                    propertyReportEvent.propertyName
                                ),
                                getPartnerMetadataPair(propertyReportEvent),
                                getAudiencePair(),
                                *V2Constants.Analytics.serviceApiUEventCommonFields
                            )
                        )
                    )
            }

            is PropertyReportEvent.PropertyFailedEvent -> {
                // Failed and not-allowed events add a "failure" entry after "action". Apart from
                // the event class, the two branches are otherwise identical.
                ReportingUtils.getReportingFacade()
                    .report(
                        ReportingEvent.ServiceApiOneDTIDFailedUEvent(
                            propertyReportEvent.callingPackageName,
                            hashMapOfNotNull(
                                Pair(
                                    "action",
                                    propertyReportEvent.propertyName
                                ),
                                Pair(
                                    "failure",
                                    propertyReportEvent.failure
                                ),
                                getPartnerMetadataPair(propertyReportEvent),
                                getAudiencePair(),
                                *V2Constants.Analytics.serviceApiUEventCommonFields
                            )
                        )
                    )
            }

            is PropertyReportEvent.PropertyNotAllowedEvent -> {
                // Uses the same payload as the failed branch, reported under the not-allowed event
                // type.
                ReportingUtils.getReportingFacade()
                    .report(
                        ReportingEvent.ServiceApiOneDTIDNotAllowedUEvent(
                            propertyReportEvent.callingPackageName,
                            hashMapOfNotNull(
                                Pair(
                                    "action",
                                    propertyReportEvent.propertyName
                                ),
                                Pair(
                                    "failure",
                                    propertyReportEvent.failure
                                ),
                                getPartnerMetadataPair(propertyReportEvent),
                                getAudiencePair(),
                                *V2Constants.Analytics.serviceApiUEventCommonFields
                            )
                        )
                    )
            }
        }
    }

    /**
     * Reads the AUDIENCE string resource on every call, with no caching. An empty string yields
     * null, which hashMapOfNotNull drops, so the "audience" key is then absent rather than empty.
     * A whitespace-only value is not empty and is kept as is.
     */
    private fun getAudiencePair(): Pair<String, String>? {
        return appContext.getString(R.string.AUDIENCE).takeIf { audience ->
            audience.isNotEmpty()
        }?.let {
            Pair(
                "audience",
                it
            )
        }
    }

    /**
     * Never returns null: missing partner metadata becomes an empty string. As a result the
     * "partnerMetadata" key is always present in install and property payloads, unlike "audience",
     * which can be absent.
     */
    private fun getPartnerMetadataPair(event: ServiceApiReportEvent): Pair<String, String> {
        return Pair(
            "partnerMetadata",
            event.partnerMetadata.orEmpty()
        )
    }

    /**
     * Returns a non-null array that callers spread into hashMapOfNotNull, so all four keys are
     * always present. The two existing-version fields fall back to an empty string when null.
     * Example: when the target is not yet installed, the payload still contains
     * existedTargetPackageNameVersionCode with the value "".
     */
    private fun buildTargetPackagePairs(serviceApiReportEvent: InstallReportEvent): Array<Pair<String, Any>> = arrayOf(
        Pair(
            "packageName",
            serviceApiReportEvent.targetPackageName
        ),
        Pair(
            "isTargetPackageNameExisted",
            serviceApiReportEvent.isTargetPackageNameExisted
        ),
        Pair(
            "existedTargetPackageNameVersionCode",
            serviceApiReportEvent.existedTargetPackageNameVersionCode.orEmpty()
        ),
        Pair(
            "existedTargetPackageNameVersionName",
            serviceApiReportEvent.existedTargetPackageNameVersionName.orEmpty()
        )
    )

    /**
     * The "1.0.1" literal here is repeated in every SDK branch of dispatchSdkEvent. Changing the
     * reported API version means updating each occurrence, or the install and SDK reports will
     * disagree.
     */
    private fun buildSdkVersionPairs(installReportEvent: InstallReportEvent): Array<Pair<String, Any>> = arrayOf(
        Pair(
            "sdkVersion",
            installReportEvent.sdkVersion
        ),
        Pair(
            "igniteApiVersion",
            "1.0.1"
        )
    )

    // Builds the report payload, skipping absent (null) pairs.
    private fun hashMapOfNotNull(vararg pairs: Pair<String, Any>?): HashMap<String, Any> =
        hashMapOf(*(pairs.filterNotNull()).toTypedArray())
}
