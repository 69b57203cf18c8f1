/*
 * Resolves a fixed set of locale texts, links and flags from a Gson JsonObject, and can render
 * them all as one JSON object string. When a key is absent, each lookup falls back to an Android
 * string resource, literal text or a Boolean constant. A present key yields its JsonElement, or
 * that element's toString() for the String-typed accessors, and that text is already a JSON
 * literal; getDefaultText wraps a fallback in quote marks so both kinds splice into toJsonString
 * the same way. toJsonString calls the accessors in turn with one key per margin-prefixed line,
 * strips the margins with trimMargin and replaces each comma-newline with a comma, giving a
 * single-line object followed by a newline, indentation and the closing brace. Nothing is cached:
 * each call reads the JsonObject again and, for missing keys, the Context's resources, while the
 * JsonObject itself is only read here, never changed.
 */
package com.welsavel.igniteui.extension

import android.content.Context
import androidx.annotation.StringRes
import com.welsavel.igniteui.R
import com.google.gson.JsonObject

/**
 * Keeps references to the Context, used only to resolve fallback string resources, and to the
 * JsonObject that supplies override values. Neither is copied, so changes the owner makes to the
 * JsonObject show up on the next accessor call. The accessors are not declared open, so a subclass
 * can add members but cannot change how an existing key is looked up or defaulted.
 */
open class LocaleConfigItems constructor(private val context: Context, private val jsonObject: JsonObject) {

    /**
     * Looks the resource up through context.resources when the accessor runs, so the fallback
     * follows the configuration in effect for that Context at that moment. It then hands the text
     * to the String overload for quoting. Example: a resource whose text is Open becomes "Open",
     * six characters including both quote marks.
     */
    private fun getDefaultText(@StringRes stringRefId: Int): String =
        getDefaultText(context.resources.getString(stringRefId))

    /**
     * Wraps the text in one quote mark at each end, the same shape Gson prints for a string
     * JsonPrimitive. Because of this, toJsonString can splice either a fallback or a JSON value
     * without adding quotes of its own. An empty text gives just the two quote marks, which is an
     * empty JSON string.
     */
    private fun getDefaultText(text: String): String =
        "\"${text}\""

    /**
     * Formats the first resource with the text of the second as its single format argument, so a
     * %1$s placeholder in the first receives it, and then quotes the combined result. Example: if
     * the first resource read Sent by %1$s and the second read X, the fallback would be "Sent by
     * X" including the quotes. A first resource without a placeholder leaves the argument unused.
     */
    private fun getDefaultTextWithTextInsertion(@StringRes stringRefId: Int, @StringRes insertionId: Int): String =
        getDefaultText(context.resources.getString(stringRefId, context.resources.getString(insertionId)))

    /**
     * The fallback applies only when the key is absent: Gson's JsonObject.get returns null for a
     * missing key but returns a JsonNull element for an explicit JSON null. For a string
     * primitive, asBoolean compares the text with true ignoring case, so "TRUE" gives true and
     * "yes" gives false. The Kotlin Boolean result prints as true or false without quotes in
     * toJsonString.
     */
    private fun getFieldOrDefault(field: String, defaultValue: Boolean): Boolean =
        jsonObject.get(field)?.asBoolean ?: defaultValue

    /**
     * A present value is returned as its JSON serialization rather than its raw content. So a JSON
     * string Gratis comes back as "Gratis" with its quote marks and any escapes, a number as bare
     * digits, and a JSON null as the text null. Only an absent key produces the quoted literal
     * fallback.
     */
    private fun getFieldOrDefault(field: String, defaultValue: String): String =
        jsonObject.get(field)?.toString() ?: getDefaultText(defaultValue)

    /**
     * Kotlin picks this overload whenever the second argument is an Int such as an R.string id,
     * and picks the Boolean overload for true or false. The result is always a String, which is
     * why the accessors built on it are typed String while the inline lookups return Any. Both
     * kinds print the same text in toJsonString.
     */
    private fun getFieldOrDefault(field: String, @StringRes defaultValue: Int): String =
        jsonObject.get(field)?.toString() ?: getDefaultText(defaultValue)

    /**
     * Returns either the JsonElement itself or a quoted fallback String, typed Any because the two
     * branches share no narrower type, so callers can rely only on its toString(). The elvis
     * operator resolves the resource only when the key is missing, exactly as the inline
     * get-or-default accessors do.
     */
    private fun getLocalizedValue(key: String, @StringRes fallbackResource: Int): Any =
        jsonObject.get(key) ?: getDefaultText(fallbackResource)

    /**
     * The right side of the elvis operator runs only when get returns null, so the resource is
     * read only for a missing key. Example: with {"AboutName":"Info"} this returns the
     * JsonPrimitive that prints as "Info". With an empty JsonObject it returns the about resource
     * text wrapped in quotes.
     */
    fun AboutName(): Any =
        jsonObject.get("AboutName") ?: getDefaultText(R.string.about)

    /**
     * Typed String because getFieldOrDefault converts a present value with toString() instead of
     * handing back the element. The text this contributes to toJsonString is the same either way:
     * the serialized JSON value, or the quoted resource.
     */
    fun AboutThisApp(): String =
        getFieldOrDefault("AboutThisApp", R.string.app_details_about_this_app)

    /**
     * Like every accessor, this reads the key again on each call. Repeated calls from toJsonString
     * and from elsewhere each touch the JsonObject and, when the key is missing, the resources, so
     * a changed payload or configuration shows up at once.
     */
    fun AboutUrl(): Any =
        jsonObject.get("AboutUrl") ?: getDefaultText(R.string.about_url)

    /**
     * The fallback is the app_details_footer_text2 resource, not one named after the key. Do not
     * assume that key names and resource names match when editing defaults.
     */
    fun AppDetailsFooterText(): Any =
        getLocalizedValue("AppDetailsFooterText", R.string.app_details_footer_text2)

    fun AppInfo(): String =
        getFieldOrDefault("AppInfo", R.string.app_details_app_info)

    fun AppInstallNotice(): Any =
        jsonObject.get("AppInstallNotice") ?: getDefaultText(R.string.dd_app_install_notice)

    fun AppInstalled(): Any =
        jsonObject.get("AppInstalled") ?: getDefaultText(R.string.dd_app_installed)

    /**
     * No resource backs this key. When it is missing the result is two quote marks, an empty JSON
     * string, so toJsonString still emits the key instead of leaving it out.
     * AppListButtonMiddleText, AppListButtonRightText, AppTitle, AppNotFound, CustomerName,
     * Downloads and MsgNewApps behave the same way.
     */
    fun AppListButtonLeftText(): Any =
        jsonObject.get("AppListButtonLeftText") ?: getDefaultText("")

    fun AppListButtonMiddleText(): Any =
        jsonObject.get("AppListButtonMiddleText") ?: getDefaultText("")

    fun AppListButtonRightText(): Any =
        jsonObject.get("AppListButtonRightText") ?: getDefaultText("")

    /**
     * Unlike the Left, Middle and Right button texts just above, this key has a resource fallback,
     * so its default text comes from applist_gmba_button_right_text rather than being empty.
     */
    fun AppListGMBAButtonRightText(): Any = getLocalizedValue("AppListGMBAButtonRightText", R.string.applist_gmba_button_right_text)

    fun AppNotFound(): Any =
        jsonObject.get("AppNotFound") ?: getDefaultText("")

    /**
     * AppPermissions and Permissions, further down, read different keys and fall back to different
     * resources. Setting one in the payload leaves the other at its default.
     */
    fun AppPermissions(): String =
        getFieldOrDefault("AppPermissions", R.string.app_details_app_permissions)

    fun AppPlayStore(): Any =
        jsonObject.get("AppPlayStore") ?: getDefaultText(R.string.app_details_activity_play_store)

    /**
     * AppPrivacyPolicy, PrivacyPolicyText and PrivacyPolicyUrl all fall back to the
     * app_details_footer_pp resource. With none of the three keys set they emit identical text,
     * and editing that resource changes all three at once.
     */
    fun AppPrivacyPolicy(): Any =
        jsonObject.get("AppPrivacyPolicy") ?: getDefaultText(R.string.app_details_footer_pp)

    fun AppTitle(): Any =
        jsonObject.get("AppTitle") ?: getDefaultText("")

    fun CancelRecommendationsName(): Any =
        jsonObject.get("CancelRecommendationsName") ?: getDefaultText(R.string.unsubscribe)

    fun Category(): Any =
        jsonObject.get("Category") ?: getDefaultText(R.string.app_details_activity_parameter_category)

    /**
     * The three CcpaFolders accessors are independent lookups. A payload may override only the
     * title, and the description and action URL still come from their own resources.
     */
    fun CcpaFoldersNotificationActionUrl(): Any =
        jsonObject.get("CcpaFoldersNotificationActionUrl") ?: getDefaultText(R.string.ccpa_folders_notification_action_url)

    fun CcpaFoldersNotificationDescription(): Any =
        jsonObject.get("CcpaFoldersNotificationDescription") ?: getDefaultText(R.string.ccpa_folders_notification_description)

    fun CcpaFoldersNotificationTitle(): Any =
        jsonObject.get("CcpaFoldersNotificationTitle") ?: getDefaultText(R.string.ccpa_folders_notification_title)

    fun ConsentSettingsName(): Any =
        jsonObject.get("ConsentSettingsName") ?: getDefaultText(R.string.consent_settings)

    fun CustomerName(): Any =
        jsonObject.get("CustomerName") ?: getDefaultText("")

    fun DNSName(): Any =
        jsonObject.get("DNSName") ?: getDefaultText(R.string.dns)

    /**
     * DeepLinkDialogSomethingWentWrong uses its own key and resource, separate from
     * MsgGeneralError. Overriding one of the two leaves the other text unchanged.
     */
    fun DeepLinkDialogLoading(): Any =
        jsonObject.get("DeepLinkDialogLoading") ?: getDefaultText(R.string.deep_link_dialog_loading)

    fun DeepLinkDialogSomethingWentWrong(): Any =
        jsonObject.get("DeepLinkDialogSomethingWentWrong") ?: getDefaultText(R.string.deep_link_dialog_something_went_wrong)

    /**
     * The Demographics accessors go through getLocalizedValue rather than the inline
     * get-or-default form. Both forms give the same result: the JsonElement when the key is
     * present, or the quoted resource text when it is absent.
     */
    fun DemographicsAgePrompt(): Any =
        getLocalizedValue("DemographicsAgePrompt", R.string.demographics_age_prompt)

    fun DemographicsGenderOther(): Any =
        getLocalizedValue("DemographicsGenderOther", R.string.demographics_gender_other)

    fun DemographicsGenderPrompt(): Any =
        getLocalizedValue("DemographicsGenderPrompt", R.string.demographics_gender_prompt)

    fun DemographicsIgnoreButtonText(): Any =
        getLocalizedValue("DemographicsIgnoreButtonText", R.string.demographics_ignore_button_text)

    fun DemographicsNextButtonText(): Any =
        getLocalizedValue("DemographicsNextButtonText", R.string.demographics_next_button_text)

    fun DemographicsSubtitle(): Any =
        getLocalizedValue("DemographicsSubtitle", R.string.demographics_subtitle)

    fun DemographicsTitle(): Any =
        getLocalizedValue("DemographicsTitle", R.string.demographics_title)

    /**
     * Deselect and SelectToInstall fall back to separate uncheck and check resources and read
     * separate keys. Changing one label leaves the other as it was.
     */
    fun Deselect(): Any =
        jsonObject.get("Deselect") ?: getDefaultText(R.string.app_details_activity_button_action_to_uncheck)

    fun Developer(): Any =
        jsonObject.get("Developer") ?: getDefaultText(R.string.app_details_activity_developer)

    fun DeveloperContact(): String =
        getFieldOrDefault("DeveloperContact", R.string.app_details_developer_contact)

    fun DialogNetworkError(): Any =
        jsonObject.get("DialogNetworkError") ?: getDefaultText(R.string.dialog_network_error)

    fun DownloadSize(): String =
        getFieldOrDefault("DownloadSize", R.string.app_details_download_size)

    fun Downloading(): Any =
        jsonObject.get("Downloading") ?: getDefaultText(R.string.dd_downloading)

    fun Downloads(): Any =
        jsonObject.get("Downloads") ?: getDefaultText("")

    /**
     * Example: with {"Free":"Gratis"} the JsonPrimitive prints as "Gratis" with its quotes. With
     * {"Free":0} it prints 0 without quotes, and toJsonString copies that number into its output
     * unchanged. The resource is consulted only when Free is absent.
     */
    fun Free(): Any =
        jsonObject.get("Free") ?: getDefaultText(R.string.app_details_activity_free)

    fun GmbaUITitle(): Any =
        jsonObject.get("GmbaUITitle") ?: getDefaultText(R.string.mba_ui_title)

    fun IgniteLoadingScreenTitleText(): Any =
        jsonObject.get("IgniteLoadingScreenTitleText") ?: getDefaultText(R.string.ignite_loading_screen_title)

    fun InAppPurchases(): Any =
        jsonObject.get("InAppPurchases") ?: getDefaultText(R.string.app_details_activity_iap)

    /**
     * Unlike InstantInstall, which returns the element or the quoted resource as Any, this returns
     * a String. The two forms produce the same text when placed in toJsonString.
     */
    fun Install(): String =
        getFieldOrDefault("Install", R.string.app_details_install)

    /**
     * InstallPageBodyText and InstallPageButtonText share their fallback resources, ip_body_text
     * and ip_btn_close, with the IntervalWizard install page accessors. With neither key set each
     * pair yields identical text, and editing those resources changes both pairs.
     */
    fun InstallPageBodyText(): Any =
        jsonObject.get("InstallPageBodyText") ?: getDefaultText(R.string.ip_body_text)

    fun InstallPageButtonText(): Any =
        jsonObject.get("InstallPageButtonText") ?: getDefaultText(R.string.ip_btn_close)

    fun InstallPageCancel(): Any =
        jsonObject.get("InstallPageCancel") ?: getDefaultText(R.string.app_list_install_page_cancel)

    fun InstallPageDownloading(): Any =
        jsonObject.get("InstallPageDownloading") ?: getDefaultText(R.string.app_list_install_page_downloading)

    fun InstallPageInstall(): Any =
        jsonObject.get("InstallPageInstall") ?: getDefaultText(R.string.app_list_install_page_install)

    fun InstallPageOpen(): Any =
        jsonObject.get("InstallPageOpen") ?: getDefaultText(R.string.app_list_install_page_open)

    /**
     * The plural and singular titles are separate keys with separate resources. This class does no
     * pluralisation or count formatting and does not choose between them.
     */
    fun InstallPageTitlePluralText(): Any =
        jsonObject.get("InstallPageTitlePluralText") ?: getDefaultText(R.string.app_list_install_page_title_plural)

    fun InstallPageTitleSingularText(): Any =
        jsonObject.get("InstallPageTitleSingularText") ?: getDefaultText(R.string.app_list_install_page_title_singular)

    fun InstallToastMessage(): Any =
        jsonObject.get("InstallToastMessage") ?: getDefaultText(R.string.app_details_activity_install_toast_message)

    fun Installed(): Any =
        jsonObject.get("Installed") ?: getDefaultText(R.string.card_installed)

    /**
     * Installing and MsgAppAlreadyDownloading fall back to the same
     * app_details_activity_already_in_progress resource. Their default text matches unless the
     * payload sets one of the two keys.
     */
    fun Installing(): Any =
        jsonObject.get("Installing") ?: getDefaultText(R.string.app_details_activity_already_in_progress)

    fun InstantInstall(): Any =
        jsonObject.get("InstantInstall") ?: getDefaultText(R.string.app_details_activity_button_install)

    /**
     * Falls back to ip_body_text, the same resource as InstallPageBodyText. An empty payload gives
     * the two accessors equal text, but a payload that sets only one key makes them differ.
     */
    fun IntervalWizardInstallPageBodyText(): Any = getLocalizedValue("IntervalWizardInstallPageBodyText", R.string.ip_body_text)

    fun IntervalWizardInstallPageButtonText(): Any = getLocalizedValue("IntervalWizardInstallPageButtonText", R.string.ip_btn_close)

    /**
     * The plural and singular IntervalWizard titles reuse the app_list install page title
     * resources, mirroring InstallPageTitlePluralText and InstallPageTitleSingularText.
     */
    fun IntervalWizardInstallPageTitlePluralText(): Any = getLocalizedValue("IntervalWizardInstallPageTitlePluralText", R.string.app_list_install_page_title_plural)

    fun IntervalWizardInstallPageTitleSingularText(): Any = getLocalizedValue("IntervalWizardInstallPageTitleSingularText", R.string.app_list_install_page_title_singular)

    /**
     * Defaults to true, so an empty or unrelated JsonObject counts as supported. The value is
     * emitted unquoted, as in "IsLanguageSupported":true.
     */
    fun IsLanguageSupported(): Boolean =
        getFieldOrDefault("IsLanguageSupported", true)

    /**
     * Defaults to false, the opposite of IsLanguageSupported. A JsonObject that lacks this key
     * reports false even when every other key is present, so this flag comes only from the
     * payload, never from the other keys.
     */
    fun IsLocaleConfigReceived(): Boolean =
        getFieldOrDefault("IsLocaleConfigReceived", false)

    fun ListHeaderText(): Any =
        jsonObject.get("ListHeaderText") ?: getDefaultText(R.string.select_all_header_text)

    /**
     * The fallback is the apiVersion resource, quoted, so the default always appears as a JSON
     * string. Example: if the resource read 3, the output holds "3". A payload value of
     * {"LocaleConfigVersion":3} instead appears as bare 3, because the number primitive prints
     * without quotes.
     */
    fun LocaleConfigVersion(): Any =
        jsonObject.get("LocaleConfigVersion") ?: getDefaultText(R.string.apiVersion)

    /**
     * Each Action accessor in the MR sets has a resource fallback, while its Action2 partner has
     * none and defaults to an empty JSON string.
     */
    fun MRInitialReminderNotificationAction(): Any =
        getLocalizedValue("MRInitialReminderNotificationAction", R.string.mr_initial_reminder_notification_action)

    fun MRInitialReminderNotificationAction2(): Any =
        jsonObject.get("MRInitialReminderNotificationAction2") ?: getDefaultText("")

    fun MRInitialReminderNotificationDescription(): Any =
        getLocalizedValue("MRInitialReminderNotificationDescription", R.string.mr_initial_reminder_notification_description)

    fun MRInitialReminderNotificationTitle(): Any =
        getLocalizedValue("MRInitialReminderNotificationTitle", R.string.mr_initial_reminder_notification_title)

    /**
     * The MRRetryReminder set mirrors the MRInitialReminder set key for key but uses its own
     * resources, so the two notification texts can differ even with an empty payload.
     */
    fun MRRetryReminderNotificationAction(): Any =
        getLocalizedValue("MRRetryReminderNotificationAction", R.string.mr_retry_reminder_notification_action)

    fun MRRetryReminderNotificationAction2(): Any =
        jsonObject.get("MRRetryReminderNotificationAction2") ?: getDefaultText("")

    fun MRRetryReminderNotificationDescription(): Any =
        getLocalizedValue("MRRetryReminderNotificationDescription", R.string.mr_retry_reminder_notification_description)

    fun MRRetryReminderNotificationTitle(): Any =
        getLocalizedValue("MRRetryReminderNotificationTitle", R.string.mr_retry_reminder_notification_title)

    /**
     * The MRWizard accessors follow the same pattern: title, description and action have
     * resources, while Action2 falls back to the empty string.
     */
    fun MRWizardNotificationAction(): Any =
        getLocalizedValue("MRWizardNotificationAction", R.string.mr_wizard_notification_action)

    fun MRWizardNotificationAction2(): Any =
        jsonObject.get("MRWizardNotificationAction2") ?: getDefaultText("")

    fun MRWizardNotificationDescription(): Any =
        getLocalizedValue("MRWizardNotificationDescription", R.string.mr_wizard_notification_description)

    fun MRWizardNotificationTitle(): Any =
        getLocalizedValue("MRWizardNotificationTitle", R.string.mr_wizard_notification_title)

    /**
     * Shares its fallback resource with Installing. Overriding this key does not change
     * Installing, and the reverse also holds.
     */
    fun MsgAppAlreadyDownloading(): Any =
        jsonObject.get("MsgAppAlreadyDownloading") ?: getDefaultText(R.string.app_details_activity_already_in_progress)

    fun MsgAppDownloadFailedRetry(): Any =
        jsonObject.get("MsgAppDownloadFailedRetry") ?: getDefaultText(R.string.notification_download_failed_manual_restart_description)

    fun MsgAppListEmpty(): Any =
        jsonObject.get("MsgAppListEmpty") ?: getDefaultText(R.string.app_list_empty_view_text)

    fun MsgDownloadFailed(): Any =
        jsonObject.get("MsgDownloadFailed") ?: getDefaultText(R.string.download_failure_notification_title)

    fun MsgDownloadPending(): Any =
        jsonObject.get("MsgDownloadPending") ?: getDefaultText(R.string.notification_download_pending)

    /**
     * MsgDownloading, MsgDownloadPending, MsgInQueue and MsgPending each read their own key and
     * resource. None defaults to another accessor's value, so each can be overridden on its own.
     */
    fun MsgDownloading(): Any =
        jsonObject.get("MsgDownloading") ?: getDefaultText(R.string.notification_downloading)

    fun MsgGeneralError(): Any =
        jsonObject.get("MsgGeneralError") ?: getDefaultText(R.string.app_details_activity_something_went_wrong)

    fun MsgGoToPlayStore(): Any =
        jsonObject.get("MsgGoToPlayStore") ?: getDefaultText(R.string.notification_goto_play_store)

    /**
     * The MsgInLife title, description and action default to lifecycle_notification resources. The
     * matching UrlInLifeNotificationImage and UrlInLifeNotificationLargeIcon default to empty
     * strings instead.
     */
    fun MsgInLifeNotificationAction(): Any =
        jsonObject.get("MsgInLifeNotificationAction") ?: getDefaultText(R.string.lifecycle_notification_action)

    fun MsgInLifeNotificationDescription(): Any =
        jsonObject.get("MsgInLifeNotificationDescription") ?: getDefaultText(R.string.lifecycle_notification_description)

    fun MsgInLifeNotificationTitle(): Any =
        jsonObject.get("MsgInLifeNotificationTitle") ?: getDefaultText(R.string.lifecycle_notification_title)

    fun MsgInQueue(): Any =
        jsonObject.get("MsgInQueue") ?: getDefaultText(R.string.notification_in_queue)

    fun MsgInstallFailed(): Any =
        jsonObject.get("MsgInstallFailed") ?: getDefaultText(R.string.notification_install_failed)

    fun MsgInstalling(): Any =
        jsonObject.get("MsgInstalling") ?: getDefaultText(R.string.notification_installing)

    fun MsgInstantDownloadProcessing(): Any =
        jsonObject.get("MsgInstantDownloadProcessing") ?: getDefaultText(R.string.app_details_activity_loading)

    /**
     * The MBA2 action, description and title fall back to the same silent-install resources as
     * MsgMBANotificationAction, MsgMBANotificationDescription and MsgMBANotificationTitle. Each
     * pair prints identical text until the payload sets one of its keys.
     */
    fun MsgMBA2NotificationAction(): Any =
        jsonObject.get("MsgMBA2NotificationAction") ?: getDefaultText(R.string.notification_silent_install_action_more_info)

    fun MsgMBA2NotificationAction2(): Any =
        jsonObject.get("MsgMBA2NotificationAction2") ?: getDefaultText("")

    fun MsgMBA2NotificationDescription(): Any =
        jsonObject.get("MsgMBA2NotificationDescription") ?: getDefaultText(R.string.notification_silent_install_desc)

    /**
     * Has no resource, so a missing image URL becomes an empty JSON string rather than being
     * omitted from toJsonString.
     */
    fun MsgMBA2NotificationImageUrl(): Any =
        jsonObject.get("MsgMBA2NotificationImageUrl") ?: getDefaultText("")

    fun MsgMBA2NotificationTitle(): Any =
        jsonObject.get("MsgMBA2NotificationTitle") ?: getDefaultText(R.string.notification_silent_install_title)

    fun MsgMBAAppInfoProviderName(): Any =
        jsonObject.get("MsgMBAAppInfoProviderName") ?: getDefaultText(R.string.mba_provider_name_text)

    fun MsgMBAAppInfoProviderSuffix(): Any =
        jsonObject.get("MsgMBAAppInfoProviderSuffix") ?: getDefaultText(R.string.mba_provider_suffix_text)

    /**
     * Counterpart of MsgMBA2NotificationAction and backed by the same resource. The two keys are
     * still read independently.
     */
    fun MsgMBANotificationAction(): Any =
        jsonObject.get("MsgMBANotificationAction") ?: getDefaultText(R.string.notification_silent_install_action_more_info)

    fun MsgMBANotificationDescription(): Any =
        jsonObject.get("MsgMBANotificationDescription") ?: getDefaultText(R.string.notification_silent_install_desc)

    fun MsgMBANotificationTitle(): Any =
        jsonObject.get("MsgMBANotificationTitle") ?: getDefaultText(R.string.notification_silent_install_title)

    fun MsgNewApps(): Any =
        jsonObject.get("MsgNewApps") ?: getDefaultText("")

    fun MsgNoNetwork(): Any =
        jsonObject.get("MsgNoNetwork") ?: getDefaultText(R.string.no_network_connection)

    fun MsgNotEnoughSpaceBodyAllApps(): Any =
        jsonObject.get("MsgNotEnoughSpaceBodyAllApps") ?: getDefaultText(R.string.not_enough_space_details_for_selecting_all)

    fun MsgNotEnoughSpaceBodyApp(): Any =
        jsonObject.get("MsgNotEnoughSpaceBodyApp") ?: getDefaultText(R.string.not_enough_space_details)

    fun MsgNotEnoughSpaceTitle(): Any =
        jsonObject.get("MsgNotEnoughSpaceTitle") ?: getDefaultText(R.string.not_enough_space)

    /**
     * The opt-out action has a resource fallback, while MsgOptOutNotificationAction2 defaults to
     * an empty JSON string.
     */
    fun MsgOptOutNotificationAction(): Any =
        jsonObject.get("MsgOptOutNotificationAction") ?: getDefaultText(R.string.first_boot_opt_out_action_text)

    fun MsgOptOutNotificationAction2(): Any =
        jsonObject.get("MsgOptOutNotificationAction2") ?: getDefaultText("")

    /**
     * This is the only fallback built from two resources: the first_boot_opt_out_company text is
     * inserted into first_boot_opt_out_description_text through getDefaultTextWithTextInsertion. A
     * payload value is used as is, with no insertion applied.
     */
    fun MsgOptOutNotificationDescription(): Any =
        jsonObject.get("MsgOptOutNotificationDescription")
            ?: getDefaultTextWithTextInsertion(R.string.first_boot_opt_out_description_text, R.string.first_boot_opt_out_company)

    fun MsgOptOutNotificationTitle(): Any =
        jsonObject.get("MsgOptOutNotificationTitle") ?: getDefaultText(R.string.first_boot_opt_out_title_text)

    fun MsgPending(): Any =
        jsonObject.get("MsgPending") ?: getDefaultText(R.string.notification_pending)

    fun MsgRatesAndChargesApply(): Any =
        jsonObject.get("MsgRatesAndChargesApply") ?: getDefaultText(R.string.app_details_data_usage_disclaimer)

    /**
     * MsgReminder and MsgReminderNotificationDescription both fall back to
     * reminder_notification_description, so their default text is the same.
     */
    fun MsgReminder(): Any =
        jsonObject.get("MsgReminder") ?: getDefaultText(R.string.reminder_notification_description)

    fun MsgReminderNotificationDescription(): Any =
        jsonObject.get("MsgReminderNotificationDescription") ?: getDefaultText(R.string.reminder_notification_description)

    fun MsgReminderNotificationTitle(): Any =
        jsonObject.get("MsgReminderNotificationTitle") ?: getDefaultText(R.string.reminder_notification_title)

    fun MsgTapCanceled(): Any =
        jsonObject.get("MsgTapCanceled") ?: getDefaultText(R.string.notification_canceled)

    fun MsgTapRetry(): Any =
        jsonObject.get("MsgTapRetry") ?: getDefaultText(R.string.notification_retry)

    fun MsgTapToLaunch(): Any =
        jsonObject.get("MsgTapToLaunch") ?: getDefaultText(R.string.notification_successfully_installed)

    fun MsgYourAppEnqueued(): Any =
        jsonObject.get("MsgYourAppEnqueued") ?: getDefaultText(R.string.app_details_activity_download_will_begin_shortly)

    fun MsgYourAppEnqueuedError(): Any =
        jsonObject.get("MsgYourAppEnqueuedError") ?: getDefaultText(R.string.download_enqueued_network_error)

    /**
     * The Default-importance channel name has no resource and defaults to an empty JSON string,
     * while the Low-importance name below falls back to notification_channel_name_app_actions.
     */
    fun NotificationChannelAppActionsImportanceDefaultName(): Any =
        jsonObject.get("NotificationChannelAppActionsImportanceDefaultName") ?: getDefaultText("")

    fun NotificationChannelAppActionsImportanceLowName(): Any =
        jsonObject.get("NotificationChannelAppActionsImportanceLowName")
            ?: getDefaultText(R.string.notification_channel_name_app_actions)

    fun NotificationChannelAppRecommendationsName(): Any =
        jsonObject.get("NotificationChannelAppRecommendationsName")
            ?: getDefaultText(R.string.notification_channel_name_app_recommendations)

    fun NotificationChannelAppRemindersName(): Any =
        jsonObject.get("NotificationChannelAppRemindersName") ?: getDefaultText(R.string.notification_channel_name_app_reminders)

    /**
     * NotificationChannelAppTrueStiName and NotificationChannelAppTrueStiWoSoundName use different
     * keys and resources, so the two channel names are distinct by default.
     */
    fun NotificationChannelAppTrueStiName(): Any =
        jsonObject.get("NotificationChannelAppTrueStiName") ?: getDefaultText(R.string.notification_channel_name_app_true_sti)

    fun NotificationChannelAppTrueStiWoSoundName(): Any =
        jsonObject.get("NotificationChannelAppTrueStiWoSoundName") ?: getDefaultText(R.string.notification_channel_name_app_true_sti_wo_sound)

    fun NotificationChannelCustom(): Any =
        jsonObject.get("NotificationChannelCustom") ?: getDefaultText(R.string.notification_channel_custom)

    fun NotificationChannelMBA(): Any =
        jsonObject.get("NotificationChannelMBA") ?: getDefaultText(R.string.notification_channel_mba)

    fun NotificationChannelPrivacyPolicyName(): Any =
        jsonObject.get("NotificationChannelPrivacyPolicyName") ?: getDefaultText(R.string.notification_channel_name_privacy_disclosure)

    /**
     * The fallback resource is fixed. Nothing here varies it with any other key or value, so the
     * default text is the same on every call.
     */
    fun OffersInAppPurchases(): String =
        getFieldOrDefault("OffersInAppPurchases", R.string.app_details_iap_true)

    fun Open(): Any =
        jsonObject.get("Open") ?: getDefaultText(R.string.dd_open)

    fun OpenApp(): Any =
        jsonObject.get("OpenApp") ?: getDefaultText(R.string.app_details_activity_button_open_app)

    fun OptInText(): Any =
        jsonObject.get("OptInText") ?: getDefaultText(R.string.app_list_opt_in_text)

    fun OptOutDialogBody(): Any =
        jsonObject.get("OptOutDialogBody") ?: getDefaultText(R.string.opt_out_dialog_message)

    /**
     * OptOutDialogCancel and TitleCancel share the cancel resource. With neither key set they
     * print the same text.
     */
    fun OptOutDialogCancel(): Any =
        jsonObject.get("OptOutDialogCancel") ?: getDefaultText(R.string.cancel)

    fun OptOutDialogConfirm(): Any =
        jsonObject.get("OptOutDialogConfirm") ?: getDefaultText(R.string.opt_out_dialog_button_confirm_and_exit)

    fun OptOutDialogTitle(): Any =
        jsonObject.get("OptOutDialogTitle") ?: getDefaultText(R.string.opt_out_dialog_title)

    fun Permissions(): String =
        getFieldOrDefault("Permissions", R.string.app_details_permissions)

    fun PoweredBy(): Any =
        jsonObject.get("PoweredBy") ?: getDefaultText(R.string.app_details_activity_powered_by)

    fun PreparingDownload(): Any =
        jsonObject.get("PreparingDownload") ?: getDefaultText(R.string.dd_preparing_download)

    fun Price(): Any =
        jsonObject.get("Price") ?: getDefaultText(R.string.app_details_activity_parameter_price)

    /**
     * PrivacyPolicy and PrivacyPolicyLink are String-typed and default to the title and developer
     * privacy policy resources. PrivacyPolicyName, PrivacyPolicyText and PrivacyPolicyUrl are
     * Any-typed, and all five read separate keys.
     */
    fun PrivacyPolicy(): String =
        getFieldOrDefault("PrivacyPolicy", R.string.app_details_privacy_policy_title)

    fun PrivacyPolicyLink(): String =
        getFieldOrDefault("PrivacyPolicyLink", R.string.app_details_activity_developer_privacy_policy)

    fun PrivacyPolicyName(): Any =
        jsonObject.get("PrivacyPolicyName") ?: getDefaultText(R.string.privacy_policy)

    fun PrivacyPolicyText(): Any =
        jsonObject.get("PrivacyPolicyText") ?: getDefaultText(R.string.app_details_footer_pp)

    fun PrivacyPolicyUrl(): Any =
        jsonObject.get("PrivacyPolicyUrl") ?: getDefaultText(R.string.app_details_footer_pp)

    /**
     * Falls back to the literal en rather than a resource, so the default does not follow the
     * Context's locale. With no key, the output holds "en" with its quotes.
     */
    fun RequestedLanguage(): Any =
        jsonObject.get("RequestedLanguage") ?: getDefaultText("en")

    /**
     * Uses the same literal en default, so with an empty payload RequestedLanguage and
     * ReturnedLanguage agree. A payload that sets only one of them makes the two differ.
     */
    fun ReturnedLanguage(): Any =
        jsonObject.get("ReturnedLanguage") ?: getDefaultText("en")

    fun Screenshots(): Any =
        jsonObject.get("Screenshots") ?: getDefaultText(R.string.app_details_activity_title_screenshots)

    /**
     * SeeMoreLink and ShowMore fall back to the same show_additional_information resource.
     * SeeMoreLink returns a String, ShowMore the element or text as Any.
     */
    fun SeeMoreLink(): String =
        getFieldOrDefault("SeeMoreLink", R.string.app_details_activity_button_show_additional_information)

    fun SelectToInstall(): Any =
        jsonObject.get("SelectToInstall") ?: getDefaultText(R.string.app_details_activity_button_action_to_check)

    /**
     * Uses the matching hide_additional_information resource, so ShowLess and ShowMore are paired
     * only through their resources, not through any shared key.
     */
    fun ShowLess(): Any =
        jsonObject.get("ShowLess") ?: getDefaultText(R.string.app_details_activity_button_hide_additional_information)

    fun ShowMore(): Any =
        jsonObject.get("ShowMore") ?: getDefaultText(R.string.app_details_activity_button_show_additional_information)

    /**
     * The SingleTap footer and its terms and privacy URLs use resources separate from the
     * SmartFolder ones, so either group can be changed without touching the other.
     */
    fun SingleTapFooter(): Any =
        jsonObject.get("SingleTapFooter") ?: getDefaultText(R.string.sti_footer_text)

    fun SingleTapPrivacyPolicyUrl(): Any =
        jsonObject.get("SingleTapPrivacyPolicyUrl") ?: getDefaultText(R.string.sti_privacy_url)

    fun SingleTapTermsOfUseUrl(): Any =
        jsonObject.get("SingleTapTermsOfUseUrl") ?: getDefaultText(R.string.sti_terms_url)

    fun Size(): Any =
        jsonObject.get("Size") ?: getDefaultText(R.string.app_details_activity_parameter_size)

    fun SloganText(): Any =
        jsonObject.get("SloganText") ?: getDefaultText(R.string.sloganText)

    fun SmartFolderFooter(): Any =
        jsonObject.get("SmartFolderFooter") ?: getDefaultText(R.string.smart_folder_footer_text)

    fun SmartFolderPrivacyPolicyUrl(): Any =
        jsonObject.get("SmartFolderPrivacyPolicyUrl") ?: getDefaultText(R.string.smart_folder_privacy_url)

    fun SmartFolderTermsOfUseUrl(): Any =
        jsonObject.get("SmartFolderTermsOfUseUrl") ?: getDefaultText(R.string.smart_folder_terms_url)

    /**
     * Defaults to false when the key is absent and prints unquoted in toJsonString. A string value
     * is parsed by asBoolean, so only text equal to true ignoring case turns it on.
     */
    fun SuppressSIMLessDevices(): Boolean =
        getFieldOrDefault("SuppressSIMLessDevices", false)

    fun TermsAndConditionsName(): Any =
        jsonObject.get("TermsAndConditionsName") ?: getDefaultText(R.string.terms_and_conditions)

    fun TermsAndConditionsText(): Any =
        jsonObject.get("TermsAndConditionsText") ?: getDefaultText(R.string.ws_terms_and_conditions_text)

    fun TermsAndConditionsUrl(): Any =
        jsonObject.get("TermsAndConditionsUrl") ?: getDefaultText(R.string.terms_url)

    fun TermsAndPrivacy(): Any =
        jsonObject.get("TermsAndPrivacy") ?: getDefaultText(R.string.app_details_activity_terms_of_use)

    fun TermsOfUse(): Any =
        jsonObject.get("TermsOfUse") ?: getDefaultText(R.string.dd_app_TermsOfUse)

    /**
     * Shares the cancel resource with OptOutDialogCancel, while TitleOk and TitleSettings each use
     * their own resource.
     */
    fun TitleCancel(): Any =
        jsonObject.get("TitleCancel") ?: getDefaultText(R.string.cancel)

    fun TitleOk(): Any =
        jsonObject.get("TitleOk") ?: getDefaultText(R.string.ok)

    fun TitleSettings(): Any =
        jsonObject.get("TitleSettings") ?: getDefaultText(R.string.settings)

    /**
     * The InLife image and large-icon URLs have no resources and default to empty JSON strings,
     * unlike the MR image URLs further down.
     */
    fun UrlInLifeNotificationImage(): Any =
        jsonObject.get("UrlInLifeNotificationImage") ?: getDefaultText("")

    fun UrlInLifeNotificationLargeIcon(): Any =
        jsonObject.get("UrlInLifeNotificationLargeIcon") ?: getDefaultText("")

    /**
     * The MR image and large-icon URLs fall back to resources and pass through getLocalizedValue.
     * The text is returned quoted and is not parsed or validated as a URL here.
     */
    fun UrlMRInitialReminderNotificationImage(): Any =
        getLocalizedValue("UrlMRInitialReminderNotificationImage", R.string.url_mr_initial_reminder_notification_image)

    fun UrlMRInitialReminderNotificationLargeIcon(): Any =
        getLocalizedValue("UrlMRInitialReminderNotificationLargeIcon", R.string.url_mr_initial_reminder_notification_large_icon)

    fun UrlMRRetryReminderNotificationImage(): Any =
        getLocalizedValue("UrlMRRetryReminderNotificationImage", R.string.url_mr_retry_reminder_notification_image)

    fun UrlMRRetryReminderNotificationLargeIcon(): Any =
        getLocalizedValue("UrlMRRetryReminderNotificationLargeIcon", R.string.url_mr_retry_reminder_notification_large_icon)

    fun UrlMRWizardNotificationImage(): Any =
        getLocalizedValue("UrlMRWizardNotificationImage", R.string.url_mr_wizard_notification_image)

    fun UrlMRWizardNotificationLargeIcon(): Any =
        getLocalizedValue("UrlMRWizardNotificationLargeIcon", R.string.url_mr_wizard_notification_large_icon)

    /**
     * String-typed like the other getFieldOrDefault accessors. A numeric payload value such as 2
     * becomes the text 2 and appears unquoted in toJsonString.
     */
    fun Version(): String =
        getFieldOrDefault("Version", R.string.app_details_version)

    /**
     * WelcomeScreenBodyText and WelcomeScreenTitleText both fall back to ws_title_text, so with an
     * empty payload the body and title show the same text.
     */
    fun WelcomeScreenBodyText(): Any =
        jsonObject.get("WelcomeScreenBodyText") ?: getDefaultText(R.string.ws_title_text)

    fun WelcomeScreenButtonLeftText(): Any =
        jsonObject.get("WelcomeScreenButtonLeftText") ?: getDefaultText(R.string.ws_btn_skip)

    /**
     * The welcome screen buttons default to ws_btn_skip and ws_btn_continue. Their keys are
     * separate from the AppListButton keys, whose defaults are empty.
     */
    fun WelcomeScreenButtonRightText(): Any =
        jsonObject.get("WelcomeScreenButtonRightText") ?: getDefaultText(R.string.ws_btn_continue)

    fun WelcomeScreenTitleText(): Any =
        jsonObject.get("WelcomeScreenTitleText") ?: getDefaultText(R.string.ws_title_text)

    /**
     * Each odfe accessor pairs a camel-case key with a resource of the matching snake-case name.
     * Gson matches keys exactly and case-sensitively, so a payload key spelled
     * OdfeNotificationAlternateCTA would not be found and the resource would be used.
     */
    fun odfeNotificationAlternateCTA(): Any = getLocalizedValue("odfeNotificationAlternateCTA", R.string.odfe_notification_alternate_cta)

    fun odfeNotificationEngageCTA(): Any = getLocalizedValue("odfeNotificationEngageCTA", R.string.odfe_notification_engage_cta)

    fun odfeNotificationImage(): Any = getLocalizedValue("odfeNotificationImage", R.string.odfe_notification_image)

    fun odfeNotificationOptOutCTA(): Any = getLocalizedValue("odfeNotificationOptOutCTA", R.string.odfe_notification_opt_out_cta)

    fun odfeNotificationText(): Any = getLocalizedValue("odfeNotificationText", R.string.odfe_notification_text)

    fun odfeNotificationTitle(): Any = getLocalizedValue("odfeNotificationTitle", R.string.odfe_notification_title)

    /**
     * odfeOptOutCancelCTA and odfeOptOutContinueCTA are looked up separately, so overriding only
     * one leaves the other on its resource.
     */
    fun odfeOptOutCancelCTA(): Any = getLocalizedValue("odfeOptOutCancelCTA", R.string.odfe_opt_out_cancel_cta)

    fun odfeOptOutContinueCTA(): Any = getLocalizedValue("odfeOptOutContinueCTA", R.string.odfe_opt_out_continue_cta)

    fun odfeOptOutDialogText(): Any = getLocalizedValue("odfeOptOutDialogText", R.string.odfe_opt_out_dialog_text)

    fun odfeOptOutDialogTitle(): Any = getLocalizedValue("odfeOptOutDialogTitle", R.string.odfe_opt_out_dialog_title)

    /**
     * The three option accessors are independent. A payload may set odfeOptOutOptionOne and leave
     * Two and Three to fall back on their own resources.
     */
    fun odfeOptOutOptionOne(): Any = getLocalizedValue("odfeOptOutOptionOne", R.string.odfe_opt_out_option_one)

    fun odfeOptOutOptionThree(): Any = getLocalizedValue("odfeOptOutOptionThree", R.string.odfe_opt_out_option_three)

    fun odfeOptOutOptionTwo(): Any = getLocalizedValue("odfeOptOutOptionTwo", R.string.odfe_opt_out_option_two)

    /**
     * The optInFota accessors follow the same pattern as the odfe ones, with their own keys and
     * opt_in_fota resources. Neither group falls back to the other.
     */
    fun optInFotaNotificationAlternateCTA(): Any = getLocalizedValue("optInFotaNotificationAlternateCTA", R.string.opt_in_fota_notification_alternate_cta)

    fun optInFotaNotificationEngageCTA(): Any = getLocalizedValue("optInFotaNotificationEngageCTA", R.string.opt_in_fota_notification_engage_cta)

    fun optInFotaNotificationImage(): Any = getLocalizedValue("optInFotaNotificationImage", R.string.opt_in_fota_notification_image)

    fun optInFotaNotificationOptOutCTA(): Any = getLocalizedValue("optInFotaNotificationOptOutCTA", R.string.opt_in_fota_notification_opt_out_cta)

    fun optInFotaNotificationText(): Any = getLocalizedValue("optInFotaNotificationText", R.string.opt_in_fota_notification_text)

    fun optInFotaNotificationTitle(): Any = getLocalizedValue("optInFotaNotificationTitle", R.string.opt_in_fota_notification_title)

    fun optInFotaOptOutCancelCTA(): Any = getLocalizedValue("optInFotaOptOutCancelCTA", R.string.opt_in_fota_opt_out_cancel_cta)

    fun optInFotaOptOutContinueCTA(): Any = getLocalizedValue("optInFotaOptOutContinueCTA", R.string.opt_in_fota_opt_out_continue_cta)

    fun optInFotaOptOutDialogText(): Any = getLocalizedValue("optInFotaOptOutDialogText", R.string.opt_in_fota_opt_out_dialog_text)

    fun optInFotaOptOutDialogTitle(): Any = getLocalizedValue("optInFotaOptOutDialogTitle", R.string.opt_in_fota_opt_out_dialog_title)

    fun optInFotaOptOutOptionOne(): Any = getLocalizedValue("optInFotaOptOutOptionOne", R.string.opt_in_fota_opt_out_option_one)

    fun optInFotaOptOutOptionThree(): Any = getLocalizedValue("optInFotaOptOutOptionThree", R.string.opt_in_fota_opt_out_option_three)

    /**
     * Every accessor returns a non-null value on every call, so toJsonString always has a literal
     * to splice in for this key. A payload value of any JSON type, an array for example, is copied
     * through in its serialized form.
     */
    fun optInFotaOptOutOptionTwo(): Any = getLocalizedValue("optInFotaOptOutOptionTwo", R.string.opt_in_fota_opt_out_option_two)

    /**
     * Builds all config values into one JSON object string.
     */
    fun toJsonString(): String =
        """{"AppListButtonLeftText":${AppListButtonLeftText()},
                |"AppListButtonMiddleText":${AppListButtonMiddleText()},
                |"AppListButtonRightText":${AppListButtonRightText()},
                |"AppListGMBAButtonRightText":${AppListGMBAButtonRightText()},
                |"AppPrivacyPolicy":${AppPrivacyPolicy()},
                |"AppPlayStore":${AppPlayStore()},
                |"AppTitle":${AppTitle()},
                |"CancelRecommendationsName":${CancelRecommendationsName()},
                |"Category":${Category()},
                |"CcpaFoldersNotificationActionUrl":${CcpaFoldersNotificationActionUrl()},
                |"CcpaFoldersNotificationDescription":${CcpaFoldersNotificationDescription()},
                |"CcpaFoldersNotificationTitle":${CcpaFoldersNotificationTitle()},
                |"DNSName":${DNSName()},
                |"DeepLinkDialogLoading":${DeepLinkDialogLoading()},
                |"DeepLinkDialogSomethingWentWrong":${DeepLinkDialogSomethingWentWrong()},
                |"Deselect":${Deselect()},
                |"Developer":${Developer()},
                |"DialogNetworkError":${DialogNetworkError()},
                |"Free":${Free()},
                |"Install":${Install()},
                |"AboutThisApp":${AboutThisApp()},
                |"DeveloperContact":${DeveloperContact()},
                |"PrivacyPolicyLink":${PrivacyPolicyLink()},
                |"AppInfo":${AppInfo()},
                |"Version":${Version()},
                |"DownloadSize":${DownloadSize()},
                |"AppPermissions":${AppPermissions()},
                |"SeeMoreLink":${SeeMoreLink()},
                |"Permissions":${Permissions()},
                |"PrivacyPolicy":${PrivacyPolicy()},
                |"OffersInAppPurchases":${OffersInAppPurchases()},
                |"IgniteLoadingScreenTitleText":${IgniteLoadingScreenTitleText()},
                |"InAppPurchases":${InAppPurchases()},
                |"InstallPageBodyText":${InstallPageBodyText()},
                |"InstallPageButtonText":${InstallPageButtonText()},
                |"InstallPageTitleSingularText":${InstallPageTitleSingularText()},
                |"InstallPageTitlePluralText":${InstallPageTitlePluralText()},
                |"InstallPageDownloading":${InstallPageDownloading()},
                |"InstallPageOpen":${InstallPageOpen()},
                |"InstallPageCancel":${InstallPageCancel()},
                |"InstallPageInstall":${InstallPageInstall()},
                |"InstallToastMessage":${InstallToastMessage()},
                |"Installed":${Installed()},
                |"Installing":${Installing()},
                |"InstantInstall":${InstantInstall()},
                |"ShowLess":${ShowLess()},
                |"ShowMore":${ShowMore()},
                |"LocaleConfigVersion":${LocaleConfigVersion()},
                |"MsgAppAlreadyDownloading":${MsgAppAlreadyDownloading()},
                |"MsgAppDownloadFailedRetry":${MsgAppDownloadFailedRetry()},
                |"MsgAppListEmpty":${MsgAppListEmpty()},
                |"MsgDownloadFailed":${MsgDownloadFailed()},
                |"MsgDownloadPending":${MsgDownloadPending()},
                |"MsgDownloading":${MsgDownloading()},
                |"MsgGeneralError":${MsgGeneralError()},
                |"MsgGoToPlayStore":${MsgGoToPlayStore()},
                |"MsgInLifeNotificationTitle":${MsgInLifeNotificationTitle()},
                |"MsgInLifeNotificationDescription":${MsgInLifeNotificationDescription()},
                |"MsgInLifeNotificationAction":${MsgInLifeNotificationAction()},
                |"MsgReminderNotificationTitle":${MsgReminderNotificationTitle()},
                |"MsgReminderNotificationDescription":${MsgReminderNotificationDescription()},
                |"MsgInstallFailed":${MsgInstallFailed()},
                |"MsgInstalling":${MsgInstalling()},
                |"MsgInstantDownloadProcessing":${MsgInstantDownloadProcessing()},
                |"MsgMBA2NotificationAction":${MsgMBA2NotificationAction()},
                |"MsgMBA2NotificationAction2":${MsgMBA2NotificationAction2()},
                |"MsgMBA2NotificationImageUrl":${MsgMBA2NotificationImageUrl()},
                |"MsgMBA2NotificationDescription":${MsgMBA2NotificationDescription()},
                |"MsgMBA2NotificationTitle":${MsgMBA2NotificationTitle()},
                |"MsgNewApps":${MsgNewApps()},
                |"MsgNoNetwork":${MsgNoNetwork()},
                |"MsgNotEnoughSpaceBodyAllApps":${MsgNotEnoughSpaceBodyAllApps()},
                |"MsgNotEnoughSpaceBodyApp":${MsgNotEnoughSpaceBodyApp()},
                |"MsgNotEnoughSpaceTitle":${MsgNotEnoughSpaceTitle()},
                |"MsgOptOutNotificationAction":${MsgOptOutNotificationAction()},
                |"MsgOptOutNotificationAction2":${MsgOptOutNotificationAction2()},
                |"MsgOptOutNotificationDescription":${MsgOptOutNotificationDescription()},
                |"MsgOptOutNotificationTitle":${MsgOptOutNotificationTitle()},
                |"MRWizardNotificationTitle":${MRWizardNotificationTitle()},
                |"MRWizardNotificationDescription":${MRWizardNotificationDescription()},
                |"UrlMRWizardNotificationImage":${UrlMRWizardNotificationImage()},
                |"UrlMRWizardNotificationLargeIcon":${UrlMRWizardNotificationLargeIcon()},
                |"MRWizardNotificationAction":${MRWizardNotificationAction()},
                |"MRWizardNotificationAction2":${MRWizardNotificationAction2()},
                |"MRInitialReminderNotificationTitle":${MRInitialReminderNotificationTitle()},
                |"MRInitialReminderNotificationDescription":${MRInitialReminderNotificationDescription()},
                |"UrlMRInitialReminderNotificationImage":${UrlMRInitialReminderNotificationImage()},
                |"UrlMRInitialReminderNotificationLargeIcon":${UrlMRInitialReminderNotificationLargeIcon()},
                |"MRInitialReminderNotificationAction":${MRInitialReminderNotificationAction()},
                |"MRInitialReminderNotificationAction2":${MRInitialReminderNotificationAction2()},
                |"MRRetryReminderNotificationTitle":${MRRetryReminderNotificationTitle()},
                |"MRRetryReminderNotificationDescription":${MRRetryReminderNotificationDescription()},
                |"UrlMRRetryReminderNotificationImage":${UrlMRRetryReminderNotificationImage()},
                |"UrlMRRetryReminderNotificationLargeIcon":${UrlMRRetryReminderNotificationLargeIcon()},
                |"MRRetryReminderNotificationAction":${MRRetryReminderNotificationAction()},
                |"MRRetryReminderNotificationAction2":${MRRetryReminderNotificationAction2()},
                |"MsgPending":${MsgPending()},
                |"MsgTapRetry":${MsgTapRetry()},
                |"MsgInQueue":${MsgInQueue()},
                |"MsgTapCanceled":${MsgTapCanceled()},
                |"MsgRatesAndChargesApply":${MsgRatesAndChargesApply()},
                |"MsgReminder":${MsgReminder()},
                |"MsgTapToLaunch":${MsgTapToLaunch()},
                |"MsgYourAppEnqueued":${MsgYourAppEnqueued()},
                |"MsgYourAppEnqueuedError":${MsgYourAppEnqueuedError()},
                |"NotificationChannelAppActionsImportanceDefaultName":${NotificationChannelAppActionsImportanceDefaultName()},
                |"NotificationChannelAppActionsImportanceLowName":${NotificationChannelAppActionsImportanceLowName()},
                |"NotificationChannelAppRecommendationsName":${NotificationChannelAppRecommendationsName()},
                |"PrivacyPolicyUrl":${PrivacyPolicyUrl()},
                |"PoweredBy":${PoweredBy()},
                |"OptInText":${OptInText()},
                |"AboutUrl":${AboutUrl()},
                |"AboutName":${AboutName()},
                |"TermsAndConditionsName":${TermsAndConditionsName()},
                |"CustomerName":${CustomerName()},
                |"PrivacyPolicyName":${PrivacyPolicyName()},
                |"ConsentSettingsName":${ConsentSettingsName()},
                |"RequestedLanguage":${RequestedLanguage()},
                |"ReturnedLanguage":${ReturnedLanguage()},
                |"TermsAndConditionsUrl":${TermsAndConditionsUrl()},
                |"NotificationChannelAppRemindersName":${NotificationChannelAppRemindersName()},
                |"SloganText":${SloganText()},
                |"WelcomeScreenBodyText":${WelcomeScreenBodyText()},
                |"PrivacyPolicyText":${PrivacyPolicyText()},
                |"TermsAndConditionsText":${TermsAndConditionsText()},
                |"WelcomeScreenButtonLeftText":${WelcomeScreenButtonLeftText()},
                |"OptOutDialogTitle":${OptOutDialogTitle()},
                |"OptOutDialogBody":${OptOutDialogBody()},
                |"OptOutDialogConfirm":${OptOutDialogConfirm()},
                |"TitleOk":${TitleOk()},
                |"TitleCancel":${TitleCancel()},
                |"ListHeaderText":${ListHeaderText()},
                |"OptOutDialogCancel":${OptOutDialogCancel()},
                |"TitleSettings":${TitleSettings()},
                |"TermsAndPrivacy":${TermsAndPrivacy()},
                |"UrlInLifeNotificationImage":${UrlInLifeNotificationImage()},
                |"UrlInLifeNotificationLargeIcon":${UrlInLifeNotificationLargeIcon()},
                |"NotificationChannelCustom":${NotificationChannelCustom()},
                |"NotificationChannelPrivacyPolicyName":${NotificationChannelPrivacyPolicyName()},
                |"NotificationChannelMBA":${NotificationChannelMBA()},
                |"MsgMBANotificationTitle":${MsgMBANotificationTitle()},
                |"MsgMBAAppInfoProviderName":${MsgMBAAppInfoProviderName()},
                |"MsgMBAAppInfoProviderSuffix":${MsgMBAAppInfoProviderSuffix()},
                |"MsgMBANotificationDescription":${MsgMBANotificationDescription()},
                |"MsgMBANotificationAction":${MsgMBANotificationAction()},
                |"SmartFolderFooter":${SmartFolderFooter()},
                |"SmartFolderPrivacyPolicyUrl":${SmartFolderPrivacyPolicyUrl()},
                |"GmbaUITitle":${GmbaUITitle()},
                |"SmartFolderTermsOfUseUrl":${SmartFolderTermsOfUseUrl()},
                |"SingleTapFooter":${SingleTapFooter()},
                |"SingleTapPrivacyPolicyUrl":${SingleTapPrivacyPolicyUrl()},
                |"SingleTapTermsOfUseUrl":${SingleTapTermsOfUseUrl()},
                |"PreparingDownload":${PreparingDownload()},
                |"AppInstallNotice":${AppInstallNotice()},
                |"Downloading":${Downloading()},
                |"AppInstalled":${AppInstalled()},
                |"TermsOfUse":${TermsOfUse()},
                |"Open":${Open()},
                |"IsLanguageSupported":${IsLanguageSupported()},
                |"WelcomeScreenTitleText":${WelcomeScreenTitleText()},
                |"WelcomeScreenButtonRightText":${WelcomeScreenButtonRightText()},
                |"OpenApp":${OpenApp()},
                |"Downloads":${Downloads()},
                |"AppNotFound":${AppNotFound()},
                |"Price":${Price()},
                |"Size":${Size()},
                |"Screenshots":${Screenshots()},
                |"SelectToInstall":${SelectToInstall()},
                |"IsLocaleConfigReceived":${IsLocaleConfigReceived()},
                |"NotificationChannelAppTrueStiWoSoundName":${NotificationChannelAppTrueStiWoSoundName()},
                |"SuppressSIMLessDevices":${SuppressSIMLessDevices()},
                |"NotificationChannelAppTrueStiName":${NotificationChannelAppTrueStiName()},
                |"DemographicsTitle":${DemographicsTitle()},
                |"DemographicsSubtitle":${DemographicsSubtitle()},
                |"DemographicsGenderPrompt":${DemographicsGenderPrompt()},
                |"DemographicsGenderOther":${DemographicsGenderOther()},
                |"DemographicsAgePrompt":${DemographicsAgePrompt()},
                |"DemographicsIgnoreButtonText":${DemographicsIgnoreButtonText()},
                |"DemographicsNextButtonText":${DemographicsNextButtonText()},
                |"AppDetailsFooterText":${AppDetailsFooterText()},
                |"IntervalWizardInstallPageTitleSingularText":${IntervalWizardInstallPageTitleSingularText()},
                |"IntervalWizardInstallPageTitlePluralText":${IntervalWizardInstallPageTitlePluralText()},
                |"IntervalWizardInstallPageBodyText":${IntervalWizardInstallPageBodyText()},
                |"IntervalWizardInstallPageButtonText":${IntervalWizardInstallPageButtonText()},
                |"optInFotaNotificationTitle":${optInFotaNotificationTitle()},
                |"optInFotaNotificationText":${optInFotaNotificationText()},
                |"optInFotaNotificationOptOutCTA":${optInFotaNotificationOptOutCTA()},
                |"optInFotaNotificationAlternateCTA":${optInFotaNotificationAlternateCTA()},
                |"optInFotaOptOutDialogTitle":${optInFotaOptOutDialogTitle()},
                |"optInFotaOptOutDialogText":${optInFotaOptOutDialogText()},
                |"optInFotaOptOutOptionOne":${optInFotaOptOutOptionOne()},
                |"optInFotaOptOutOptionTwo":${optInFotaOptOutOptionTwo()},
                |"optInFotaOptOutOptionThree":${optInFotaOptOutOptionThree()},
                |"optInFotaOptOutContinueCTA":${optInFotaOptOutContinueCTA()},
                |"optInFotaOptOutCancelCTA":${optInFotaOptOutCancelCTA()},
                |"optInFotaNotificationEngageCTA":${optInFotaNotificationEngageCTA()},
                |"optInFotaNotificationImage":${optInFotaNotificationImage()},
                |"IntervalWizardInstallPageButtonText":${IntervalWizardInstallPageButtonText()},
                |"odfeNotificationTitle":${odfeNotificationTitle()},
                |"odfeNotificationText":${odfeNotificationText()},
                |"odfeNotificationOptOutCTA":${odfeNotificationOptOutCTA()},
                |"odfeNotificationAlternateCTA":${odfeNotificationAlternateCTA()},
                |"odfeOptOutDialogTitle":${odfeOptOutDialogTitle()},
                |"odfeOptOutDialogText":${odfeOptOutDialogText()},
                |"odfeOptOutOptionOne":${odfeOptOutOptionOne()},
                |"odfeOptOutOptionTwo":${odfeOptOutOptionTwo()},
                |"odfeOptOutOptionThree":${odfeOptOutOptionThree()},
                |"odfeOptOutContinueCTA":${odfeOptOutContinueCTA()},
                |"odfeOptOutCancelCTA":${odfeOptOutCancelCTA()},
                |"odfeNotificationEngageCTA":${odfeNotificationEngageCTA()},
                |"odfeNotificationImage":${odfeNotificationImage()}
                }""".trimIndent().trimMargin()
            .replace(",\n", ",")
}
