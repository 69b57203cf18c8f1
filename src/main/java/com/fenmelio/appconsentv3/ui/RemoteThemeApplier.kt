/*
 * Lays a RemoteTheme over an AppConsentTheme that is already built, changing that theme in place.
 * Text keys go through a fixed table of setter objects, each built once with the theme and the
 * locale. Colours are parsed through AppConsentTheme.parse. Texts are applied before colours, and
 * colours set by a later call of apply replace those of an earlier one.
 */
package com.fenmelio.appconsentv3.ui

import android.content.Context
import com.fenmelio.appconsent.core.model.RemoteTheme
import java.util.Locale

/**
 * Puts the texts and colours of the notice's configuration into the theme, through the theme
 * setters of this package: each text key of the configuration has its setter, which picks the
 * translation for [locale]. Keys the configuration lacks leave the theme's text as it is; so do
 * colours it gives in a form that does not parse.
 */
internal class RemoteThemeApplier(private val theme: AppConsentTheme, context: Context, locale: Locale) {

    /**
     * The keys are the configuration's text keys. apply ignores any configuration key that is
     * missing here, and a setter runs only when its key is present in the configuration.
     */
    private val textSetters: Map<String, (List<LocalizedString>) -> Unit> = mapOf(
        "action_bar_title" to NoticeActionBarTitleUpdater(theme, locale),
        "title" to LocalizedIntroductionTitleUpdater(theme, locale),
        "introduction" to IntroductionTextSetter(theme, locale),
        "accept_all" to ButtonAcceptAllSetter(theme, locale),
        "refuse_all" to ButtonDenyAllSetter(theme, locale),
        "configure" to ButtonConfigureSetter(theme, locale),
        "learn_more" to ButtonLearnMoreSetter(theme, locale),
        "continue_without_accepting" to ContinueWithoutAcceptingSetter(theme, locale, context),
        "see_more_legal_text" to ButtonSeeMoreLegalTextSetter(theme, locale),
        "refine_by_partner" to ButtonRefineByPartnerUpdater(theme, locale),
        "close" to ButtonCloseTextUpdater(theme, locale),
        "save" to LocalizedButtonSaveTextUpdater(theme, locale),
        "notice_choice" to NoticeChoiceUpdater(theme, locale),
        "stack_switch_title" to NoticeStackSwitchTitleResolver(theme, locale),
        "label_data_collection" to NoticeLabelDataCollectionTextUpdater(theme, locale),
        "label_other_usage" to NoticeLabelOtherUsageTextUpdater(theme, locale),
        "mandatory_purpose_title" to NoticeMandatoryPurposeTitleSetter(theme, locale),
        "mandatory_purpose_desc" to NoticeMandatoryPurposeDescSetter(theme, locale),
        "mandatory_purpose_list" to NoticeMandatoryPurposeListSetter(theme, locale),
        "mandatory_feature_title" to NoticeMandatoryFeatureTitleSetter(theme, locale),
        "mandatory_feature_desc" to NoticeMandatoryFeatureDescSetter(theme, locale),
        "mandatory_feature_list" to NoticeMandatoryFeatureListSetter(theme, locale),
        "consentable_detail_label" to NoticeConsentableDetailLabel1Resolver(theme, locale),
        "consentable_policy" to ConsentablePolicyUpdater(theme, locale),
        "mandatory_section_vendors" to MandatorySectionVendorsResolver(theme, locale),
        "vendors_header" to VendorsHeaderUpdater(theme, locale),
        "vendor_compulsory" to VendorCompulsoryUpdater(theme, locale),
        "vendor_feature" to VendorFeatureUpdater(theme, locale),
        "vendor_policy" to VendorPolicyUpdater(theme, locale),
        "vendor_purpose" to VendorPurposeUpdater(theme, locale),
        "vendor_under_leg_int" to VendorUnderLegIntUpdater(theme, locale),
        "vendor_under_consent" to LocalizedVendorUnderConsentUpdater(theme, locale),
        "vendor_leg_int" to LocalizedVendorLegIntUpdater(theme, locale),
        "vendor_leg_int_popover" to LocalizedVendorLegIntPopoverUpdater(theme, locale),
        "vendor_non_leg_int_popover" to LocalizedVendorNonLegIntPopoverUpdater(theme, locale),
        "vendor_tab_iab" to LocalizedVendorTabIabTextUpdater(theme, locale),
        "vendor_tab_other" to LocalizedVendorTabOtherTextUpdater(theme, locale),
        "oppose_legint" to LocalizedButtonOpposeLegintUpdater(theme, locale),
        "finish_title" to FinishTitleTextUpdater(theme, locale),
        "finish_subtitle" to FinishSubtitleSetter(theme, locale),
        "finish_description" to FinishDescriptionSetter(theme, locale)
    )

    fun apply(remoteTheme: RemoteTheme) {
        // Each translation map becomes a list in the map's iteration order. For example, {"en":
        // "Accept all", "fr": "Tout accepter"} gives LocalizedString("en", "Accept all") and then
        // LocalizedString("fr", "Tout accepter").
        remoteTheme.texts.forEach { (key, values) ->
            textSetters[key]?.invoke(values.map { LocalizedString(it.key, it.value) })
        }
        // Only three colour keys are read, and any other colour in the configuration is ignored.
        color(remoteTheme, "action_bar") { theme.actionBarColor = it }
        color(remoteTheme, "action_bar_text") { theme.actionBarTextColor = it }
        // The configuration's primary colour becomes the button background.
        color(remoteTheme, "primary") { theme.buttonBackgroundColor = it }
    }

    /** A colour the configuration gives and that parses; otherwise the theme keeps its own. */
    private fun color(remoteTheme: RemoteTheme, key: String, set: (Int) -> Unit) {
        // A missing key stops at the first null, and a present value goes through parse inside
        // runCatching. So "#FF0000" sets 0xFFFF0000, while "#F00", which Color.parseColor rejects,
        // yields null and leaves the theme's colour unchanged.
        remoteTheme.colors[key]?.let { runCatching { AppConsentTheme.parse(string = it) }.getOrNull() }?.let(set)
    }
}
