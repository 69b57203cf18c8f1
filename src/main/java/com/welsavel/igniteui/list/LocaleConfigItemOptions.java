/*
 * Turns one locale's JSON config into a plain object and gives it back through getters. fromJson
 * runs the shared Gson instance over the text. Gson fills every field whose @SerializedName key is
 * present and leaves the rest at null or false. Only the received flag has a setter, so that flag
 * and the contents of the returned Window maps are the only state callers can change later. equals
 * and hashCode serialize both objects with the same Gson instance and compare the result, and they
 * add the transient flag by hand because Gson never writes it. Nothing forces a call order, but
 * the flag reads false until setIsLocaleConfigReceived(true) is called on that instance.
 */
package com.welsavel.igniteui.list;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The texts, links and options of one locale as the locale config of the backend gives them
 * (the object under "LocaleConfig", parsed with Gson; each field is named as its JSON key).
 * A field the config leaves out stays null; LocaleConfigResources then falls back to the app's
 * own string resources. isLocaleConfigReceived is set by the app once a received config was
 * parsed into this object; it is not part of the JSON.
 */
public class LocaleConfigItemOptions {

    /**
     * One Gson with default settings is used by fromJson, equals and hashCode. Gson instances are
     * thread-safe, so sharing this static one needs no locking. Being static, this field is
     * neither read nor written by Gson. Under the default settings transient fields are skipped
     * and null fields are left out of toJson output, and equals depends on both of those
     * behaviours.
     */
    private static final Gson GSON = new Gson();

    /**
     * Because it is transient, Gson never fills it from JSON and never writes it in toJson. Every
     * object made by fromJson therefore starts with false. The JSON comparison in equals and
     * hashCode cannot see it, so they check it separately. Only setIsLocaleConfigReceived changes
     * it.
     */
    private transient boolean isLocaleConfigReceived;

    @SerializedName("AboutName")
    private String aboutName;
    @SerializedName("AboutThisApp")
    private String aboutThisApp;
    @SerializedName("AboutUrl")
    private String aboutUrl;
    @SerializedName("AppDetailsFooterText")
    private String appDetailsFooterText;
    @SerializedName("AppInfo")
    private String appInfo;
    @SerializedName("AppInstallNotice")
    private String appInstallNotice;
    @SerializedName("AppInstalled")
    private String appInstalled;
    @SerializedName("AppListButtonLeftText")
    private String appListButtonLeftText;
    @SerializedName("AppListButtonMiddleText")
    private String appListButtonMiddleText;
    @SerializedName("AppListButtonRightText")
    private String appListButtonRightText;
    @SerializedName("AppListGMBAButtonRightText")
    private String appListGMBAButtonRightText;
    @SerializedName("AppPermissions")
    private String appPermissions;
    @SerializedName("AppPlayStore")
    private String appPlayStore;
    @SerializedName("AppPrivacyPolicy")
    private String appPrivacyPolicy;
    @SerializedName("AppTitle")
    private String appTitle;
    @SerializedName("CancelRecommendationsName")
    private String cancelRecommendationsName;
    @SerializedName("Category")
    private String category;
    /**
     * Url-named fields such as this one are ordinary strings, and nothing in this class checks
     * their format. A value that is not an address is stored and returned unchanged.
     */
    @SerializedName("CcpaFoldersNotificationActionUrl")
    private String ccpaFoldersNotificationActionUrl;
    @SerializedName("CcpaFoldersNotificationDescription")
    private String ccpaFoldersNotificationDescription;
    @SerializedName("CcpaFoldersNotificationTitle")
    private String ccpaFoldersNotificationTitle;
    @SerializedName("ConsentSettingsName")
    private String consentSettingsName;
    @SerializedName("CustomerName")
    private String customerName;
    /**
     * The JSON key is DNSName, while the field is dNSName and the getter is getDNSName. Only the
     * annotation has to match the JSON, so the odd field spelling has no effect on parsing.
     */
    @SerializedName("DNSName")
    private String dNSName;
    @SerializedName("DeepLinkDialogLoading")
    private String deepLinkDialogLoading;
    @SerializedName("DeepLinkDialogSomethingWentWrong")
    private String deepLinkDialogSomethingWentWrong;
    @SerializedName("DemographicsAgePrompt")
    private String demographicsAgePrompt;
    @SerializedName("DemographicsGenderOther")
    private String demographicsGenderOther;
    @SerializedName("DemographicsGenderPrompt")
    private String demographicsGenderPrompt;
    @SerializedName("DemographicsIgnoreButtonText")
    private String demographicsIgnoreButtonText;
    @SerializedName("DemographicsNextButtonText")
    private String demographicsNextButtonText;
    @SerializedName("DemographicsSubtitle")
    private String demographicsSubtitle;
    @SerializedName("DemographicsTitle")
    private String demographicsTitle;
    @SerializedName("Deselect")
    private String deselect;
    @SerializedName("Developer")
    private String developer;
    @SerializedName("DeveloperContact")
    private String developerContact;
    @SerializedName("DialogNetworkError")
    private String dialogNetworkError;
    @SerializedName("DownloadSize")
    private String downloadSize;
    @SerializedName("Downloading")
    private String downloading;
    @SerializedName("Free")
    private String free;
    @SerializedName("GmbaUITitle")
    private String gmbaUITitle;
    @SerializedName("IgniteLoadingScreenTitleText")
    private String igniteLoadingScreenTitleText;
    @SerializedName("InAppPurchases")
    private String inAppPurchases;
    @SerializedName("Install")
    private String install;
    @SerializedName("InstallPageBodyText")
    private String installPageBodyText;
    @SerializedName("InstallPageButtonText")
    private String installPageButtonText;
    @SerializedName("InstallPageCancel")
    private String installPageCancel;
    @SerializedName("InstallPageDownloading")
    private String installPageDownloading;
    @SerializedName("InstallPageInstall")
    private String installPageInstall;
    @SerializedName("InstallPageOpen")
    private String installPageOpen;
    /**
     * The plural and singular titles are two independent keys. This class stores both and never
     * picks one by count, so a config that sends only one leaves the other null.
     */
    @SerializedName("InstallPageTitlePluralText")
    private String installPageTitlePluralText;
    @SerializedName("InstallPageTitleSingularText")
    private String installPageTitleSingularText;
    @SerializedName("InstallToastMessage")
    private String installToastMessage;
    @SerializedName("Installed")
    private String installed;
    @SerializedName("Installing")
    private String installing;
    @SerializedName("InstantInstall")
    private String instantInstall;
    @SerializedName("IntervalOptOutAppSelectMenuOption")
    private String intervalOptOutAppSelectMenuOption;
    @SerializedName("IntervalOptOutButtonText")
    private String intervalOptOutButtonText;
    @SerializedName("IntervalOptOutModalNegative")
    private String intervalOptOutModalNegative;
    @SerializedName("IntervalOptOutModalPositive")
    private String intervalOptOutModalPositive;
    @SerializedName("IntervalOptOutModalText")
    private String intervalOptOutModalText;
    @SerializedName("IntervalOptOutModalTitle")
    private String intervalOptOutModalTitle;
    @SerializedName("IntervalWizardInstallPageBodyText")
    private String intervalWizardInstallPageBodyText;
    @SerializedName("IntervalWizardInstallPageButtonText")
    private String intervalWizardInstallPageButtonText;
    /**
     * These interval wizard titles work like the install page pair above. They are separate
     * fields, so a value sent for InstallPageTitlePluralText never fills this one.
     */
    @SerializedName("IntervalWizardInstallPageTitlePluralText")
    private String intervalWizardInstallPageTitlePluralText;
    @SerializedName("IntervalWizardInstallPageTitleSingularText")
    private String intervalWizardInstallPageTitleSingularText;
    /**
     * This is a primitive boolean, so a missing key leaves false instead of null. Gson also leaves
     * a primitive field untouched when the JSON value is null, so an explicit null also reads as
     * false. toJson always writes this field, because only null values are dropped.
     */
    @SerializedName("IsLanguageSupported")
    private boolean isLanguageSupported;
    @SerializedName("ListHeaderText")
    private String listHeaderText;
    /**
     * Only the first letter of the key is lowered, which gives the mR prefix on these fields. The
     * getters spell it getMR..., and the annotation keeps the JSON key unchanged.
     */
    @SerializedName("MRInitialReminderNotificationAction")
    private String mRInitialReminderNotificationAction;
    @SerializedName("MRInitialReminderNotificationAction2")
    private String mRInitialReminderNotificationAction2;
    @SerializedName("MRInitialReminderNotificationDescription")
    private String mRInitialReminderNotificationDescription;
    @SerializedName("MRInitialReminderNotificationTitle")
    private String mRInitialReminderNotificationTitle;
    @SerializedName("MRRetryReminderNotificationAction")
    private String mRRetryReminderNotificationAction;
    @SerializedName("MRRetryReminderNotificationAction2")
    private String mRRetryReminderNotificationAction2;
    @SerializedName("MRRetryReminderNotificationDescription")
    private String mRRetryReminderNotificationDescription;
    @SerializedName("MRRetryReminderNotificationTitle")
    private String mRRetryReminderNotificationTitle;
    @SerializedName("MRWizardNotificationAction")
    private String mRWizardNotificationAction;
    @SerializedName("MRWizardNotificationAction2")
    private String mRWizardNotificationAction2;
    @SerializedName("MRWizardNotificationDescription")
    private String mRWizardNotificationDescription;
    @SerializedName("MRWizardNotificationTitle")
    private String mRWizardNotificationTitle;
    @SerializedName("MsgAppAlreadyDownloading")
    private String msgAppAlreadyDownloading;
    @SerializedName("MsgAppDownloadFailedRetry")
    private String msgAppDownloadFailedRetry;
    @SerializedName("MsgAppListEmpty")
    private String msgAppListEmpty;
    @SerializedName("MsgDownloadFailed")
    private String msgDownloadFailed;
    @SerializedName("MsgDownloadPending")
    private String msgDownloadPending;
    @SerializedName("MsgDownloading")
    private String msgDownloading;
    @SerializedName("MsgGeneralError")
    private String msgGeneralError;
    @SerializedName("MsgGoToPlayStore")
    private String msgGoToPlayStore;
    @SerializedName("MsgInLifeNotificationAction")
    private String msgInLifeNotificationAction;
    @SerializedName("MsgInLifeNotificationDescription")
    private String msgInLifeNotificationDescription;
    @SerializedName("MsgInLifeNotificationTitle")
    private String msgInLifeNotificationTitle;
    @SerializedName("MsgInstallFailed")
    private String msgInstallFailed;
    @SerializedName("MsgInstalling")
    private String msgInstalling;
    @SerializedName("MsgInstantDownloadProcessing")
    private String msgInstantDownloadProcessing;
    @SerializedName("MsgMBA2NotificationAction")
    private String msgMBA2NotificationAction;
    @SerializedName("MsgMBA2NotificationAction2")
    private String msgMBA2NotificationAction2;
    @SerializedName("MsgMBA2NotificationDescription")
    private String msgMBA2NotificationDescription;
    /**
     * This is a string like the rest. A JSON number under this key would be accepted and stored as
     * its text, because Gson reads numbers into String fields as text.
     */
    @SerializedName("MsgMBA2NotificationImageUrl")
    private String msgMBA2NotificationImageUrl;
    @SerializedName("MsgMBA2NotificationTitle")
    private String msgMBA2NotificationTitle;
    @SerializedName("MsgMBAAppInfoProviderName")
    private String msgMBAAppInfoProviderName;
    @SerializedName("MsgMBAAppInfoProviderSuffix")
    private String msgMBAAppInfoProviderSuffix;
    @SerializedName("MsgNewApps")
    private String msgNewApps;
    @SerializedName("MsgNoNetwork")
    private String msgNoNetwork;
    @SerializedName("MsgNotEnoughSpaceBodyAllApps")
    private String msgNotEnoughSpaceBodyAllApps;
    @SerializedName("MsgNotEnoughSpaceBodyApp")
    private String msgNotEnoughSpaceBodyApp;
    @SerializedName("MsgNotEnoughSpaceTitle")
    private String msgNotEnoughSpaceTitle;
    @SerializedName("MsgOptOutNotificationAction")
    private String msgOptOutNotificationAction;
    @SerializedName("MsgOptOutNotificationAction2")
    private String msgOptOutNotificationAction2;
    @SerializedName("MsgOptOutNotificationDescription")
    private String msgOptOutNotificationDescription;
    @SerializedName("MsgOptOutNotificationTitle")
    private String msgOptOutNotificationTitle;
    @SerializedName("MsgPending")
    private String msgPending;
    @SerializedName("MsgRatesAndChargesApply")
    private String msgRatesAndChargesApply;
    @SerializedName("MsgReminderNotificationAction")
    private String msgReminderNotificationAction;
    @SerializedName("MsgReminderNotificationAction2")
    private String msgReminderNotificationAction2;
    @SerializedName("MsgReminderNotificationDescription")
    private String msgReminderNotificationDescription;
    @SerializedName("MsgReminderNotificationTitle")
    private String msgReminderNotificationTitle;
    @SerializedName("MsgTapToLaunch")
    private String msgTapToLaunch;
    @SerializedName("MsgYourAppEnqueued")
    private String msgYourAppEnqueued;
    @SerializedName("MsgYourAppEnqueuedError")
    private String msgYourAppEnqueuedError;
    /**
     * The notification channel name keys are plain strings. This class does not create or look up
     * channels; it only holds the texts the config sends.
     */
    @SerializedName("NotificationChannelAppActionsImportanceDefaultName")
    private String notificationChannelAppActionsImportanceDefaultName;
    @SerializedName("NotificationChannelAppActionsImportanceLowName")
    private String notificationChannelAppActionsImportanceLowName;
    @SerializedName("NotificationChannelAppRecommendationsName")
    private String notificationChannelAppRecommendationsName;
    @SerializedName("NotificationChannelAppRemindersName")
    private String notificationChannelAppRemindersName;
    @SerializedName("NotificationChannelAppTrueStiName")
    private String notificationChannelAppTrueStiName;
    @SerializedName("NotificationChannelAppTrueStiWoSoundName")
    private String notificationChannelAppTrueStiWoSoundName;
    @SerializedName("NotificationChannelCustom")
    private String notificationChannelCustom;
    @SerializedName("NotificationChannelMBAName")
    private String notificationChannelMBAName;
    @SerializedName("NotificationChannelPrivacyPolicyName")
    private String notificationChannelPrivacyPolicyName;
    @SerializedName("OffersInAppPurchases")
    private String offersInAppPurchases;
    @SerializedName("Open")
    private String open;
    @SerializedName("OpenApp")
    private String openApp;
    @SerializedName("OptInText")
    private String optInText;
    @SerializedName("OptOutDialogBody")
    private String optOutDialogBody;
    @SerializedName("OptOutDialogCancel")
    private String optOutDialogCancel;
    @SerializedName("OptOutDialogConfirm")
    private String optOutDialogConfirm;
    @SerializedName("OptOutDialogTitle")
    private String optOutDialogTitle;
    @SerializedName("Permissions")
    private String permissions;
    @SerializedName("PoweredBy")
    private String poweredBy;
    @SerializedName("PreparingDownload")
    private String preparingDownload;
    @SerializedName("Price")
    private String price;
    @SerializedName("PrivacyPolicy")
    private String privacyPolicy;
    @SerializedName("PrivacyPolicyLink")
    private String privacyPolicyLink;
    @SerializedName("PrivacyPolicyName")
    private String privacyPolicyName;
    @SerializedName("PrivacyPolicyText")
    private String privacyPolicyText;
    @SerializedName("PrivacyPolicyUrl")
    private String privacyPolicyUrl;
    /**
     * This string is stored exactly as the config sends it. Nothing in this class compares it with
     * the device language or with IsLanguageSupported.
     */
    @SerializedName("RequestedLanguage")
    private String requestedLanguage;
    @SerializedName("Screenshots")
    private String screenshots;
    @SerializedName("SeeMoreLink")
    private String seeMoreLink;
    @SerializedName("SelectToInstall")
    private String selectToInstall;
    @SerializedName("ShowLess")
    private String showLess;
    @SerializedName("ShowMore")
    private String showMore;
    @SerializedName("SingleTapFooter")
    private String singleTapFooter;
    @SerializedName("SingleTapPrivacyPolicyUrl")
    private String singleTapPrivacyPolicyUrl;
    @SerializedName("SingleTapTermsOfUseUrl")
    private String singleTapTermsOfUseUrl;
    @SerializedName("Size")
    private String size;
    @SerializedName("SloganText")
    private String sloganText;
    @SerializedName("SmartFolderFooter")
    private String smartFolderFooter;
    @SerializedName("SmartFolderPrivacyPolicyUrl")
    private String smartFolderPrivacyPolicyUrl;
    @SerializedName("SmartFolderTermsOfUseUrl")
    private String smartFolderTermsOfUseUrl;
    /**
     * This field follows the same default rule as IsLanguageSupported. Reading false does not
     * prove the config sent false, because an absent key gives the same result.
     */
    @SerializedName("SuppressSIMLessDevices")
    private boolean suppressSIMLessDevices;
    @SerializedName("TermsAndConditionsName")
    private String termsAndConditionsName;
    @SerializedName("TermsAndConditionsText")
    private String termsAndConditionsText;
    @SerializedName("TermsAndConditionsUrl")
    private String termsAndConditionsUrl;
    @SerializedName("TermsAndPrivacy")
    private String termsAndPrivacy;
    @SerializedName("TermsOfUse")
    private String termsOfUse;
    @SerializedName("TitleCancel")
    private String titleCancel;
    @SerializedName("TitleOk")
    private String titleOk;
    @SerializedName("TitleSettings")
    private String titleSettings;
    @SerializedName("UrlInLifeNotificationImage")
    private String urlInLifeNotificationImage;
    @SerializedName("UrlInLifeNotificationLargeIcon")
    private String urlInLifeNotificationLargeIcon;
    @SerializedName("UrlMRInitialReminderNotificationImage")
    private String urlMRInitialReminderNotificationImage;
    @SerializedName("UrlMRInitialReminderNotificationLargeIcon")
    private String urlMRInitialReminderNotificationLargeIcon;
    @SerializedName("UrlMRRetryReminderNotificationImage")
    private String urlMRRetryReminderNotificationImage;
    @SerializedName("UrlMRRetryReminderNotificationLargeIcon")
    private String urlMRRetryReminderNotificationLargeIcon;
    @SerializedName("UrlMRWizardNotificationImage")
    private String urlMRWizardNotificationImage;
    @SerializedName("UrlMRWizardNotificationLargeIcon")
    private String urlMRWizardNotificationLargeIcon;
    @SerializedName("UrlReminderNotificationImage")
    private String urlReminderNotificationImage;
    @SerializedName("UrlReminderNotificationLargeIcon")
    private String urlReminderNotificationLargeIcon;
    /**
     * Version is read as a String, so a JSON number is accepted as text: "Version": 3 is stored as
     * "3". A JSON object or array under this key makes fromJson throw instead.
     */
    @SerializedName("Version")
    private String version;
    @SerializedName("WelcomeScreenBodyText")
    private String welcomeScreenBodyText;
    @SerializedName("WelcomeScreenButtonLeftText")
    private String welcomeScreenButtonLeftText;
    @SerializedName("WelcomeScreenButtonRightText")
    private String welcomeScreenButtonRightText;
    @SerializedName("WelcomeScreenTitleText")
    private String welcomeScreenTitleText;
    /**
     * Each Window key must hold a JSON object whose values are strings. For a String-keyed Map,
     * Gson builds its own LinkedTreeMap, which keeps the JSON key order. If one object repeats a
     * key, Gson throws JsonSyntaxException from fromJson. A missing Window key leaves the field
     * null, not an empty map.
     */
    @SerializedName("Window1")
    private Map<String, String> window1;
    /**
     * The fields are declared in text order (1, 10, 11, 12, 2 ...). That order only affects the
     * sequence in which Gson writes fields. Parsing matches by key, and both sides of equals use
     * the same class layout, so the order never changes an equality result.
     */
    @SerializedName("Window10")
    private Map<String, String> window10;
    @SerializedName("Window11")
    private Map<String, String> window11;
    @SerializedName("Window12")
    private Map<String, String> window12;
    @SerializedName("Window2")
    private Map<String, String> window2;
    @SerializedName("Window3")
    private Map<String, String> window3;
    @SerializedName("Window4")
    private Map<String, String> window4;
    @SerializedName("Window5")
    private Map<String, String> window5;
    @SerializedName("Window6")
    private Map<String, String> window6;
    @SerializedName("Window7")
    private Map<String, String> window7;
    @SerializedName("Window8")
    private Map<String, String> window8;
    @SerializedName("Window9")
    private Map<String, String> window9;
    /**
     * These three keys sit after the Window maps, outside the alphabetical run above. Their
     * position only affects toJson output order. Matching is by key, so moving them changes
     * nothing when reading.
     */
    @SerializedName("MsgInQueue")
    private String msgInQueue;
    @SerializedName("MsgTapCanceled")
    private String msgTapCanceled;
    @SerializedName("MsgTapRetry")
    private String msgTapRetry;
    /**
     * These keys begin with a lower-case letter and must be sent that way, because Gson matches
     * keys exactly. A config that sends "OdfeNotificationTitle" has that key ignored, and this
     * field stays null.
     */
    @SerializedName("odfeNotificationTitle")
    private String odfeNotificationTitle;
    @SerializedName("odfeNotificationText")
    private String odfeNotificationText;
    @SerializedName("odfeNotificationImage")
    private String odfeNotificationImage;
    @SerializedName("odfeNotificationEngageCTA")
    private String odfeNotificationEngageCTA;
    @SerializedName("odfeNotificationAlternateCTA")
    private String odfeNotificationAlternateCTA;
    @SerializedName("odfeNotificationOptOutCTA")
    private String odfeNotificationOptOutCTA;
    @SerializedName("odfeOptOutDialogTitle")
    private String odfeOptOutDialogTitle;
    @SerializedName("odfeOptOutDialogText")
    private String odfeOptOutDialogText;
    @SerializedName("odfeOptOutOptionOne")
    private String odfeOptOutOptionOne;
    @SerializedName("odfeOptOutOptionTwo")
    private String odfeOptOutOptionTwo;
    @SerializedName("odfeOptOutOptionThree")
    private String odfeOptOutOptionThree;
    @SerializedName("odfeOptOutContinueCTA")
    private String odfeOptOutContinueCTA;
    @SerializedName("odfeOptOutCancelCTA")
    private String odfeOptOutCancelCTA;
    /**
     * These keys use the same lower-case pattern as the odfe group and the same set of title,
     * text, image, CTA and dialog entries. The two groups are separate fields, so a value sent for
     * one never fills the other.
     */
    @SerializedName("optInFotaNotificationTitle")
    private String optInFotaNotificationTitle;
    @SerializedName("optInFotaNotificationText")
    private String optInFotaNotificationText;
    @SerializedName("optInFotaNotificationImage")
    private String optInFotaNotificationImage;
    @SerializedName("optInFotaNotificationEngageCTA")
    private String optInFotaNotificationEngageCTA;
    @SerializedName("optInFotaNotificationAlternateCTA")
    private String optInFotaNotificationAlternateCTA;
    @SerializedName("optInFotaNotificationOptOutCTA")
    private String optInFotaNotificationOptOutCTA;
    @SerializedName("optInFotaOptOutDialogTitle")
    private String optInFotaOptOutDialogTitle;
    @SerializedName("optInFotaOptOutDialogText")
    private String optInFotaOptOutDialogText;
    @SerializedName("optInFotaOptOutOptionOne")
    private String optInFotaOptOutOptionOne;
    @SerializedName("optInFotaOptOutOptionTwo")
    private String optInFotaOptOutOptionTwo;
    @SerializedName("optInFotaOptOutOptionThree")
    private String optInFotaOptOutOptionThree;
    @SerializedName("optInFotaOptOutContinueCTA")
    private String optInFotaOptOutContinueCTA;
    @SerializedName("optInFotaOptOutCancelCTA")
    private String optInFotaOptOutCancelCTA;

    /**
     * Gson calls this no-argument constructor before it sets fields. No field has an initializer,
     * so every field starts at null or false, and only the keys present in the JSON replace those
     * defaults.
     */
    public LocaleConfigItemOptions() {
    }

    /**
     * Parses the whole text in one call and returns a new instance each time. A null argument
     * returns null. Malformed JSON, or a value of the wrong shape, throws JsonSyntaxException; an
     * array under "AboutName" is one example. The new object always has the received flag false,
     * so a caller that needs it set must call setIsLocaleConfigReceived afterwards.
     */
    public static LocaleConfigItemOptions fromJson(String json) {
        return GSON.fromJson(json, LocaleConfigItemOptions.class);
    }

    /**
     * Reads only the in-memory flag and never looks at the parsed config fields. Any object just
     * built by fromJson or the constructor returns false here.
     */
    public boolean getIsLocaleConfigReceived() {
        return isLocaleConfigReceived;
    }

    /**
     * Changing the flag changes the results of both equals and hashCode. If you flip it on an
     * instance that is already a HashMap key or a HashSet member, that collection will no longer
     * find the instance.
     */
    public void setIsLocaleConfigReceived(boolean isLocaleConfigReceived) {
        this.isLocaleConfigReceived = isLocaleConfigReceived;
    }

    /**
     * Like every String getter here, returns the stored value unchanged, or null when the key was
     * absent or null in the JSON. Nothing in this class substitutes a default, so each caller must
     * handle null itself.
     */
    public String getAboutName() {
        return aboutName;
    }

    public String getAboutThisApp() {
        return aboutThisApp;
    }

    public String getAboutUrl() {
        return aboutUrl;
    }

    public String getAppDetailsFooterText() {
        return appDetailsFooterText;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getAppInstallNotice() {
        return appInstallNotice;
    }

    public String getAppInstalled() {
        return appInstalled;
    }

    public String getAppListButtonLeftText() {
        return appListButtonLeftText;
    }

    public String getAppListButtonMiddleText() {
        return appListButtonMiddleText;
    }

    public String getAppListButtonRightText() {
        return appListButtonRightText;
    }

    public String getAppListGMBAButtonRightText() {
        return appListGMBAButtonRightText;
    }

    public String getAppPermissions() {
        return appPermissions;
    }

    public String getAppPlayStore() {
        return appPlayStore;
    }

    public String getAppPrivacyPolicy() {
        return appPrivacyPolicy;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getCancelRecommendationsName() {
        return cancelRecommendationsName;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the raw string, which may be null. Because nothing here validates addresses,
     * anything that opens this value must cope with a malformed one.
     */
    public String getCcpaFoldersNotificationActionUrl() {
        return ccpaFoldersNotificationActionUrl;
    }

    public String getCcpaFoldersNotificationDescription() {
        return ccpaFoldersNotificationDescription;
    }

    public String getCcpaFoldersNotificationTitle() {
        return ccpaFoldersNotificationTitle;
    }

    public String getConsentSettingsName() {
        return consentSettingsName;
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * The getter is named for the JSON key DNSName, while the backing field is spelled dNSName.
     * Renaming either one has no effect on parsing.
     */
    public String getDNSName() {
        return dNSName;
    }

    public String getDeepLinkDialogLoading() {
        return deepLinkDialogLoading;
    }

    public String getDeepLinkDialogSomethingWentWrong() {
        return deepLinkDialogSomethingWentWrong;
    }

    public String getDemographicsAgePrompt() {
        return demographicsAgePrompt;
    }

    public String getDemographicsGenderOther() {
        return demographicsGenderOther;
    }

    public String getDemographicsGenderPrompt() {
        return demographicsGenderPrompt;
    }

    public String getDemographicsIgnoreButtonText() {
        return demographicsIgnoreButtonText;
    }

    public String getDemographicsNextButtonText() {
        return demographicsNextButtonText;
    }

    public String getDemographicsSubtitle() {
        return demographicsSubtitle;
    }

    public String getDemographicsTitle() {
        return demographicsTitle;
    }

    public String getDeselect() {
        return deselect;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getDeveloperContact() {
        return developerContact;
    }

    public String getDialogNetworkError() {
        return dialogNetworkError;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public String getDownloading() {
        return downloading;
    }

    public String getFree() {
        return free;
    }

    public String getGmbaUITitle() {
        return gmbaUITitle;
    }

    public String getIgniteLoadingScreenTitleText() {
        return igniteLoadingScreenTitleText;
    }

    public String getInAppPurchases() {
        return inAppPurchases;
    }

    public String getInstall() {
        return install;
    }

    public String getInstallPageBodyText() {
        return installPageBodyText;
    }

    public String getInstallPageButtonText() {
        return installPageButtonText;
    }

    public String getInstallPageCancel() {
        return installPageCancel;
    }

    public String getInstallPageDownloading() {
        return installPageDownloading;
    }

    public String getInstallPageInstall() {
        return installPageInstall;
    }

    public String getInstallPageOpen() {
        return installPageOpen;
    }

    /**
     * Returns only the plural text. A caller that wants count-based wording must choose between
     * this getter and getInstallPageTitleSingularText itself.
     */
    public String getInstallPageTitlePluralText() {
        return installPageTitlePluralText;
    }

    public String getInstallPageTitleSingularText() {
        return installPageTitleSingularText;
    }

    public String getInstallToastMessage() {
        return installToastMessage;
    }

    public String getInstalled() {
        return installed;
    }

    public String getInstalling() {
        return installing;
    }

    public String getInstantInstall() {
        return instantInstall;
    }

    public String getIntervalOptOutAppSelectMenuOption() {
        return intervalOptOutAppSelectMenuOption;
    }

    public String getIntervalOptOutButtonText() {
        return intervalOptOutButtonText;
    }

    public String getIntervalOptOutModalNegative() {
        return intervalOptOutModalNegative;
    }

    public String getIntervalOptOutModalPositive() {
        return intervalOptOutModalPositive;
    }

    public String getIntervalOptOutModalText() {
        return intervalOptOutModalText;
    }

    public String getIntervalOptOutModalTitle() {
        return intervalOptOutModalTitle;
    }

    public String getIntervalWizardInstallPageBodyText() {
        return intervalWizardInstallPageBodyText;
    }

    public String getIntervalWizardInstallPageButtonText() {
        return intervalWizardInstallPageButtonText;
    }

    public String getIntervalWizardInstallPageTitlePluralText() {
        return intervalWizardInstallPageTitlePluralText;
    }

    public String getIntervalWizardInstallPageTitleSingularText() {
        return intervalWizardInstallPageTitleSingularText;
    }

    /**
     * Returns false both when the config says false and when it leaves the key out. Callers cannot
     * tell those two cases apart through this getter.
     */
    public boolean getIsLanguageSupported() {
        return isLanguageSupported;
    }

    public String getListHeaderText() {
        return listHeaderText;
    }

    /**
     * Like the other MR getters, restores the upper-case M that the field name lowers. The value
     * comes straight from the MRInitialReminderNotificationAction key.
     */
    public String getMRInitialReminderNotificationAction() {
        return mRInitialReminderNotificationAction;
    }

    public String getMRInitialReminderNotificationAction2() {
        return mRInitialReminderNotificationAction2;
    }

    public String getMRInitialReminderNotificationDescription() {
        return mRInitialReminderNotificationDescription;
    }

    public String getMRInitialReminderNotificationTitle() {
        return mRInitialReminderNotificationTitle;
    }

    public String getMRRetryReminderNotificationAction() {
        return mRRetryReminderNotificationAction;
    }

    public String getMRRetryReminderNotificationAction2() {
        return mRRetryReminderNotificationAction2;
    }

    public String getMRRetryReminderNotificationDescription() {
        return mRRetryReminderNotificationDescription;
    }

    public String getMRRetryReminderNotificationTitle() {
        return mRRetryReminderNotificationTitle;
    }

    public String getMRWizardNotificationAction() {
        return mRWizardNotificationAction;
    }

    public String getMRWizardNotificationAction2() {
        return mRWizardNotificationAction2;
    }

    public String getMRWizardNotificationDescription() {
        return mRWizardNotificationDescription;
    }

    public String getMRWizardNotificationTitle() {
        return mRWizardNotificationTitle;
    }

    public String getMsgAppAlreadyDownloading() {
        return msgAppAlreadyDownloading;
    }

    public String getMsgAppDownloadFailedRetry() {
        return msgAppDownloadFailedRetry;
    }

    public String getMsgAppListEmpty() {
        return msgAppListEmpty;
    }

    public String getMsgDownloadFailed() {
        return msgDownloadFailed;
    }

    public String getMsgDownloadPending() {
        return msgDownloadPending;
    }

    public String getMsgDownloading() {
        return msgDownloading;
    }

    public String getMsgGeneralError() {
        return msgGeneralError;
    }

    public String getMsgGoToPlayStore() {
        return msgGoToPlayStore;
    }

    public String getMsgInLifeNotificationAction() {
        return msgInLifeNotificationAction;
    }

    public String getMsgInLifeNotificationDescription() {
        return msgInLifeNotificationDescription;
    }

    public String getMsgInLifeNotificationTitle() {
        return msgInLifeNotificationTitle;
    }

    public String getMsgInstallFailed() {
        return msgInstallFailed;
    }

    public String getMsgInstalling() {
        return msgInstalling;
    }

    public String getMsgInstantDownloadProcessing() {
        return msgInstantDownloadProcessing;
    }

    public String getMsgMBA2NotificationAction() {
        return msgMBA2NotificationAction;
    }

    public String getMsgMBA2NotificationAction2() {
        return msgMBA2NotificationAction2;
    }

    public String getMsgMBA2NotificationDescription() {
        return msgMBA2NotificationDescription;
    }

    public String getMsgMBA2NotificationImageUrl() {
        return msgMBA2NotificationImageUrl;
    }

    public String getMsgMBA2NotificationTitle() {
        return msgMBA2NotificationTitle;
    }

    public String getMsgMBAAppInfoProviderName() {
        return msgMBAAppInfoProviderName;
    }

    public String getMsgMBAAppInfoProviderSuffix() {
        return msgMBAAppInfoProviderSuffix;
    }

    public String getMsgNewApps() {
        return msgNewApps;
    }

    public String getMsgNoNetwork() {
        return msgNoNetwork;
    }

    public String getMsgNotEnoughSpaceBodyAllApps() {
        return msgNotEnoughSpaceBodyAllApps;
    }

    public String getMsgNotEnoughSpaceBodyApp() {
        return msgNotEnoughSpaceBodyApp;
    }

    public String getMsgNotEnoughSpaceTitle() {
        return msgNotEnoughSpaceTitle;
    }

    public String getMsgOptOutNotificationAction() {
        return msgOptOutNotificationAction;
    }

    public String getMsgOptOutNotificationAction2() {
        return msgOptOutNotificationAction2;
    }

    public String getMsgOptOutNotificationDescription() {
        return msgOptOutNotificationDescription;
    }

    public String getMsgOptOutNotificationTitle() {
        return msgOptOutNotificationTitle;
    }

    public String getMsgPending() {
        return msgPending;
    }

    public String getMsgRatesAndChargesApply() {
        return msgRatesAndChargesApply;
    }

    public String getMsgReminderNotificationAction() {
        return msgReminderNotificationAction;
    }

    public String getMsgReminderNotificationAction2() {
        return msgReminderNotificationAction2;
    }

    public String getMsgReminderNotificationDescription() {
        return msgReminderNotificationDescription;
    }

    public String getMsgReminderNotificationTitle() {
        return msgReminderNotificationTitle;
    }

    public String getMsgTapToLaunch() {
        return msgTapToLaunch;
    }

    public String getMsgYourAppEnqueued() {
        return msgYourAppEnqueued;
    }

    public String getMsgYourAppEnqueuedError() {
        return msgYourAppEnqueuedError;
    }

    public String getNotificationChannelAppActionsImportanceDefaultName() {
        return notificationChannelAppActionsImportanceDefaultName;
    }

    public String getNotificationChannelAppActionsImportanceLowName() {
        return notificationChannelAppActionsImportanceLowName;
    }

    public String getNotificationChannelAppRecommendationsName() {
        return notificationChannelAppRecommendationsName;
    }

    public String getNotificationChannelAppRemindersName() {
        return notificationChannelAppRemindersName;
    }

    public String getNotificationChannelAppTrueStiName() {
        return notificationChannelAppTrueStiName;
    }

    public String getNotificationChannelAppTrueStiWoSoundName() {
        return notificationChannelAppTrueStiWoSoundName;
    }

    public String getNotificationChannelCustom() {
        return notificationChannelCustom;
    }

    public String getNotificationChannelMBAName() {
        return notificationChannelMBAName;
    }

    public String getNotificationChannelPrivacyPolicyName() {
        return notificationChannelPrivacyPolicyName;
    }

    public String getOffersInAppPurchases() {
        return offersInAppPurchases;
    }

    public String getOpen() {
        return open;
    }

    public String getOpenApp() {
        return openApp;
    }

    public String getOptInText() {
        return optInText;
    }

    public String getOptOutDialogBody() {
        return optOutDialogBody;
    }

    public String getOptOutDialogCancel() {
        return optOutDialogCancel;
    }

    public String getOptOutDialogConfirm() {
        return optOutDialogConfirm;
    }

    public String getOptOutDialogTitle() {
        return optOutDialogTitle;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getPoweredBy() {
        return poweredBy;
    }

    public String getPreparingDownload() {
        return preparingDownload;
    }

    public String getPrice() {
        return price;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    public String getPrivacyPolicyName() {
        return privacyPolicyName;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getRequestedLanguage() {
        return requestedLanguage;
    }

    public String getScreenshots() {
        return screenshots;
    }

    public String getSeeMoreLink() {
        return seeMoreLink;
    }

    public String getSelectToInstall() {
        return selectToInstall;
    }

    public String getShowLess() {
        return showLess;
    }

    public String getShowMore() {
        return showMore;
    }

    public String getSingleTapFooter() {
        return singleTapFooter;
    }

    public String getSingleTapPrivacyPolicyUrl() {
        return singleTapPrivacyPolicyUrl;
    }

    public String getSingleTapTermsOfUseUrl() {
        return singleTapTermsOfUseUrl;
    }

    public String getSize() {
        return size;
    }

    public String getSloganText() {
        return sloganText;
    }

    public String getSmartFolderFooter() {
        return smartFolderFooter;
    }

    public String getSmartFolderPrivacyPolicyUrl() {
        return smartFolderPrivacyPolicyUrl;
    }

    public String getSmartFolderTermsOfUseUrl() {
        return smartFolderTermsOfUseUrl;
    }

    /**
     * Works like getIsLanguageSupported: false covers an explicit false, an absent key and a JSON
     * null. Only an explicit true in the config makes this return true.
     */
    public boolean getSuppressSIMLessDevices() {
        return suppressSIMLessDevices;
    }

    public String getTermsAndConditionsName() {
        return termsAndConditionsName;
    }

    public String getTermsAndConditionsText() {
        return termsAndConditionsText;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public String getTermsAndPrivacy() {
        return termsAndPrivacy;
    }

    public String getTermsOfUse() {
        return termsOfUse;
    }

    public String getTitleCancel() {
        return titleCancel;
    }

    public String getTitleOk() {
        return titleOk;
    }

    public String getTitleSettings() {
        return titleSettings;
    }

    public String getUrlInLifeNotificationImage() {
        return urlInLifeNotificationImage;
    }

    public String getUrlInLifeNotificationLargeIcon() {
        return urlInLifeNotificationLargeIcon;
    }

    public String getUrlMRInitialReminderNotificationImage() {
        return urlMRInitialReminderNotificationImage;
    }

    public String getUrlMRInitialReminderNotificationLargeIcon() {
        return urlMRInitialReminderNotificationLargeIcon;
    }

    public String getUrlMRRetryReminderNotificationImage() {
        return urlMRRetryReminderNotificationImage;
    }

    public String getUrlMRRetryReminderNotificationLargeIcon() {
        return urlMRRetryReminderNotificationLargeIcon;
    }

    public String getUrlMRWizardNotificationImage() {
        return urlMRWizardNotificationImage;
    }

    public String getUrlMRWizardNotificationLargeIcon() {
        return urlMRWizardNotificationLargeIcon;
    }

    public String getUrlReminderNotificationImage() {
        return urlReminderNotificationImage;
    }

    public String getUrlReminderNotificationLargeIcon() {
        return urlReminderNotificationLargeIcon;
    }

    /**
     * Returns the version exactly as text. A numeric value in the JSON comes back as its string
     * form, for example "3", and nothing here parses or compares versions.
     */
    public String getVersion() {
        return version;
    }

    public String getWelcomeScreenBodyText() {
        return welcomeScreenBodyText;
    }

    public String getWelcomeScreenButtonLeftText() {
        return welcomeScreenButtonLeftText;
    }

    public String getWelcomeScreenButtonRightText() {
        return welcomeScreenButtonRightText;
    }

    public String getWelcomeScreenTitleText() {
        return welcomeScreenTitleText;
    }

    /**
     * Returns the map object this instance holds, not a copy. If a caller puts or removes entries,
     * this object's toJson output changes, and so do its equals and hashCode results. Returns null
     * when Window1 was absent from the JSON.
     */
    public Map<String, String> getWindow1() {
        return window1;
    }

    /**
     * Window10 is its own key and is matched whole, never by prefix. A config that sends only
     * Window1 leaves this getter returning null.
     */
    public Map<String, String> getWindow10() {
        return window10;
    }

    public Map<String, String> getWindow11() {
        return window11;
    }

    public Map<String, String> getWindow12() {
        return window12;
    }

    public Map<String, String> getWindow2() {
        return window2;
    }

    public Map<String, String> getWindow3() {
        return window3;
    }

    public Map<String, String> getWindow4() {
        return window4;
    }

    public Map<String, String> getWindow5() {
        return window5;
    }

    public Map<String, String> getWindow6() {
        return window6;
    }

    public Map<String, String> getWindow7() {
        return window7;
    }

    public Map<String, String> getWindow8() {
        return window8;
    }

    public Map<String, String> getWindow9() {
        return window9;
    }

    /**
     * Returns the MsgInQueue text, or null when the key is missing. Its position after the Window
     * getters does not affect how it is read.
     */
    public String getMsgInQueue() {
        return msgInQueue;
    }

    public String getMsgTapCanceled() {
        return msgTapCanceled;
    }

    public String getMsgTapRetry() {
        return msgTapRetry;
    }

    /**
     * Returns the value of the lower-case odfeNotificationTitle key. A key sent with a capital O
     * is never matched, so this getter returns null in that case.
     */
    public String getOdfeNotificationTitle() {
        return odfeNotificationTitle;
    }

    public String getOdfeNotificationText() {
        return odfeNotificationText;
    }

    public String getOdfeNotificationImage() {
        return odfeNotificationImage;
    }

    public String getOdfeNotificationEngageCTA() {
        return odfeNotificationEngageCTA;
    }

    public String getOdfeNotificationAlternateCTA() {
        return odfeNotificationAlternateCTA;
    }

    public String getOdfeNotificationOptOutCTA() {
        return odfeNotificationOptOutCTA;
    }

    public String getOdfeOptOutDialogTitle() {
        return odfeOptOutDialogTitle;
    }

    public String getOdfeOptOutDialogText() {
        return odfeOptOutDialogText;
    }

    public String getOdfeOptOutOptionOne() {
        return odfeOptOutOptionOne;
    }

    public String getOdfeOptOutOptionTwo() {
        return odfeOptOutOptionTwo;
    }

    public String getOdfeOptOutOptionThree() {
        return odfeOptOutOptionThree;
    }

    public String getOdfeOptOutContinueCTA() {
        return odfeOptOutContinueCTA;
    }

    public String getOdfeOptOutCancelCTA() {
        return odfeOptOutCancelCTA;
    }

    /**
     * Reads from the optInFota group only. When the config sends just the odfe keys, every getter
     * in this group returns null.
     */
    public String getOptInFotaNotificationTitle() {
        return optInFotaNotificationTitle;
    }

    public String getOptInFotaNotificationText() {
        return optInFotaNotificationText;
    }

    public String getOptInFotaNotificationImage() {
        return optInFotaNotificationImage;
    }

    public String getOptInFotaNotificationEngageCTA() {
        return optInFotaNotificationEngageCTA;
    }

    public String getOptInFotaNotificationAlternateCTA() {
        return optInFotaNotificationAlternateCTA;
    }

    public String getOptInFotaNotificationOptOutCTA() {
        return optInFotaNotificationOptOutCTA;
    }

    public String getOptInFotaOptOutDialogTitle() {
        return optInFotaOptOutDialogTitle;
    }

    public String getOptInFotaOptOutDialogText() {
        return optInFotaOptOutDialogText;
    }

    public String getOptInFotaOptOutOptionOne() {
        return optInFotaOptOutOptionOne;
    }

    public String getOptInFotaOptOutOptionTwo() {
        return optInFotaOptOutOptionTwo;
    }

    public String getOptInFotaOptOutOptionThree() {
        return optInFotaOptOutOptionThree;
    }

    public String getOptInFotaOptOutContinueCTA() {
        return optInFotaOptOutContinueCTA;
    }

    public String getOptInFotaOptOutCancelCTA() {
        return optInFotaOptOutCancelCTA;
    }

    /**
     * Two options are equal when they hold the same config values and the same received flag.
     */
    @Override
    public boolean equals(Object o) {
        // Returns true for the same reference straight away, so comparing an object with itself
        // skips both toJson calls below.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
        // LocaleConfigItemOptions. This keeps equals symmetric in both directions.
        if (o == null || getClass() != o.getClass()) return false;
        LocaleConfigItemOptions that = (LocaleConfigItemOptions) o;
        // The flag is checked first, so objects with different flags return false before any
        // serialization. The JSON comparison covers every non-transient field. Nulls are omitted
        // and the two booleans are always written. For example, objects parsed from
        // {"AboutName":"A"} and {"AboutName":"A","Extra":1} are equal, because the unknown key was
        // never stored.
        return isLocaleConfigReceived == that.isLocaleConfigReceived
                && GSON.toJson(this).equals(GSON.toJson(that));
    }

    /**
     * Uses the same two inputs as equals, so equal objects always produce the same hash. Each call
     * serializes the whole object and nothing is cached, so the cost grows with the size of the
     * config.
     */
    @Override
    public int hashCode() {
        // For example, if the JSON string's hashCode were 100, the result would be 3101 with the
        // flag true and 3100 with it false. Larger values wrap around in int arithmetic, which
        // still gives a valid hash.
        return 31 * GSON.toJson(this).hashCode() + (isLocaleConfigReceived ? 1 : 0);
    }
}
