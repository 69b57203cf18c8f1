/*
 * Backs the opt-out confirmation dialog for two feature families, opt-in FOTA and ODFE, which are
 * told apart by an integer list type. At construction it copies the session, process and
 * trigger-source ids from saved state into one Attributes object. Every report and the ODFE V2
 * skip-forever path reuse that object. Dialog text comes from localeValues, which combines the
 * saved list type with the repository locale. The mutable listType property separately drives the
 * reporting and state-change methods, where each report adds family metadata and is sent through
 * the default Ignite controller.
 */
package com.welsavel.igniteui.newdynamic

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.config.IgniteConfig
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.model.Attributes
import com.welsavel.ignite.reporting.ReportingEvent
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.fota.OptInFotaStorageUtils
import com.welsavel.igniteui.fota.OptInFotaUtils
import com.welsavel.igniteui.notification.Types
import com.welsavel.igniteui.odfe.OdfeHelper
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.util.combineWith
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Viewmodel for the opt out confirmation dialog.
 */
@HiltViewModel
internal class DynamicOptOutDialogViewModel @Inject constructor(
    private val optInFotaStorageUtils: OptInFotaStorageUtils,
    private val odfeHelper: OdfeHelper,
    mainRepo: MainRepo,
    private val igniteConfig: IgniteConfig,
    private val savedStateHandle: SavedStateHandle
) :
    ViewModel() {
    /**
     * Filled once in init from SavedStateHandle, and any key missing there leaves null in the
     * matching field.
     */
    private val attributes: Attributes = Attributes()
    /**
     * Read by both reporting methods and by setOptOutStateFromDialogChoice, and assigned from
     * outside this class. If no caller sets it, those methods see -1.
     */
    var listType: Int = -1

    /**
     * Runs during construction, so attributes is complete before any report or state change can
     * use it.
     */
    init {
        loadSessionId()
        loadProcessId()
        loadTriggerSource()
    }

    /**
     * Goes through the process-wide default controller rather than an injected dependency, and
     * passes a null source on unchanged.
     */
    fun report(reportingEvent: ReportingEvent, source: Source?) {
        Ignite.getDefaultController().reportingFacade.report(reportingEvent, source)
    }

    private fun loadProcessId() {
        attributes.processId = savedStateHandle[PROCESS_ID]
    }

    private fun loadSessionId() {
        attributes.sessionId = savedStateHandle[SESSION_ID]
    }

    private fun loadTriggerSource() {
        attributes.triggerSource = savedStateHandle[TRIGGER_SOURCE]
    }

    /**
     * True when either family's config enables the forever option, whatever the current listType
     * is. So a FOTA dialog can show the third option because of the ODFE setting, and the reverse.
     */
    val showThirdOption: Boolean
        get() {
            return igniteConfig.optInFotaOptOutDialogShowForeverOption() ||
                    igniteConfig.odfeOptOutDialogShowForeverOption()
        }

    /**
     * Family metadata is added before the event is built, so the reported map includes it. The two
     * checks are independent, so a list type matching both families gets both sets.
     */
    fun reportConfirmationChoice(
        choice: DynamicUtils.OptOutDialogChoices,
        metaData: Map<String, Any>,
        source: Source?,
    ) {
        val notificationType = Types.getNotificationTypeFromListType(listType)
        if (OptInFotaUtils.isFotaListType(listType)) {
            OptInFotaUtils.addOptInFotaMetadata(notificationType, metaData)
        }
        if (OdfeHelper.isOdfeListType(listType)) {
            odfeHelper.addOdfeMetadata(notificationType, metaData, listType)
        }
        report(
            MedusaReportingEvent.OptOutConfirmationAction(attributes, choice, metaData),
            source
        )
    }

    /**
     * Applies the same enrichment steps as reportConfirmationChoice, then reports a cancel event
     * that carries no choice.
     */
    fun reportOptOutCancel(metaData: Map<String, Any>, source: Source?) {
        val notificationType = Types.getNotificationTypeFromListType(listType)
        if (OptInFotaUtils.isFotaListType(listType)) {
            OptInFotaUtils.addOptInFotaMetadata(notificationType, metaData)
        }
        if (OdfeHelper.isOdfeListType(listType)) {
            odfeHelper.addOdfeMetadata(notificationType, metaData, listType)
        }
        report(
            MedusaReportingEvent.OptOutCanceledAction(attributes, metaData),
            source
        )
    }

    /**
     * The saved-state LiveData yields -1 when no LIST_TYPE entry exists, which is a different
     * source from the mutable listType property.
     */
    val localeValues: LiveData<DynamicOptOutDialogLocaleValues?> =
        createLocaleValuesLiveData(
            savedStateHandle.getLiveData(LIST_TYPE, -1),
            mainRepo.locale
        )

    /**
     * Visible for tests so both sources can be replaced. A null from either source yields null, so
     * the dialog gets no text rather than partial text.
     */
    @VisibleForTesting
    fun createLocaleValuesLiveData(
        liveListType: LiveData<Int>,
        liveLocaleConfig: LiveData<LocaleConfigResources>
    ): LiveData<DynamicOptOutDialogLocaleValues?> {

        return liveListType.combineWith<Int, LocaleConfigResources, DynamicOptOutDialogLocaleValues?>(
            liveLocaleConfig
        ) {
                integer,
                localeConfigResources,
            ->
            if (integer == null || localeConfigResources == null) {
                return@combineWith null
            } else if (OptInFotaUtils.isFotaListType(integer)) {
                // Checked before ODFE, so a type that both helpers accept gets the FOTA strings.
                Logger.d("$LOG_TAG returning opt-in fota locale")
                return@combineWith DynamicOptOutDialogLocaleValues(
                    localeConfigResources.getOptInFotaOptOutDialogTitle(),
                    localeConfigResources.getOptInFotaOptOutDialogText(),
                    localeConfigResources.getOptInFotaOptOutOptionOne(),
                    localeConfigResources.getOptInFotaOptOutOptionTwo(),
                    localeConfigResources.getOptInFotaOptOutOptionThree(),
                    localeConfigResources.getOptInFotaOptOutContinueCTA(),
                    localeConfigResources.getOptInFotaOptOutCancelCTA()
                )
            } else if (OdfeHelper.isOdfeListType(integer)) {
                Logger.d("$LOG_TAG returning odfe locale")
                return@combineWith DynamicOptOutDialogLocaleValues(
                    localeConfigResources.getOdfeOptOutDialogTitle(),
                    localeConfigResources.getOdfeOptOutDialogText(),
                    localeConfigResources.getOdfeOptOutOptionOne(),
                    localeConfigResources.getOdfeOptOutOptionTwo(),
                    localeConfigResources.getOdfeOptOutOptionThree(),
                    localeConfigResources.getOdfeOptOutContinueCTA(),
                    localeConfigResources.getOdfeOptOutCancelCTA()
                )

            } else {
                // Unlike the null case above, an unrecognized list type still emits a non-null
                // object, with every one of its seven fields empty.
                Logger.d("$LOG_TAG returning blank locale")
                return@combineWith DynamicOptOutDialogLocaleValues("", "", "", "", "", "", "")
            }
        }
    }

    /**
     * Maps a dialog choice to stored state for each family. FOTA writes storage directly, while
     * ODFE V1 and V2 go through odfeHelper, and choices other than the three listed change
     * nothing. Unlike the reporting methods, ODFE is split here by version. Example: SkipForever
     * on a FOTA type sets dynamic acceptance to false, while on a V2 type it records a soft
     * opt-out using the configured retarget days and the shared attributes.
     */
    fun setOptOutStateFromDialogChoice(choice: DynamicUtils.OptOutDialogChoices) {
        if (OptInFotaUtils.isFotaListType(listType)) {
            when (choice) {
                DynamicUtils.OptOutDialogChoices.ContinueGettingApps -> {
                    optInFotaStorageUtils.optInFotaDynamicUserAcceptance = true
                }

                DynamicUtils.OptOutDialogChoices.SkipNextUpdate -> {
                    // Unlike the other FOTA branches, this goes through a static helper that is
                    // given the storage object.
                    OptInFotaUtils.setSkipNextFota(optInFotaStorageUtils)
                }

                DynamicUtils.OptOutDialogChoices.SkipForever -> {
                    optInFotaStorageUtils.optInFotaDynamicUserAcceptance = false
                }

                else -> {} // skip

            }
        } else if (OdfeHelper.isOdfeV1ListType(listType)) {
            when (choice) {
                DynamicUtils.OptOutDialogChoices.ContinueGettingApps -> {
                    odfeHelper.forceOdfeUserAcceptance()
                }

                DynamicUtils.OptOutDialogChoices.SkipNextUpdate -> {
                    odfeHelper.skipNextInterval()
                }

                DynamicUtils.OptOutDialogChoices.SkipForever -> {
                    // V1 skip-forever is a hard opt-out keyed by list type, whereas the V2 branch
                    // below uses a soft opt-out with a retarget interval.
                    odfeHelper.setHardOptOutForever(listType)
                }

                else -> {} // skip
            }
        } else if (OdfeHelper.isOdfeV2ListType(listType)) {
            when (choice) {
                DynamicUtils.OptOutDialogChoices.ContinueGettingApps -> {
                    odfeHelper.setV2UserAcceptance(true)
                }

                DynamicUtils.OptOutDialogChoices.SkipNextUpdate -> {
                    odfeHelper.setOdfeV2UserSkipNextSubscription()
                }

                DynamicUtils.OptOutDialogChoices.SkipForever -> {
                    odfeHelper.setSoftOptOutForever(
                        attributes,
                        igniteConfig.odfeRetargetTimeIntervalDays()
                    )
                }

                else -> {} // skip
            }
        } else {
            // No state changes here; only a debug log records the ignored call.
            Logger.d(
                "$LOG_TAG setOptOutStateFromDialogChoice ignored, listType: " + listType +
                        " not matching any conditions"
            )
        }
    }


    /**
     * The first four keys name the SavedStateHandle entries this class reads, so whoever opens the
     * dialog must store values under these exact strings.
     */
    companion object {
        const val LIST_TYPE: String = "listType"
        const val PROCESS_ID: String = "processId"
        const val SESSION_ID: String = "sessionId"
        const val TRIGGER_SOURCE: String = "triggerSource"
        /**
         * Built from Class.toString, which prefixes the fully qualified name with "class ".
         */
        private val LOG_TAG: String = "[" + DynamicOptOutDialogViewModel::class.java.toString() + "]"
    }
}
