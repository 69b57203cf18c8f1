/*
 * Holds the app list state for one session and turns it into reporting events and display options.
 * setListType stores the list type and can mark the device state "inLife". The list type and that
 * device state then decide the trigger source string that goes on every report's attributes.
 * Persistent flags, the previous session id and interval wizard values are kept in the inherited
 * storage. Incoming bus events collect in recentEvents, and timed removals drain them again.
 * getConfiguredAppListOptions builds options from resource flags and then lets the saved remote
 * JSON response replace them. Because of this, several reporting calls parse configuration again
 * each time they run.
 */
package com.welsavel.igniteui.view.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.archer.model.arrow.UEventArrow;
import com.welsavel.ignite.config.CurrentEligibleWizardWindow;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.helper.AppListConfigBaseHelper;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.controller.UiConfig;
import com.welsavel.igniteui.fota.OptInFotaUtils;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.odfe.OdfeHelper;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.util.AfterWizardHelper;
import com.welsavel.igniteui.util.MRUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reached mostly through getInstance, but the public constructor lets callers build extra
 * instances. Those extra instances never become the shared instance.
 */
public class AppListHelper extends AppListConfigBaseHelper implements Serializable, IgniteConnector.AppListEventBus {
    public static final String TAG = "[" + AppListHelper.class.getSimpleName() + "] ";
    public final static String META_DATA_APP_LIST_APPS_SELECTED_COUNT = "appsSelectedCount";
    public final static String META_DATA_APP_LIST_APPS_DESELECTED_COUNT = "appsDeselectedCount";
    public final static String META_DATA_AD_LIST_ID = "adListId";
    public final static String META_DATA_APP_LIST_SECTION = "appListSection";
    public final static String META_DATA_APP_LIST_SECTION_TYPE = "appListSectionType";
    public final static String META_DATA_WEB_APP_LIST_FAILED_URL = "webAppListFailedUrl";
    public final static int LIST_NOTIF_ID_DEFAULT = -1;

    public final static String KEY_APP_LIST_PREVIOUS_SESSION_ID = "AppListPreviousSessionId";
    public final static String KEY_APP_LIST_SELECTION_SUMMARY = "AppListSelectionSummary";
    public final static String KEY_LAST_WINDOW_HASHCODE_FOR_INTERVAL_WIZARD = "KEY_NOTIFICATION_HASHCODE_FOR_INTERVAL_WIZARD";
    public static final String KEY_APP_LIST_SHOWN_TIMESTAMP_FOR_INTERVAL_WIZARD = "KEY_APP_LIST_SHOWN_TIMESTAMP_FOR_INTERVAL_WIZARD";
    public static final String KEY_UEVENT_META_DATA_INTERVAL_WIZARD_WINDOW = "intervalWizardWindow";
    /**
     * Shared instance, created lazily by getInstance. buildAppListAppMetaData reads it directly
     * and skips the reporting metadata while it is still null.
     */
    public static AppListHelper instance = null;
    public final String welcomeScreenShownKey = "keyAppListWelcomeScreenShown";
    public final String appListScreenShownKey = "keyAppListScreenShown";
    public final String suppressSimLessDevicesKey = "SuppressSIMLessDevices";

    /**
     * Raw list of event names that onEventComing fills. Entries leave it only through the delayed
     * removal that wereAppsRecentlySelected schedules.
     */
    public List recentEvents = new ArrayList<>();
    public Set<String> impressionTrackingUrls = new HashSet<>();
    /**
     * Static, so every instance shares it. It starts at 0 and only decides whether the saved JSON
     * response gets logged again.
     */
    public static int lastSavedResponseHash = 0;
    /**
     * Written through setListType, which can also change the stored device state, so plain
     * assignment skips that side effect.
     */
    public int listType;
    public boolean hideSkipButton;
    public boolean skipButtonBeForwardButton;

    public boolean overrideIntervalWizardOptOut = false;

    public IgniteConfig igniteConfig = null;

    /**
     * Synchronized so two threads cannot create two instances at the same time. Only the first
     * call uses its context and config. Later calls return the same object whatever context they
     * pass.
     */
    public synchronized static AppListHelper getInstance(Context context) {
      if (instance  == null){
          instance = new AppListHelper(context, Ignite.getDefaultController().getIgniteConfig());
          return instance;
      } else {
         return instance;
      }
    }

    /**
     * Takes config as a parameter, while buildGenericMetaData reads config from the default
     * controller instead of this field.
     */
    public AppListHelper(Context context, IgniteConfig config) {
        super(context);
        this.igniteConfig = config;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public void clearAppListSharedPref() {
        getStorage().clear();
    }

    public void addImpressionTrackingUrl(String url) {
        // TextUtils.isEmpty treats null and "" alike, so neither one reaches the set. Duplicate
        // URLs collapse because the store is a set.
        if (TextUtils.isEmpty(url)) {
            Logger.d(TAG + "addImpressionTrackingUrl: empty link, ignoring");
            return;
        }

        impressionTrackingUrls.add(url);
    }

    public Set<String> getImpressionTrackingUrls() {
        return impressionTrackingUrls;
    }

    public void resetImpressionTrackingUrls() {
        // Assigns a new set rather than clearing the old one, so a set returned earlier by
        // getImpressionTrackingUrls keeps its old entries.
        impressionTrackingUrls = new HashSet<>();
    }

    @VisibleForTesting
    public boolean isAppRemoteConfigurable() {
        return igniteConfig.isAppListRemoteConfigurable();
    }

    public boolean isNewAppListFlow() {
        // The new flow needs both the packaged resource flag and remote configurability. If either
        // is false, the result is false.
        boolean isAppListV2 = getContext().getResources().getBoolean(R.bool.APP_LIST_V2);
        boolean isConfigurable = isAppRemoteConfigurable();

        return isAppListV2 && isConfigurable;
    }

    @Override
    @NonNull
    public HashMap<String, Object> buildGenericMetaData() {
        HashMap<String, Object> metadata = super.buildGenericMetaData();
        CurrentEligibleWizardWindow intervalWizardWindow = Ignite.getDefaultController().getIgniteConfig().currentEligibleWizardWindow();

        // 700119: interval based wizard list type
        if (listType == 700119 && null != intervalWizardWindow) {
            metadata.put(KEY_UEVENT_META_DATA_INTERVAL_WIZARD_WINDOW, intervalWizardWindow.asMetadata());
        }

        return metadata;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> buildAppListAppMetaData(AppProductionExtension app) {
        // The unchecked cast assumes the basic app metadata is a HashMap, since keys are added to
        // it below.
        HashMap<String, Object> metaData = (HashMap<String, Object>)
                        UEventArrow.Companion.buildBasicAppEventMetadata(app.getReference());
        // createMetadataForReporting runs twice here, once for the null check and once for the
        // merge.
        if (instance != null && instance.createMetadataForReporting() != null) {
            metaData.putAll(instance.createMetadataForReporting());
        }
        // Section types outside 1 to 4 are stored as a null value under this key rather than being
        // left out.
        String appListSectionType = validateAppSectionTypeForReporting(app.getSectionType());
        metaData.put(META_DATA_APP_LIST_SECTION_TYPE, appListSectionType);
        metaData.put(META_DATA_APP_LIST_SECTION, app.getSectionId());
        // appOrder is stored as a string, for example order 3 becomes "3".
        metaData.put("appOrder", String.valueOf(app.getAppOrder()));
        metaData.put("variant_segment_name", app.getReference().Variant);

        return metaData;
    }

    @Override
    @NonNull
    public Attributes createAttributesForReporting() {
        Attributes attributes = super.createAttributesForReporting();
        // The trigger source can rebuild the configured options, which means parsing the saved
        // JSON on every call.
        attributes.setTriggerSource(getAppListTriggerSource());
        attributes.setProcessId(new LegacyUUIDHelper().getUUID(false));
        return attributes;
    }

    @VisibleForTesting
    public static String validateAppSectionTypeForReporting(int sectionType) {
        switch (sectionType) {
            case 1:
            case 2:
            case 3:
            case 4:
                return String.valueOf(sectionType);
        }

        return null;
    }

    public void reportOnListReturn(AppList appList, Source uEventAppListDisplaySource) {
        // Reporting happens once per session. After the shown flag is set and this session id is
        // stored, later calls return at once.
        if (isAppListScreenAlreadyShown()) {
            Logger.d(TAG + "reportOnListReturn: Already, "
                            + "reported AppListShown for sessionId: " + getSessionId());
            return;
        }

        if (appList != null && appList.getList() != null && appList.getList().size() > 0) {
            ListIterator<AppProductionExtension> listIterator = appList.listIterator();
            // Each app produces its own AppListAppShownEvent. Attributes are rebuilt for every
            // app, so a list of 10 apps works out the trigger source 10 times.
            while(listIterator.hasNext()){
              AppProductionExtension app = listIterator.next();
              Ignite.getDefaultController().getReportingFacade().report(
                      new MedusaReportingEvent.AppListAppShownEvent(createAttributesForReporting(),
                              AppListHelper.buildAppListAppMetaData(app)), uEventAppListDisplaySource);
            }

        }

        // The session id is stored even when the list was null or empty, so that session counts as
        // reported once the shown flag is also true.
        if (null != getSessionId()) {
            saveCurrentSessionIdToPreferences(getSessionId());
        }
    }

    public long getAppListSeenTimestampForIntervalWizard() {
        // -1 means no time has been recorded yet.
        return getStorage().getLong(KEY_APP_LIST_SHOWN_TIMESTAMP_FOR_INTERVAL_WIZARD, -1);
    }

    public int getLastHandledWindowHashCodeForIntervalWizard() {
        // 0 is returned when no window has been handled yet.
        return getStorage().getInt(KEY_LAST_WINDOW_HASHCODE_FOR_INTERVAL_WIZARD, 0);
    }

    public void setAppListSeenTimestampForIntervalWizard(final long timeSeen) {
        getStorage().set(KEY_APP_LIST_SHOWN_TIMESTAMP_FOR_INTERVAL_WIZARD,  timeSeen);
        // The formatter only serves the log line. The stored value stays the raw milliseconds.
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.US);
        Logger.d(TAG + "Set Wizard seen time for Interval Wizard: "
                + formatter.format(timeSeen));
    }

    public void setLastHandledWindowHashCodeForIntervalWizard(final int currentWindowHashCode) {
        getStorage().set(KEY_LAST_WINDOW_HASHCODE_FOR_INTERVAL_WIZARD,  currentWindowHashCode);
        Logger.d(TAG + " Set Current Window HashCode for Interval Wizard: " + currentWindowHashCode);
    }


    public boolean wereAppsRecentlySelected() {
        // Only these two event names count as a selection change.
        List<String> appSelectionEvents = Arrays.asList(
                                "AppListEventAppSelected",
                                "AppListEventAppDeselected");
        // The finally block schedules removal whether the result is true or false. Calls made
        // within the next second still see the same events.
        try {
            for (String event : (List<String>) recentEvents) {
                if (listContains(event, appSelectionEvents)){
                    return true;
                }
            }
            return false;
        } finally {
            removeEventsAfterDelay(appSelectionEvents, 1000L);
        }
    }

    public final boolean listContains(String event, List eventList) {
        // Compares by equals on each element of eventList, so a match needs the exact same string,
        // case included.
        for (String e : (List<String>)eventList) {
            if (e.equals(event)) {
                return true;
            }
        }
        return false;
    }

    public final void removeEventsAfterDelay(final List eventList, Long delay){
        // The no-argument Handler is tied to the calling thread's Looper, so the caller must run
        // on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses iterator.remove so entries can be dropped during the pass without a
                // ConcurrentModificationException. Event names not in eventList stay.
                Iterator<String> iterator = ((List<String>) recentEvents).iterator();
                while (iterator.hasNext()) {
                    if (listContains(iterator.next(), eventList)) {
                        iterator.remove();
                    }
                }
            }
        }, delay);
    }

    // In-life list types: 700102, 800102, 700118, 800118, FOTA and ODFE lists
    public final boolean isInLifeListType() {
        // 700104 and 700119 are missing here even though setListType marks them "inLife".
        // getAppListTriggerSource therefore returns plain "inLife" for 700104.
        return this.listType == 700102 ||
                this.listType == 800102 ||
                this.listType == 700118 ||
                this.listType == 800118 ||
                OptInFotaUtils.isFotaListType(this.listType) ||
                OdfeHelper.isOdfeListType(this.listType);
    }

    @Override
    public void onEventComing(String event) {
        // Appended without a limit. Only the delayed removal in wereAppsRecentlySelected ever
        // takes entries out.
        recentEvents.add(event);
    }

    public void reportAppListSelectionSummary(List<App> apps, String adListIdHash, Source uEventAppListDisplaySource) {
        int osAppsSelectionCount = 0;
        int osAppsDeselectionCount = 0;

        int thirdPartyAppsSelectionCount = 0;
        int thirdPartyAppsDeselectionCount = 0;

        int suggestedAppsSelectionCount = 0;
        int suggestedAppsDeselectionCount = 0;


        // Section types 1, 2 and 3 are counted. Type 4 and any other value are skipped. For
        // example, one selected and one deselected app of type 1 plus one selected app of type 2
        // give counts of 1/1, 1/0 and 0/0.
        for (App app : apps) {
            switch (app.getSectionType()) {
                case 1:
                    if (app.getIsSelected()) {
                        osAppsSelectionCount++;
                    } else {
                        osAppsDeselectionCount++;
                    }
                    break;
                case 2:
                    if (app.getIsSelected()) {
                        thirdPartyAppsSelectionCount++;
                    } else {
                        thirdPartyAppsDeselectionCount++;
                    }
                    break;
                case 3:
                    if (app.getIsSelected()) {
                        suggestedAppsSelectionCount++;
                    } else {
                        suggestedAppsDeselectionCount++;
                    }
            }
        }

        // Falls back to an empty map, so the list id and the section keys are still reported when
        // the base metadata is missing.
        Map<String, Object> metaData = createMetadataForReporting();
        if (metaData == null) {
            metaData = new HashMap<>();
        }

        metaData.put(META_DATA_AD_LIST_ID, adListIdHash);
        // Section type 1 summary
        Map<String, Object> eventMetaData = UEventArrow.buildBasicGlobalEventMetadata();
        eventMetaData.putAll(metaData);

        eventMetaData.put(META_DATA_APP_LIST_SECTION_TYPE, validateAppSectionTypeForReporting(1));
        eventMetaData.put(META_DATA_APP_LIST_APPS_SELECTED_COUNT, osAppsSelectionCount);
        eventMetaData.put(META_DATA_APP_LIST_APPS_DESELECTED_COUNT, osAppsDeselectionCount);

        // All three summary events are always sent, even when every count for a section is zero.
        Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppListSelectionSummaryEvent(createAttributesForReporting(),
                eventMetaData), uEventAppListDisplaySource);

        // Section type 2 summary
        Map<String, Object> thirdPartyMetaData = UEventArrow.buildBasicGlobalEventMetadata();
        thirdPartyMetaData.putAll(metaData);

        thirdPartyMetaData.put(META_DATA_APP_LIST_SECTION_TYPE, validateAppSectionTypeForReporting(2));
        thirdPartyMetaData.put(META_DATA_APP_LIST_APPS_SELECTED_COUNT, thirdPartyAppsSelectionCount);
        thirdPartyMetaData.put(META_DATA_APP_LIST_APPS_DESELECTED_COUNT, thirdPartyAppsDeselectionCount);

        Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppListSelectionSummaryEvent(createAttributesForReporting(), thirdPartyMetaData),uEventAppListDisplaySource);

        // Section type 3 summary
        Map<String, Object> suggestedMetaData = UEventArrow.buildBasicGlobalEventMetadata();
        suggestedMetaData.putAll(metaData);

        suggestedMetaData.put(META_DATA_APP_LIST_SECTION_TYPE, validateAppSectionTypeForReporting(3));
        suggestedMetaData.put(META_DATA_APP_LIST_APPS_SELECTED_COUNT, suggestedAppsSelectionCount);
        suggestedMetaData.put(META_DATA_APP_LIST_APPS_DESELECTED_COUNT, suggestedAppsDeselectionCount);

        Ignite.getDefaultController().getReportingFacade().report(new MedusaReportingEvent.AppListSelectionSummaryEvent(createAttributesForReporting(), suggestedMetaData),uEventAppListDisplaySource);
    }

    public Boolean getOverrideIntervalWizardOptOut() {
        return overrideIntervalWizardOptOut;
    }

    public AppListOptions getConfiguredAppListOptions() {
        AppListOptions appListOptions = new AppListOptions();
        boolean suppressSimReceivedFromConfig = false;

        // Local defaults come from packaged resources. They apply only when no remote response
        // replaces the object below.
        appListOptions.setHasSelectAllHeader(getContext().getResources().getBoolean(R.bool.hasSelectAllHeader));
        appListOptions.setHasSelectAllFooter(getContext().getResources().getBoolean(R.bool.hasSelectAllFooter));
        appListOptions.setOptInEnabled(getContext().getResources().getBoolean(R.bool.OPT_IN_ENABLED));

        if (getContext().getResources().getBoolean(R.bool.applist_grid_layout)) {
            // The display type is changed only when the grid resource flag is true. Otherwise the
            // default from AppListOptions stays.
            appListOptions.setListDisplayType(2);
        }
        // Local override of the opt-in flag set above
        appListOptions.setOptInEnabled(getContext().getResources().getBoolean(R.bool.applist_opt_in_enabled));
        appListOptions.setOptInEnabledInterstitial(getContext().getResources().getBoolean(R.bool.applist_opt_in_enabled_interstitial));
        appListOptions.setOptInEnabledAppList(getContext().getResources().getBoolean(R.bool.applist_opt_in_enabled_in_app_list));

        boolean isRemoteConfigurable = isAppRemoteConfigurable();
        Logger.d(TAG + "configureAppListOptions. isAppListRemoteConfigurable = " + isRemoteConfigurable);
        // The saved response is read only in remote-configurable mode, so local mode never parses
        // JSON.
        String savedJsonResponse = isRemoteConfigurable ? getSavedResponse() : null;
        // Replace the local options with the ones received in the config
        if (isRemoteConfigurable && !TextUtils.isEmpty(savedJsonResponse)) {
            int curResponseHash = savedJsonResponse.hashCode();
            // The hash comparison only limits logging to responses that changed. Parsing below
            // runs every time.
            if (lastSavedResponseHash != curResponseHash) {
                Logger.d(TAG + "configureAppListOptions. ("+curResponseHash+") ("+lastSavedResponseHash+") getSavedResponse = " + savedJsonResponse);

                lastSavedResponseHash = curResponseHash;
            }

            // A plain substring test on the raw JSON. If the key name appears anywhere in the
            // text, the value is treated as coming from the config.
            suppressSimReceivedFromConfig = savedJsonResponse.contains(suppressSimLessDevicesKey);

            Gson gson = new Gson();
            // Replaces the whole object. Every local flag set above is lost, and fields the JSON
            // does not contain are not filled from resources.
            appListOptions = gson.fromJson(savedJsonResponse, AppListOptions.class);
            appListOptions.setIsConfigReceived(true);
        }

        // Runs after either branch, so the card type always follows the resource flag, even when a
        // remote config is present.
        appListOptions.setAppCardType(getContext().getResources().getBoolean(R.bool.selectableAppList) ? AppListOptions.AppCardType.CARD_TYPE_SELECTABLE : AppListOptions.AppCardType.CARD_TYPE_SINGLE_INSTALL);

        Logger.d(TAG + "configureAppListOptions. suppressSIMReceivedFromConfig ELI = " + suppressSimReceivedFromConfig);
        // The resource value applies when remote config is off or the key is absent from the
        // response. Otherwise the parsed value stays.
        if (!isRemoteConfigurable || !suppressSimReceivedFromConfig) {// if suppress sim less from config is not available then fall back to the xml config
            Logger.d(TAG + "configureAppListOptions. SuppressSIMLessDevices setting value from xml");
            appListOptions.setSuppressSIMLessDevices(getContext().getResources().getBoolean(R.bool.SUPPRESS_SIM_LESS_DEVICES)); // read it from xml
        }

        // The override forces the opt-out menu on. Without it, the config decides.
        if (overrideIntervalWizardOptOut) {
            appListOptions.setIsShowIntervalWizardOptOutMenu(true);
        } else {
            appListOptions.setIsShowIntervalWizardOptOutMenu(igniteConfig.intervalWizardAppSelectOptOutEnabled());
        }

        return appListOptions;
    }

    public void setListType(int listType) {
        this.listType = listType;
        // Other list types leave the stored device state as it was. A later type that is not
        // in-life does not reset it to anything else.
        if (listType == 700104
                || listType == 700102
                || listType == 700119
                || listType == 800102
                || listType == 700118
                || listType == 800118
                || OptInFotaUtils.isFotaListType(listType)
                || OdfeHelper.isOdfeListType(this.listType)) {
            setDeviceState("inLife");
        }
    }

    public void dismissNotificationById(int notificationId) {
        // -1 is the placeholder for no notification, so nothing is dismissed.
        if (notificationId == LIST_NOTIF_ID_DEFAULT) {
            Logger.d(TAG + "dismissNotificationById. id is not valid and equals: " + notificationId);
            return;
        }

        IgniteNotificationManager.getInstance(getContext()).dismissByApplicationId(notificationId);
    }

    public int getListType() {
        return listType;
    }

    public void setOverrideIntervalWizardOptOut(boolean isOverridden) {
        this.overrideIntervalWizardOptOut = isOverridden;
    }

    public void setHideSkipButton(boolean hideSkipButton) {
        this.hideSkipButton = hideSkipButton;
    }

    public void setSkipButtonBeForwardButton(boolean skipButtonBeForwardButton) {
        this.skipButtonBeForwardButton = skipButtonBeForwardButton;
    }

    public boolean shouldHideSkipButton() {
        return hideSkipButton;
    }

    public boolean shouldSkipButtonBeForwardButton() {
        return skipButtonBeForwardButton;
    }

    public String getDevicesState() {
        return getDeviceState();
    }

    public String getSessionIdFromAppListHelper() {
        return getSessionId();
    }

    public void saveTermsAccepted() {
        Logger.d(TAG + "saveTermsAccepted");
        IgniteConnector.getInstance(getContext()).setTermsAndConditionsAccepted(true);
    }

    public boolean getTermsAccepted() {
        boolean termsAccepted = IgniteConnector.getInstance(getContext()).termsAndConditionsAccepted();
        Logger.d(TAG + "getTermsAccepted. termsAccepted = " + termsAccepted);
        return termsAccepted;
    }

    public void saveWelcomeScreenShown() {
        Logger.d(TAG + "saveWelcomeScreenShown");
        getStorage().set(welcomeScreenShownKey, Boolean.TRUE);
    }

    public boolean getWelcomeScreenShown() {
        boolean welcomeScreenShown = getStorage().getBoolean(welcomeScreenShownKey, false);
        Logger.d(TAG + "getWelcomeScreenShown. welcomeScreenShown = " + welcomeScreenShown);
        return welcomeScreenShown;
    }

    public boolean getAppListShown() {
        return getStorage().getBoolean(appListScreenShownKey, false);
    }

    public void saveAppListShown(boolean shown) {
        Logger.d(TAG + "saveAppListShown()");
        getStorage().set(appListScreenShownKey, shown);
    }

    public String getPreviousSessionId() {
        // Returns "" when no session has been stored. A null current session id then never matches
        // it.
        String sID = getStorage().getString(KEY_APP_LIST_PREVIOUS_SESSION_ID, "");
        return sID;
    }

    public void saveCurrentSessionIdToPreferences(String sId) {
        Logger.d(TAG + "saveSessionId()");
        getStorage().set(KEY_APP_LIST_PREVIOUS_SESSION_ID, sId);
    }

    public boolean isAppListScreenAlreadyShown() {
        boolean shownCurrently = getAppListShown();
        String prevSessionId = getPreviousSessionId();

        Logger.d(TAG + "isAppListScreenAlreadyShown(): isAppListScreenAlreadyShown = " + shownCurrently);

        // Both conditions must hold: the shown flag is set and the stored id equals the current
        // session id. TextUtils.equals accepts nulls on either side.
        return (shownCurrently && TextUtils.equals(getSessionId(), prevSessionId)
                );
    }

    public String getAppListTriggerSource() {
        // 700119: interval based wizard list type
        if (listType == 700119) {
            Logger.d(TAG + "getAppListTriggerSource: listType is interval wizard.");
            return "inlife_webwizard";
        }

        // Builds the options again on every call, so remote JSON is parsed once per trigger source
        // lookup.
        AppListOptions configuredAppListOptions = getConfiguredAppListOptions();

        boolean isWebWizard = configuredAppListOptions.isAppListWebViewEnabled()
                && !TextUtils.isEmpty(configuredAppListOptions.getAppListWebViewBaseUrl());

        UiConfig uiConfig = IgniteConnector.getInstance(getContext()).getUiConfig();

        //check if launch is during the OOBE State or not...
        final boolean isOOBEState = new AfterWizardHelper(getContext()).getAfterWizardInOOBEState();
        // OOBE needs both the wizard to be enabled and the stored OOBE state. MR only counts
        // outside OOBE.
        final boolean isOobe = uiConfig.wizardEnabled() && isOOBEState;
        final boolean isMR = !isOobe && uiConfig.mrWizardFlowEnabled() &&
                MRUtils.isInAfterWizardMRState(getContext(), uiConfig.mrWizardOnlyAfterMajorVersion());
        // FOTA is ruled out by the OOBE state flag alone, even when the wizard is disabled and
        // isOobe is false.
        final boolean isFota = !isOOBEState && OptInFotaUtils.isFotaListType(listType) && uiConfig.optInFotaEnabled() ;
        final boolean isOdfe = OdfeHelper.isOdfeV1ListType(this.listType) && uiConfig.odfeEnabledAndEnrollUser();
        final boolean isOdfeV2 = OdfeHelper.isOdfeV2ListType(this.listType) && uiConfig.odfeEnabled();

        final String deviceState = getDeviceState();

        Logger.d(TAG + "getAppListTriggerSource: "
                        + "isAfterWizardInOOBEState = " + isOOBEState
                        + " isOobe = " + isOobe
                        + " isMR = " + isMR
                        + " isFota = " + isFota
                        + " isOdfe = " + isOdfe
                        + " deviceState = " + deviceState
                        + " listType = " + listType
        ) ;

        // Within the in-life branch, the order is FOTA first, then either ODFE version, then MR,
        // then the default. For example, a FOTA list type in the in-life state with a web base URL
        // returns "fota_inlife_wizard".
        if ("inLife".equals(deviceState)) {

            if (!isInLifeListType()) {
                return deviceState;
            }

            if (isFota) {
                return isWebWizard ? "fota_inlife_wizard"
                        : "fota_inlife_app_list";
            } else if (isOdfe || isOdfeV2) {
                return "odfe";
            } else if (isMR) {
                return isWebWizard ? "inlife_MR_webwizard"
                        : "inlife_MR_app_list";
            } else {
                return isWebWizard ? "inlife_webwizard"
                        : "inlife_app_list";
            }
        }

        // OOBE state
        if (isMR) {
            return isWebWizard ? "MR_webwizard"
                    : "MR_app_list";
        } else {
            return isWebWizard ? "webwizard"
                    : "app_list";
        }
    }
}
