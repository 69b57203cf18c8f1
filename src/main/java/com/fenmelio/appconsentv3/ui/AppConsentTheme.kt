/*
 * Holds every text and colour the consent screens show, starting from fixed initial values that
 * Builder overwrites with the library's resources. The companion picks a translation for a locale
 * from a list of LocalizedString and parses colour strings through Color.parseColor.
 * RemoteThemeApplier uses both to lay the configuration's texts and colours over a built theme.
 * Fields that Builder does not set keep their initial values: empty texts, null localized texts,
 * false and 0.
 */
package com.fenmelio.appconsentv3.ui

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * Texts and colours of the consent screens. [Builder] fills every field with the library's
 * defaults from its resources; the theme setters in this package then replace them with the
 * texts of the notice's configuration, picked for the device locale.
 */
class AppConsentTheme private constructor() {

    // Colours (ARGB)
    var actionBarColor: Int = Color.WHITE
    var actionBarTextColor: Int = Color.BLACK
    var buttonBackgroundColor: Int = Color.BLUE

    // Introduction (notice) screen
    var noticeActionBarTitle: String = ""
    var introductionTitleText: String = ""
    /**
     * Builder never sets any of the localized fields, so each stays null until something outside
     * this class sets it.
     */
    var localizedIntroductionTitleText: String? = null
    var introductionText: String = ""
    /**
     * Builder starts it as a copy of introductionText, and later changes to introductionText do
     * not update it.
     */
    var introductionTextResolved: String = ""
    var buttonAcceptAllText: String = ""
    var buttonDenyAllText: String = ""
    var buttonConfigureText: String = ""
    var buttonLearnMoreText: String = ""
    var continueWithoutAcceptingText: String = ""
    var buttonSeeMoreLegalText: String = ""
    var buttonRefineByPartner: String = ""
    var buttonClose: String = ""
    var buttonSaveText: String = ""
    var localizedButtonSaveText: String? = null
    var noticeChoice: String = ""
    var noticeStackSwitchTitle: String = ""
    var noticeLabelDataCollectionText: String = ""
    var noticeLabelOtherUsageText: String = ""
    var noticeMandatoryPurposeTitle: String = ""
    var noticeMandatoryPurposeDesc: String = ""
    /**
     * Builder sets neither list text, here or for features, so both start empty.
     */
    var noticeMandatoryPurposeList: String = ""
    var noticeMandatoryFeatureTitle: String = ""
    var noticeMandatoryFeatureDesc: String = ""
    var noticeMandatoryFeatureList: String = ""

    // Purpose detail and vendors
    var noticeConsentableDetailLabel1: String = ""
    var consentablePolicy: String = ""
    /**
     * Builder gives it the same resource text as vendorsHeader.
     */
    var mandatorySectionVendors: String = ""
    var vendorsHeader: String = ""
    var vendorCompulsory: String = ""
    var vendorFeature: String = ""
    var vendorPolicy: String = ""
    var vendorPurpose: String = ""
    var vendorUnderLegInt: String = ""
    var vendorUnderConsent: String = ""
    var localizedVendorUnderConsent: String? = null
    var vendorLegInt: String = ""
    var localizedVendorLegInt: String? = null
    var vendorLegIntPopover: String = ""
    var localizedVendorLegIntPopover: String? = null
    var vendorNonLegIntPopover: String = ""
    var localizedVendorNonLegIntPopover: String? = null
    var vendorTabIabText: String = ""
    var localizedVendorTabIabText: String? = null
    var vendorTabOtherText: String = ""
    var localizedVendorTabOtherText: String? = null
    var buttonOpposeLegint: String = ""
    var localizedButtonOpposeLegint: String? = null

    // Finish screen
    var finishTitleText: String = ""
    var finishSubtitleText: String = ""
    var finishDescriptionText: String = ""

    // Free texts of the configuration
    var optionalLocalizedText: String? = null
    /**
     * Builder sets none of the free texts, so plainText and localizedPlainText start null and the
     * others start empty or false.
     */
    var plainText: String? = null
    var localizedPlainText: String? = null
    var text: String = ""
    var primaryPlainText: String = ""
    var secondaryPlainText: String = ""
    var tertiaryPlainText: String = ""
    var defaultFlag: Boolean = false

    // Colour values of the configuration, as parsed and as received
    var keyValue: Int = 0
    /**
     * Builder sets none of these numbers or raw texts and nothing in this class reads them, so
     * each starts at 0 or empty.
     */
    var lValue: Int = 0
    var mValue: Int = 0
    var nValue: Int = 0
    var oValue: Int = 0
    var parsedFieldB: Int = 0
    var parsedFieldC: Int = 0
    var parsedFieldD: Int = 0
    var parsedFieldE: Int = 0
    var parsedFieldF: Int = 0
    var parsedFieldG: Int = 0
    var parsedFieldH: Int = 0
    var firstParsedValue: Int = 0
    var secondParsedValue: Int = 0
    var thirdParsedValue: Int = 0
    var fourthParsedValue: Int = 0
    var fifthParsedValue: Int = 0
    var sixthParsedValue: Int = 0
    var seventhParsedValue: Int = 0
    var eighthParsedValue: Int = 0
    var ninthParsedValue: Int = 0
    var firstRawText: String = ""
    var secondRawText: String = ""
    var thirdRawText: String = ""
    var fourthRawText: String = ""
    var fifthRawText: String = ""

    companion object {
        /**
         * Picks from [list] the text written for [locale]: first an entry whose language tag is
         * the locale's full tag ("fr-CA"), else the entry of the bare language ("fr"), else one of
         * the language in another region ("fr-BE"). Entries that are not [LocalizedString]s are
         * skipped. Null when nothing matches, so callers can keep their current text.
         */
        fun findLocalizedText(list: List<*>, locale: Locale): String? {
            // Entries of other types are dropped before matching, so a list that holds only plain
            // strings always yields null.
            val texts = list.filterIsInstance<LocalizedString>()
            // toLanguageTag joins with a hyphen, so Locale("fr", "CA") gives "fr-CA". An entry
            // written "fr_CA" misses the first pass but matches the third, whose cut at '-' or '_'
            // leaves "fr".
            val tag = locale.toLanguageTag()
            // Each pass takes the first match in list order. Trace for locale fr-CA with entries
            // en, fr-BE, fr: the tag "fr-CA" matches none, then the bare language "fr" matches the
            // third entry, so its text wins over fr-BE even though fr-BE comes earlier.
            // Comparisons ignore case, so "FR" matches "fr".
            return (texts.firstOrNull { it.language.equals(tag, ignoreCase = true) }
                ?: texts.firstOrNull { it.language.equals(locale.language, ignoreCase = true) }
                ?: texts.firstOrNull { it.language.substringBefore('-').substringBefore('_').equals(locale.language, ignoreCase = true) })
                ?.text
        }

        /**
         * Gives the same result as findLocalizedText for every argument.
         */
        fun findLocalized(list: List<*>, locale: Locale): String? = findLocalizedText(list, locale)

        /**
         * Also returns the result of findLocalizedText unchanged.
         */
        fun localizedText(list: List<*>, locale: Locale): String? = findLocalizedText(list, locale)

        /** Parses a colour of the configuration ("#RRGGBB", "#AARRGGBB" or a colour name) to ARGB. */
        fun parse(string: String): Int = Color.parseColor(string)

        /**
         * Returns what parse returns and throws the same IllegalArgumentException when
         * Color.parseColor does not know the string, such as the short form "#f00".
         */
        fun parseValue(string: String): Int = parse(string)

        /**
         * Behaves the same as parse and parseValue.
         */
        fun parseString(string: String): Int = parse(string)
    }

    /**
     * Reads every default from the given context's resources, so the texts follow that context's
     * language configuration.
     */
    class Builder(private val context: Context) {
        /**
         * Each call makes a fresh theme, so themes built by one Builder share no state.
         */
        fun build(): AppConsentTheme = AppConsentTheme().apply {
            actionBarColor = color(R.color.appconsent_v3_action_bar)
            actionBarTextColor = color(R.color.appconsent_v3_action_bar_text)
            buttonBackgroundColor = color(R.color.appconsent_v3_button_background)

            noticeActionBarTitle = string(R.string.appconsent_notice_action_bar_title)
            introductionTitleText = string(R.string.appconsent_introduction_title)
            introductionText = string(R.string.appconsent_introduction_text)
            // Copied after introductionText is read, so both start with the same resource text.
            introductionTextResolved = introductionText
            buttonAcceptAllText = string(R.string.appconsent_accept_all_button)
            buttonDenyAllText = string(R.string.appconsent_deny_all_button)
            buttonConfigureText = string(R.string.appconsent_configure_button)
            buttonLearnMoreText = string(R.string.appconsent_learn_more_button)
            continueWithoutAcceptingText = string(R.string.appconsent_continue_without_accepting_button)
            buttonSeeMoreLegalText = string(R.string.appconsent_see_more_legal_text_button)
            buttonRefineByPartner = string(R.string.appconsent_refine_by_partner_button)
            buttonClose = string(R.string.appconsent_close_button)
            buttonSaveText = string(R.string.appconsent_save_button)
            noticeChoice = string(R.string.appconsent_notice_choice)
            noticeStackSwitchTitle = string(R.string.appconsent_stack_switch_title)
            noticeLabelDataCollectionText = string(R.string.appconsent_label_data_collection)
            noticeLabelOtherUsageText = string(R.string.appconsent_label_other_usage)
            noticeMandatoryPurposeTitle = string(R.string.appconsent_mandatory_purpose_title)
            noticeMandatoryPurposeDesc = string(R.string.appconsent_mandatory_purpose_desc)
            noticeMandatoryFeatureTitle = string(R.string.appconsent_mandatory_feature_title)
            noticeMandatoryFeatureDesc = string(R.string.appconsent_mandatory_feature_desc)

            noticeConsentableDetailLabel1 = string(R.string.appconsent_consentable_detail_label)
            consentablePolicy = string(R.string.appconsent_consentable_policy)
            mandatorySectionVendors = string(R.string.appconsent_vendors_header)
            vendorsHeader = string(R.string.appconsent_vendors_header)
            vendorCompulsory = string(R.string.appconsent_vendor_compulsory)
            vendorFeature = string(R.string.appconsent_vendor_feature)
            vendorPolicy = string(R.string.appconsent_vendor_policy)
            vendorPurpose = string(R.string.appconsent_vendor_purpose)
            vendorUnderLegInt = string(R.string.appconsent_vendor_under_leg_int)
            vendorUnderConsent = string(R.string.appconsent_vendor_under_consent)
            vendorLegInt = string(R.string.appconsent_vendor_leg_int)
            vendorLegIntPopover = string(R.string.appconsent_vendor_leg_int_popover)
            vendorNonLegIntPopover = string(R.string.appconsent_vendor_non_leg_int_popover)
            vendorTabIabText = string(R.string.appconsent_vendor_tab_iab)
            vendorTabOtherText = string(R.string.appconsent_vendor_tab_other)
            buttonOpposeLegint = string(R.string.appconsent_oppose_legint_button)

            finishTitleText = string(R.string.appconsent_finish_title)
            finishSubtitleText = string(R.string.appconsent_finish_subtitle)
            finishDescriptionText = string(R.string.appconsent_finish_description)
        }

        /**
         * getString throws Resources.NotFoundException for an id missing from the resources.
         */
        private fun string(id: Int): String = context.getString(id)

        /**
         * ContextCompat.getColor resolves the colour with the context's theme on API levels that
         * support it and returns it as an ARGB int.
         */
        private fun color(id: Int): Int = ContextCompat.getColor(context, id)
    }
}
