/*
 * Shows the details screen for one recommended app and turns its taps into install, open, select
 * and navigation actions. addAppData stores the app as Gson JSON plus ids and flags in the
 * arguments. onCreateView binds the views, registers this fragment as an IgniteConnector callback,
 * and rebuilds every section each time the view model's locale emits. The action button follows
 * the shared appDetailsState field: initColoredButtons derives it from install and queue status,
 * and the download and installation callbacks later overwrite it for the shown package.
 * onDestroyView unregisters the callback and clears pending handler posts.
 */
package com.welsavel.igniteui.appdetails.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.archer.model.arrow.UEventArrow;
import com.welsavel.ignite.controller.IgniteEngineController;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.AppInfo;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.logic.AppDetailsFragmentPresenter;
import com.welsavel.igniteui.appdetails.logic.AppDetailsInterface;
import com.welsavel.igniteui.appdetails.logic.AppDetailsViewPresenter;
import com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel;
import com.welsavel.igniteui.controller.UIController;
import com.welsavel.igniteui.exception.StorageException;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.notification.NotificationType;
import com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.util.AppListResources;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.StorageUtils;
import com.welsavel.igniteui.util.UiUtils;
import com.welsavel.igniteui.view.imageslider.ImageSliderRecyclerViewAdapter;
import com.welsavel.igniteui.view.util.ViewSetter;
import com.google.gson.Gson;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * Hilt injects the three presenter and controller fields before they are used in onCreateView. The
 * fragment also implements IgniteConnector.Callback so download and install progress for its app
 * can update the action button while the screen is open.
 */
@AndroidEntryPoint
public class AppDetailsContentFragment extends Hilt_AppDetailsContentFragment implements IgniteConnector.Callback {

    @Inject
    AppDetailsFragmentPresenter appDetailsFragmentPresenter;
    @Inject
    AppDetailsViewPresenter appDetailsViewPresenter;
    @Inject
    IgniteEngineController igniteEngineController;

    /**
     * Log prefix in the form "[AppDetailsContentFragment] ", put in front of every message this
     * class logs.
     */
    public static final String TAG = "[" + AppDetailsContentFragment.class.getSimpleName() + "] ";
    /**
     * Metadata keys filled by buildAppDetailsMetaData and reportEventScreenshot; each reporting
     * code below is paired with the event name declared next to it.
     */
    public static final String METADATA_KEY_APP_DETAILS_CODE = "appDetailsCode";
    public static final String METADATA_KEY_APP_DETAILS_EVENT = "appDetailsEvent";
    public static final String METADATA_KEY_APP_DETAILS_SCREENSHOT_NUMBER = "appDetailsScreenshotNumber";
    public static final String SF_APP_DETAILS_SCREENSHOTS_CLICKED = "SF_RecommendedApp_Screenshots_Viewed";
    public static final int SF_APP_DETAILS_SCREENSHOTS_CODE = 2050; // 2000 + 50
    public static final String SF_APP_DETAILS_SHOW_MORE_CLICKED = "SF_RecommendedApp_MoreDetailsViewed";
    public static final int SF_APP_DETAILS_SHOW_MORE_CLICKED_CODE = 2051; // 2000 + 51
    public static final String APP_DETAILS_DEVELOPER_PRIVACY_POLICY_CLICKED = "SF_RecommendedApp_PrivacyPolicyClicked";
    public static final int SF_APP_DETAILS_DEVELOPER_PRIVACY_POLICY_CLICKED_CODE = 2052; // 2000 + 52
    public static final String SF_APP_DETAILS_DEVELOPER_SITE_CLICKED = "SF_RecommendedApp_DeveloperSiteClicked";
    public static final int SF_APP_DETAILS_DEVELOPER_SITE_CLICKED_CODE = 2053; // 2000 + 53
    public static final String SF_APP_DETAILS_PLAY_STORE_SITE_CLICKED = "SF_RecommendedApp_GooglePlaySiteClicked";
    public static final int SF_APP_DETAILS_PLAY_STORE_SITE_CLICKED_CODE = 2054; // 2000 + 54
    public static final String SF_APP_DETAILS_TERMS_OF_USE_CLICKED = "SF_RecommendedApp_TouButtonClicked";
    public static final int SF_APP_DETAILS_TERMS_OF_USE_CLICKED_CODE = 2056; // 2000 + 56

    /**
     * Delay in milliseconds between view creation and the one-off network check posted in
     * onCreateView.
     */
    public static final int CONNECTION_STATE_CHECK_AFTER_VIEW_CREATED = 1000;
    /**
     * Delay in milliseconds before the action button state is recomputed after a click that leaves
     * the screen open.
     */
    public static final int ACTION_BUTTON_DELAY_TO_STATE_RECHECK_AFTER_CLICK = 1000;
    /**
     * Read from the arguments in onCreateView; when true, the footer and powered-by image are
     * hidden and an action click always finishes the activity.
     */
    private boolean isFromAppList;
    /**
     * True while the additional information section is expanded; it starts from the arguments and
     * is flipped by the show more/less click.
     */
    private boolean isShowingShowLess;
    private ImageView poweredByImageView;
    private ImageView iconImageView;
    private TextView termsOfUseButton;
    private TextView dataUsageDisclaimer;
    private TextView additionalInformationLabelTextView;
    private TextView additionalInformationContentTextView;
    private TextView applicationNameTextView;
    private View transparentHeaderView;
    private TextView fileSizeTextView;
    private TextView categoryTextView;
    private TextView priceTextView;
    private TextView shortDescriptionTextView;
    private TextView permissionsTitleTextView;
    private TextView permissionsContentTextView;
    private AppCompatButton actionButton;
    private TextView developerTitleTextView;
    private TextView developerContactInfoTextView;
    private TextView developerLinkTextView;
    private TextView developerPrivacyPolicyTextView;
    private TextView playStoreTextView;
    private TextView appVersionTextView;
    private View closeButton;
    private View cancelButton;
    private TextView installingText;
    private TextView cancelText;
    /**
     * Cached parsed app; getApp fills it from the arguments on first use, so code that runs later
     * can read the field directly.
     */
    private AppProductionExtension app;
    private RecyclerView screenshotsSection;
    /**
     * Main-looper handler for the delayed network check and button rechecks; onDestroyView removes
     * everything posted to it.
     */
    private Handler handler;
    private String LDGuid;
    private String sessionId;
    private StorageUtils storageUtils;
    private AppDetailsInterface appDetailsInterface;
    private AppDetailsViewModel appDetailsViewModel;
    /**
     * Current state of the action and cancel buttons; written by initColoredButtons, by clicks
     * through it, and by changeActionStateHelperRunsInFragmentThread from connector callbacks.
     */
    private AppDetailsState appDetailsState;
    private View metadataTalkbackGroup;

    /**
     * Serializes the app with Gson so it survives in the Bundle, and returns this so it can be
     * chained after construction. getApp, getLDGuid, getSessionId and onCreateView all read these
     * keys, so this must run before the fragment creates its view.
     */
    public Fragment addAppData(AppProductionExtension app, String ldGuid, String sessionId, boolean appFromAppList, boolean isShowingShowLess) {
        Bundle args = new Bundle();
        args.putString("keyAppInJson", new Gson().toJson(app));
        args.putString("keyLDGuid", ldGuid);
        args.putString("keySessionId", sessionId);
        args.putBoolean("keyAppFromAppList", appFromAppList);
        args.putBoolean("keyShowLessIsShowing", isShowingShowLess);

        this.setArguments(args);
        return this;
    }

    /**
     * Builds the screenshot event from the shared metadata, adds the tapped position under the
     * screenshot-number key, and sends it with smart-folder attributes. It is only reached from
     * the screenshot click when the device state is "smart_folder".
     */
    private void reportEventScreenshot(int screenshotSequenceNumber) {
        Logger.d(TAG + "reportEvent: code = " + SF_APP_DETAILS_SCREENSHOTS_CODE + " (" + SF_APP_DETAILS_SCREENSHOTS_CLICKED + ")");
        Map<String, Object> metaData = buildAppDetailsMetaData(SF_APP_DETAILS_SCREENSHOTS_CODE, SF_APP_DETAILS_SCREENSHOTS_CLICKED);
        metaData.put(METADATA_KEY_APP_DETAILS_SCREENSHOT_NUMBER, screenshotSequenceNumber);
        Attributes attributes = buildSfAppDetailsAttributes(app, sessionId);
        Ignite.getDefaultController().getReportingFacade()
                    .report(new MedusaReportingEvent.SFAppDetailsScreenshotClickedEvent(attributes, metaData));
    }

    /**
     * Starts from the global event metadata and adds the event name and numeric code. Example:
     * (2051, SF_APP_DETAILS_SHOW_MORE_CLICKED) yields the base map plus appDetailsEvent and
     * appDetailsCode entries.
     */
    public static HashMap<String, Object> buildAppDetailsMetaData(int appDetailsCode, String appDetailsEvent) {
        HashMap<String, Object> metaData = UEventArrow.buildBasicGlobalEventMetadata();
        metaData.put(METADATA_KEY_APP_DETAILS_EVENT, appDetailsEvent);
        metaData.put(METADATA_KEY_APP_DETAILS_CODE, appDetailsCode);
        return metaData;
    }

    /**
     * Takes the controller's default attributes and sets the trigger source, the app's device
     * state and the session id, so every smart-folder event carries the same three values.
     */
    public static Attributes buildSfAppDetailsAttributes(AppProductionExtension app, String sessionId) {
        // build the param bag;
        Attributes attributes = Ignite.getDefaultController().getDefaultAttributes();
        attributes.setTriggerSource("smart_folder");
        attributes.putString("DeviceState", app.getDeviceState());
        attributes.putString("sessionId", sessionId);

        return attributes;
    }

    /**
     * Lazily parses the JSON stored by addAppData through the connector on the first call; later
     * calls return the cached object, so changes such as setIsSelected are seen by every caller.
     */
    public AppProductionExtension getApp() {
        if (app == null) {
            String appInfoInJson = getArguments().getString("keyAppInJson");
            app = IgniteConnector.getInstance(getContext()).parseJsonizedAppData(appInfoInJson);
        }
        return app;
    }

    /**
     * Re-reads the argument whenever the cached value is null or empty, so an empty id in the
     * arguments is looked up on each call.
     */
    public String getLDGuid() {
        if (TextUtils.isEmpty(LDGuid)) {
            LDGuid = getArguments().getString("keyLDGuid");
        }
        return LDGuid;
    }

    /**
     * Same lazy lookup as getLDGuid. onCreateView calls it once so the sessionId field is set
     * before handlers that read the field directly can run.
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = getArguments().getString("keySessionId");
        }
        return sessionId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated before the try block so a view is returned even when setup fails; errors inside
        // are passed to onError.
        View view = inflater.inflate(R.layout.fragment_app_details_content, container, false);

        try {
            // StatFs is built on the connector's storage directory; storageUtils uses it when an
            // install click checks free space.
            storageUtils = new StorageUtils(getContext(), new StatFs(IgniteConnector.getInstance(getContext()).getStorageDirectory().getAbsolutePath()));

            metadataTalkbackGroup = view.findViewById(R.id.fragment_app_details_metadata_talkback_group);

            screenshotsSection = view.findViewById(R.id.fragment_app_details_content_screenshots_section);
            // Keeps the screenshot list out of the focus order, so focus does not stop on the list
            // itself.
            screenshotsSection.setFocusable(false);
            iconImageView = view.findViewById(R.id.fragment_app_details_content_app_icon);
            poweredByImageView = view.findViewById(R.id.fragment_app_details_content_powered_by_image);
            applicationNameTextView = view.findViewById(R.id.fragment_app_details_content_app_name_textview);
            fileSizeTextView = view.findViewById(R.id.fragment_app_details_content_file_size_textview);
            categoryTextView = view.findViewById(R.id.fragment_app_details_content_category_textview);
            priceTextView = view.findViewById(R.id.fragment_app_details_content_price_textview);
            shortDescriptionTextView = view.findViewById(R.id.fragment_app_details_content_short_description_textview);
            additionalInformationLabelTextView = view.findViewById(R.id.fragment_app_details_content_additional_information_label);
            additionalInformationContentTextView = view.findViewById(R.id.fragment_app_details_content_additional_information_content);
            permissionsTitleTextView = view.findViewById(R.id.fragment_app_details_permission_title);
            permissionsContentTextView = view.findViewById(R.id.fragment_app_details_permission_section);
            termsOfUseButton = view.findViewById(R.id.fragment_app_details_content_terms_of_use_text_button);
            developerLinkTextView = view.findViewById(R.id.fragment_app_details_developer_link_textview);
            developerPrivacyPolicyTextView = view.findViewById(R.id.fragment_app_details_developer_policy_textview);
            playStoreTextView = view.findViewById(R.id.fragment_app_details_play_store_textview);
            dataUsageDisclaimer = view.findViewById(R.id.fragment_app_details_content_action_data_disclaimer);
            developerTitleTextView = view.findViewById(R.id.fragment_app_details_developer_title);
            developerContactInfoTextView = view.findViewById(R.id.fragment_app_details_developer_contact_info);
            appVersionTextView = view.findViewById(R.id.fragment_app_details_app_version);
            transparentHeaderView = view.findViewById(R.id.fragment_app_details_content_transparent_header);
            actionButton = view.findViewById(R.id.fragment_app_details_content_action_button);
            closeButton = view.findViewById(R.id.app_details_close_button_view);
            cancelButton = view.findViewById(R.id.fragment_app_details_content_cancel);
            installingText = view.findViewById(R.id.fragment_app_details_content_installing_text);
            cancelText = view.findViewById(R.id.fragment_app_details_content_cancel_text);

            isFromAppList = getArguments().getBoolean("keyAppFromAppList");

            if (getArguments() != null) {
                isShowingShowLess = getArguments().getBoolean("keyShowLessIsShowing", false);
            }

            // Must run before anything can call onError or a click handler, because both depend on
            // appDetailsInterface being set.
            initCallback();

            AppProductionExtension app = getApp();
            getSessionId();
            appDetailsViewModel = new ViewModelProvider(this).get(AppDetailsViewModel.class);
            // initAllViews runs on every locale emission, so all texts, buttons and listeners are
            // rebuilt with the new locale rather than created once.
            appDetailsViewModel.getLocale().observe(getViewLifecycleOwner(), locale -> {
                initAllViews(getContext(), app, locale);
            });

            // Posted once, one second after view creation; it only tells the user there is no
            // connection and never blocks the screen.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Notifies user if there is no internet connection
                    if (!IgniteConnector.getInstance(getContext()).isConnectedToNetwork()) {
                        UiUtils.notifyNoConnection(getContext());
                    }
                }
            }, CONNECTION_STATE_CHECK_AFTER_VIEW_CREATED);
        } catch (Exception e) {
            onError(e);
        }

        return view;
    }

    /**
     * Initializes {@link IgniteConnector.Callback} callback. On destroy is unregistered
     */
    private void initCallback() {
        // Pairs with unregisterCallback in onDestroyView; without that, the connector would keep
        // calling a fragment whose views are gone.
        appDetailsInterface = UIController.getInstance().getAppDetailsInterface();
        IgniteConnector.getInstance(getContext()).registerCallback(this);
    }

    /**
     * Order matters: initColoredButtons sets up the additional information section and may expand
     * it, and processLinkButtonsVisibility runs last so it reads that section's final visibility.
     */
    private void initAllViews(Context context, AppProductionExtension app, LocaleConfigResources locale) {
        initTexts(context, app, locale);
        initImages(context, app, locale);
        initColoredButtons(context, app, locale);
        initNavigationButtons(context, app, locale);
        initCloseButton();
        initMetadataSectionTalkbackSupport();
        processLinkButtonsVisibility();
    }

    /**
     * Depends on the engine config flag. When the flag is on, a click reports the close and then
     * finishes the host activity; the click does nothing if the fragment is no longer attached.
     */
    private void initCloseButton() {
        if (Ignite.getDefaultController().getIgniteConfig().appDetailsCloseButtonEnabled()) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(v -> {
                if (getActivity() != null) {
                    appDetailsInterface.onClosedViaButton(getContext(), getLDGuid(), getApp());
                    getActivity().finish();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows each link view only when it has a non-empty value, and only while the additional
     * information content is visible; otherwise visibility is left as set elsewhere. The developer
     * entry falls back to the developer name when there is no developer URL, so it stays visible
     * if either one exists.
     */
    private void processLinkButtonsVisibility() {
        List<Pair<String, TextView>> linkTextViewPairs = new ArrayList<>();
        linkTextViewPairs.add(new Pair<>(
                app.getDeveloperLinkUrl() != null ? app.getDeveloperLinkUrl() : app.getDeveloper(),
                developerLinkTextView));
        linkTextViewPairs.add(new Pair<>(app.getDeveloperPrivacyPolicyLinkUrl(), developerPrivacyPolicyTextView));
        linkTextViewPairs.add(new Pair<>(app.getPlayStoreLinkUrl(), playStoreTextView));

        if (additionalInformationContentTextView.getVisibility() == View.VISIBLE) {
            for (Pair<String, TextView> linkTextViewPair : linkTextViewPairs) {
                linkTextViewPair.second.setVisibility(!TextUtils.isEmpty(linkTextViewPair.first) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Images come from URLs on the app. A screenshot tap reports the tap (code 3), opens the image
     * slider at the tapped position with the locale's screenshot label and the accent color, and
     * sends the screenshot event for smart-folder apps.
     */
    public void initImages(Context context, AppProductionExtension app, LocaleConfigResources locale) {
        appDetailsViewPresenter.initTransparentHeaderView(context, transparentHeaderView);
        appDetailsViewPresenter.initIconImage(context, iconImageView, app.getIconUrl());
        appDetailsViewPresenter.initPoweredByImage(context, poweredByImageView, app.getPoweredByImageUrl());
        appDetailsViewPresenter.initScreenshots(context, screenshotsSection, app.getScreenshotUrls(), (contextClicked, screenshots, position) -> {
            appDetailsInterface.onOtherButtonClicked(contextClicked, getLDGuid(), app, 3);
            appDetailsFragmentPresenter.switchToImageSliderFragment(getFragmentManager(),
                    getApp().getScreenshotUrls(), position, locale.getResScreenshots(), getApp().getAccentColor());
            if ("smart_folder".equals(app.getDeviceState())) {
                reportEventScreenshot(position);
            }
        });

        appDetailsViewPresenter.initIconImageTalkbackSupport(iconImageView, app.getAppName());
    }

    /**
     * The name, developer label, contact email and description go through link detection, so URLs
     * in them become tappable. The description's accessibility text is given both short and long
     * forms, and the last flag is true while the section is collapsed.
     */
    private void initTexts(Context context, AppProductionExtension app, LocaleConfigResources locale) {
        initTextIntoTextViewWithLinks(applicationNameTextView, app.getAppName(), context);
        initTextIntoTextViewWithLinks(developerTitleTextView, locale.getResDeveloper(), context);
        initTextIntoTextViewWithLinks(developerContactInfoTextView, app.getEmail(), context);

        appDetailsViewPresenter.initPermissionsInfoTextView(
                context, permissionsTitleTextView, permissionsContentTextView, app.getPermissions(), locale.getPermissions());
        appDetailsViewPresenter.initTextIntoTextView(appVersionTextView, app.getVersionName());
        appDetailsViewPresenter.initFileSize(context, fileSizeTextView, app.getSize(), locale.getResSize());
        appDetailsViewPresenter.initCategory(context, categoryTextView, app.getCategory(), locale.getResCategory());
        appDetailsViewPresenter.initPrice(context, priceTextView, app.getHasIap(), "", locale);
        initTextIntoTextViewWithLinks(shortDescriptionTextView, app.getDescription(), context);
        appDetailsViewPresenter.processShortDescriptionTextViewAccessibility(shortDescriptionTextView,
                app.getShortDescriptionForAccessibility(), app.getLongDescriptionForAccessibility(), !isShowingShowLess);
    }

    /**
     * A Spannable result means links were found. LinkMovementMethod is needed for the
     * ClickableSpans to receive taps, and the view is forced visible. Plain text is handed to the
     * presenter unchanged.
     */
    private void initTextIntoTextViewWithLinks(TextView textView,
                                               CharSequence charSequence,
                                               Context context) {
        CharSequence textWithLinks = initLinksInTextIfExist(charSequence, context);
        if (textWithLinks instanceof Spannable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(textWithLinks, TextView.BufferType.SPANNABLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            appDetailsViewPresenter.initTextIntoTextView(textView, charSequence);
        }
    }

    /**
     * Derives appDetailsState, then builds the action button, cancel button and additional
     * information section from it. The delayed recheck after a click calls this method again, so
     * it must be safe to run repeatedly.
     */
    private void initColoredButtons(Context context, AppProductionExtension app, LocaleConfigResources locale) {
        final boolean isAlreadyInstalled = IgniteConnectorImpl.isAppInstalled(context, app.getPackageName());
        final boolean isAppInProgress = IgniteConnector.getInstance(context).isPackageEnqueuedOrInProgressOrConstrained(app.getPackageName());
        // Queued or running and not yet installed. A state that is already INSTALLING is kept;
        // otherwise the stored record decides: downloaded gives INSTALLING, not downloaded gives
        // DOWNLOADING.
        if (isAppInProgress && !isAlreadyInstalled) {
            if (appDetailsState != AppDetailsState.INSTALLING) {
                final AppInfo appInfo = Ignite.getDefaultController().getDbHelper().getAppByPackageName(app.getPackageName());
                appDetailsState = appInfo.isDownloaded() ? AppDetailsState.INSTALLING : AppDetailsState.DOWNLOADING;
            }
        } else if (isAlreadyInstalled) {
            // An installed app takes precedence over any idle state, whatever its section type.
            appDetailsState = AppDetailsState.INSTALLED;
        } else {
            appDetailsState = AppDetailsState.IDLE;
        }
        Logger.d(TAG + "isAppInProgress: " + isAppInProgress + "isAlreadyInstalled: " + isAlreadyInstalled + "appDetailsState : " + appDetailsState);

        // the app isn't in progress, in other words, it isn't being downloaded nor installed at the time
        if (appDetailsState == AppDetailsState.IDLE) {
            // Only an idle app is mapped by section type: 1 or 2 follow the selection flag, and 3
            // becomes APP_MANDATORY. Any other section type stays IDLE and keeps the install
            // behavior.
            switch (app.getSectionType()) {
                case 1:
                case 2:
                    // optional app: the button shows its selection state
                    appDetailsState = app.getIsSelected() ? AppDetailsState.APP_CHECKED : AppDetailsState.APP_UNCHECKED;
                    break;
                case 3:
                    appDetailsState = AppDetailsState.APP_MANDATORY;
                    break;
            }
        }

        final int colorStateEnabled = AppDetailsViewPresenter.getAccentColorWithFallback(context, app.getAccentColor());
        final int colorStateDisabled = appDetailsViewPresenter.getAccentColorDisabled(context);
        // The first matching state set wins, so the enabled color is used when state_enabled is
        // present; the negated attribute selects the disabled color otherwise.
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        // enabled state
                        new int[]{android.R.attr.state_enabled},
                        // disabled state
                        new int[]{-android.R.attr.state_enabled},
                },
                new int[]{
                        colorStateEnabled, // enabled
                        colorStateDisabled // disabled
                });

        // Acts on the state at the moment of the click. The other states do nothing in the switch
        // but still reach the finish-or-recheck step below.
        View.OnClickListener actionButtonOnClickListener = view -> {
            try {
                switch (appDetailsState) {
                    case IDLE:
                    case FAILED:
                        // Throws StorageException when space is short. The catch then shows the
                        // storage error, and neither the install callback nor the finish/recheck
                        // step runs.
                        storageUtils.checkStorage(Collections.singletonList(app));
                        appDetailsInterface.onInstallButtonClicked(getContext(), getLDGuid(), getSessionId(), app);
                        break;
                    case INSTALLED:
                        appDetailsInterface.onOpenButtonClicked(getContext(), getLDGuid(), app);
                        break;
                    case APP_CHECKED:
                    case APP_UNCHECKED:
                    case APP_MANDATORY:
                        // The selection is flipped first, so appWasSelected receives the previous
                        // value. Example: selected true becomes false, and appWasSelected(true) is
                        // called.
                        app.setIsSelected(!app.getIsSelected());
                        IgniteConnector.getInstance(getActivity()).appWasSelected(!app.getIsSelected());
                        appDetailsInterface.onCheckUncheckButtonClicked(getContext(), getLDGuid(), getSessionId(), app);
                        break;
                }
                // When the screen stays open, the button is disabled and the state is recomputed
                // after ACTION_BUTTON_DELAY_TO_STATE_RECHECK_AFTER_CLICK ms. That recomputation
                // re-enables or restyles it according to the new install or selection status.
                if (!isFromAppList && app.isStiEnabled()) {
                    // Finish not needed.
                    Logger.d("STI: NOT finish");
                    view.setEnabled(false);
                    // Re-check the button state after a delay
                    handler.postDelayed(() -> {
                        initColoredButtons(context, app, locale);
                    }, ACTION_BUTTON_DELAY_TO_STATE_RECHECK_AFTER_CLICK);
                } else {
                    getActivity().finish();
                }
            } catch (StorageException e) {
                StorageUtils.showInsufficientStorageError(context, app, true, new AppListResources(context, null));
            }
        };

        appDetailsViewPresenter.initActionContent(
                dataUsageDisclaimer, actionButton, stateList, appDetailsState,
                isFromAppList, actionButtonOnClickListener, locale, app);
        // Each pending-install record whose package matches the shown app reports code 9 and gets
        // its own cancel broadcast carrying that record's ID, so duplicate records each get a
        // broadcast.
        View.OnClickListener cancelButtonOnClickListener = view -> {
            for (final AppInfo data : Ignite.getDefaultController().getDbHelper().getPendingInstalls(false)) {
                if (data.getAPKPackageName().equals(app.getPackageName())) {
                    appDetailsInterface.onOtherButtonClicked(context, getLDGuid(), app, 9);
                    Intent intent = new Intent(context, CancelNotificationBroadcastReceiver.class);
                    intent.setAction("com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver_CancelButtonClicked");
                    intent.putExtra("cancel_application_id", data.ID);
                    context.sendBroadcast(intent);
                }
            }
        };

        appDetailsViewPresenter.initCancelContent(cancelButton, installingText, cancelText, cancelButtonOnClickListener,
                appDetailsState, locale, stateList, context.getString(R.string.app_details_cancel_text));

        // A null or empty permission list counts as no permission info.
        boolean hasPermissionInfo = (app.getPermissions() != null && app.getPermissions().size() > 0);

        appDetailsViewPresenter.initAdditionalInformation(
                additionalInformationLabelTextView, additionalInformationContentTextView, colorStateEnabled,
                initLinksInTextIfExist(app.getAdditionalInformation(), context), view -> {
                    // Toggles the section and returns whether it was showing before the click.
                    // That value decides the reported code (2 or 1), whether the show-more event
                    // is sent (only on expanding a smart-folder app), and the new
                    // isShowingShowLess value.
                    boolean isShowing = appDetailsViewPresenter.switchAdditionalInformationButtonState(
                            context, additionalInformationLabelTextView, shortDescriptionTextView, hasPermissionInfo,
                            permissionsTitleTextView, permissionsContentTextView,
                            app.getShortDescriptionForAccessibility(), app.getLongDescriptionForAccessibility(),
                            locale.getResShowMore(), locale.getResShowLess(),
                            additionalInformationContentTextView, developerLinkTextView, developerPrivacyPolicyTextView, playStoreTextView);
                    appDetailsInterface.onOtherButtonClicked(context, getLDGuid(), app, isShowing ? 2 : 1);
                    if (!isShowing && "smart_folder".equals(app.getDeviceState())) {
                        Attributes attributes = buildSfAppDetailsAttributes(app, sessionId);
                        Ignite.getDefaultController().getReportingFacade()
                                .report(new MedusaReportingEvent.SFAppDetailsShowMoreClickedEvent(attributes));
                    }
                    isShowingShowLess = !isShowing;
                    // Stores the flag through the presenter; this method also reads it when the
                    // views are rebuilt.
                    appDetailsFragmentPresenter.setShowLessIsShowing(isShowingShowLess);

                    if (isShowingShowLess) {
                        // Sends a focus accessibility event to the newly expanded content when the
                        // section opens.
                        additionalInformationContentTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                    processLinkButtonsVisibility();
                },
                locale.getResShowMore()
        );

        // The section is built collapsed above; this applies the same toggle once so a saved
        // expanded flag is shown again after creation or a locale rebuild, without reporting a
        // click.
        if (isShowingShowLess) {
            appDetailsViewPresenter.switchAdditionalInformationButtonState(
                    context, additionalInformationLabelTextView, shortDescriptionTextView, hasPermissionInfo,
                    permissionsTitleTextView, permissionsContentTextView,
                    app.getShortDescriptionForAccessibility(), app.getLongDescriptionForAccessibility(),
                    locale.getResShowMore(), locale.getResShowLess(),
                    additionalInformationContentTextView, developerLinkTextView, developerPrivacyPolicyTextView, playStoreTextView);
        }
    }

    /**
     * Null or empty text is returned as is. Otherwise the presenter wraps links so a tap opens
     * them, using the link as its own title. Phone numbers get a handler that does nothing, links
     * are drawn in the blue color, and the last flag is true only for device states outside the
     * first-boot/OOB list.
     */
    private CharSequence initLinksInTextIfExist(CharSequence text, Context context) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        text = appDetailsViewPresenter.initLinks(
                text,
                link -> {
                    processLinkToOpenWebViewFragmentOrThirdPartyApp(link, link, context);
                    return null;
                },
                phoneNumber -> null,
                false,
                ContextCompat.getColor(context, R.color.blue),
                !isFirstBootOrOOBFlow(app.getDeviceState())
        );

        return text;
    }

    /**
     * Adds a touch listener to the metadata area that never consumes touches
     */
    private void initMetadataSectionTalkbackSupport() {
        appDetailsViewPresenter.initMetadataSectionTalkbackSupport(
                metadataTalkbackGroup, applicationNameTextView,
                categoryTextView, fileSizeTextView, priceTextView);

        metadataTalkbackGroup.setOnTouchListener((view, motionEvent) -> {
            return false;
        });
    }

    /**
     * The powered-by image only becomes clickable when it has a URL. The footer is built only
     * outside the app list; from the app list both it and the powered-by image are hidden.
     */
    private void initNavigationButtons(Context context, AppProductionExtension app, LocaleConfigResources locale) {
        if (!TextUtils.isEmpty(app.getPoweredByLinkUrl())) {
            setOnClickNavigation(context, app, poweredByImageView, app.getPoweredByLinkUrl(),
                    4, true, locale.getResPoweredBy(), null);
        }

        final boolean isSingleTap = "delivers".equals(app.getDeviceState());
        final boolean isSmartFolder = "smart_folder".equals(app.getDeviceState());
        if (!isFromAppList) {
            setTosFooter(context, locale, isSingleTap, isSmartFolder);
        } else {
            poweredByImageView.setVisibility(View.GONE);
            termsOfUseButton.setVisibility(View.GONE);
        }

        final String developer = locale.getResDeveloper();
        developerLinkTextView.setText(app.getDeveloper());
        // The developer view shows the developer's name but opens the developer URL in the app's
        // web view, without underline. Smart-folder apps also send the developer-site event.
        setOnClickNavigation(context, app, developerLinkTextView, app.getDeveloperLinkUrl(), 6,
                true, developer, () -> {
                    if (isSmartFolder) {
                        final Attributes attributes = buildSfAppDetailsAttributes(app, sessionId);
                        Ignite.getDefaultController().getReportingFacade()
                                .report(new MedusaReportingEvent.SFAppDetailsDeveloperSiteClickedEvent(attributes));
                    }
                }, false);

        final String appPrivacyPolicy = locale.getResAppPrivacyPolicy();
        developerPrivacyPolicyTextView.setText(appPrivacyPolicy);
        setOnClickNavigation(context, app, developerPrivacyPolicyTextView, app.getDeveloperPrivacyPolicyLinkUrl(),
                7, true, appPrivacyPolicy, () -> {
                    if (isSmartFolder) {
                        final Attributes attributes = buildSfAppDetailsAttributes(app, sessionId);
                        Ignite.getDefaultController().getReportingFacade()
                                .report(new MedusaReportingEvent.SFAppDetailsDeveloperPrivacyPolicyClickedEvent(attributes));
                    }
                }, false);

        final String appPlayStore = locale.getResAppPlayStore();
        playStoreTextView.setText(appPlayStore);
        // Unlike the other links, the Play Store link is not opened in a web view: the presenter
        // fires a URL intent and the activity finishes.
        setOnClickNavigation(context, app, playStoreTextView, app.getPlayStoreLinkUrl(),
                8, false, appPlayStore, () -> {
                    if (isSmartFolder) {
                        final Attributes attributes = buildSfAppDetailsAttributes(app, sessionId);
                        Ignite.getDefaultController().getReportingFacade()
                                .report(new MedusaReportingEvent.SFAppDetailsPlayStoreSiteClickedEvent(attributes));
                    }
                }, false);
    }

    /**
     * Null or empty device state counts as first boot/OOB, as do the five listed states; every
     * other state, including "smart_folder", returns false.
     */
    private boolean isFirstBootOrOOBFlow(String deviceState) {
        Logger.d(TAG + "Checking isFirstBootOrOOBFlow = " + deviceState);
        return TextUtils.isEmpty(deviceState)
                || "MR_webwizard".equals(deviceState)
                || "MR_app_list".equals(deviceState)
                || "webwizard".equals(deviceState)
                || "delivers".equals(deviceState)
                || "app_list".equals(deviceState);
    }

    /**
     * Opens the link through the parent fragment manager, with the app's accent color and the
     * given title.
     */
    private void processLinkToOpenWebViewFragmentOrThirdPartyApp(final String link,
                                                                 final String title,
                                                                 final Context context) {
        appDetailsFragmentPresenter.processLinkToOpenWebViewFragmentOrThirdPartyApp(
                getParentFragmentManager(), link, title, app.getAccentColor(), context);
    }

    /**
     * Convenience overload that keeps links underlined.
     */
    public void setOnClickNavigation(final Context context,
                                     final AppProductionExtension app,
                                     final View view,
                                     final String https,
                                     final int buttonName,
                                     final boolean isWebView,
                                     final String title,
                                     final Runnable eventReportRunnable) {
        setOnClickNavigation(context, app, view, https, buttonName, isWebView, title, eventReportRunnable, true);
    }

    public void setOnClickNavigation(final Context context,
                                     final AppProductionExtension app,
                                     final View view,
                                     final String https,
                                     final int buttonName,
                                     final boolean isWebView,
                                     final String title,
                                     final Runnable eventReportRunnable,
                                     final boolean isLinkUnderlined) {

        // On a click, the optional reporting runnable runs first, then the button code is sent to
        // appDetailsInterface, and then the link opens. External links also finish the activity.
        appDetailsViewPresenter.initOnClickIntoView(view, https, v -> {
            if (eventReportRunnable != null) {
                eventReportRunnable.run();
            }
            appDetailsInterface.onOtherButtonClicked(context, getLDGuid(), app, buttonName);
            if (isWebView) {
                processLinkToOpenWebViewFragmentOrThirdPartyApp(https, title, view.getContext());
            } else {
                appDetailsViewPresenter.fireUrlIntent(context, https);
                getActivity().finish();
            }
        }, isLinkUnderlined);
    }

    /**
     * Smart folder takes precedence over single tap. Example: with both flags true, the
     * smart-folder terms URL is returned; with both false, the locale's general terms URL is
     * returned.
     */
    public String getTermsOfUseUrl(LocaleConfigResources locale, boolean isSingleTap, boolean isSmartFolder) {
        if (isSmartFolder) {
            return locale.getSmartFolderTermsOfUseUrl();
        } else if (isSingleTap) {
            return locale.getSingleTapTermsOfUseUrl();
        } else {
            return locale.getResTermsAndConditionsUrl();
        }
    }

    /**
     * Same precedence as getTermsOfUseUrl; the fallback URL comes from an app string resource
     * instead of the locale.
     */
    public String getPrivacyPolicyUrl(LocaleConfigResources locale, boolean isSingleTap, boolean isSmartFolder) {
        if (isSmartFolder) {
            return locale.getSmartFolderPrivacyPolicyUrl();
        } else if (isSingleTap) {
            return locale.getSingleTapPrivacyPolicyUrl();
        } else {
            return getString(R.string.app_details_footer_pp_link);
        }
    }

    private void setTosFooter(final Context context, final LocaleConfigResources locale,
                              final boolean isSingleTap, final boolean isSmartFolder) {
        final String termsOfUseTitle = getString(R.string.app_details_footer_tof);
        final String privacyPolicyTitle = getString(R.string.app_details_footer_pp);

        final String termsOfUseUrl = getTermsOfUseUrl(locale, isSingleTap, isSmartFolder);
        final String privacyPolicyUrl = getPrivacyPolicyUrl(locale, isSingleTap, isSmartFolder);

        // A resource flag lets the "AppWidget" device state use the single-tap footer too.
        // Example: state "AppWidget" with the flag true and isSingleTap false still gives a
        // single-tap-like footer.
        boolean isSpecialGMPFooterSupportEnabledForAppWidget = context.getResources()
                .getBoolean(R.bool.SupportAppWidgetFlowForStiFooter);
        boolean isAppWidget = "AppWidget".equals(app.getDeviceState());
        final boolean isSingleTapLikeFooter = isSingleTap || (isAppWidget && isSpecialGMPFooterSupportEnabledForAppWidget);
        // Smart folder wins, then the single-tap-like footer, then the default string resource.
        final String footerText = isSmartFolder ? locale.getSmartFolderFooter() : !isSingleTapLikeFooter
                ? getString(R.string.app_details_footer_text) : locale.getSingleTapFooter();

        // The footer is parsed as HTML, and its underlined ranges mark the links.
        CharSequence spanned = ViewSetter.setHtmlText(footerText);
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned);

        int len = spanned.length();
        // we gather the link with underline spans, color it and then setup with clickable spans
        UnderlineSpan[] span = stringBuilder.getSpans(0, len, UnderlineSpan.class);

        // Spans are taken in the order getSpans returns them. The first becomes the terms-of-use
        // link (code 5); every later one becomes a privacy-policy link (code 7). Each span also
        // gets the blue color over the same range with the same flags.
        for (int start = 0; start < span.length; start++) {
            UnderlineSpan underlineSpan = span[start];
            int spanStart = stringBuilder.getSpanStart(underlineSpan);
            int spanEnd = stringBuilder.getSpanEnd(underlineSpan);
            int spanFlags = stringBuilder.getSpanFlags(underlineSpan);
            if (start == 0) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        processLinkToOpenWebViewFragmentOrThirdPartyApp(termsOfUseUrl, termsOfUseTitle, widget.getContext());
                        appDetailsInterface.onOtherButtonClicked(getContext(), getLDGuid(), app, 5);
                        if ("smart_folder".equals(app.getDeviceState())) {
                            final Attributes attributes = buildSfAppDetailsAttributes(app, sessionId);
                            Ignite.getDefaultController().getReportingFacade()
                                    .report(new MedusaReportingEvent.SFAppDetailsTermsOfUseClickedEvent(attributes));
                        }
                    }
                };
                stringBuilder.setSpan(clickableSpan, spanStart, spanEnd, spanFlags);
            } else {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        processLinkToOpenWebViewFragmentOrThirdPartyApp(privacyPolicyUrl, privacyPolicyTitle, widget.getContext());
                        appDetailsInterface.onOtherButtonClicked(getContext(), getLDGuid(), app, 7);
                        if ("smart_folder".equals(app.getDeviceState())) {
                            final Attributes attributes = buildSfAppDetailsAttributes(app, sessionId);
                            Ignite.getDefaultController().getReportingFacade()
                                    .report(new MedusaReportingEvent.SFAppDetailsDeveloperPrivacyPolicyClickedEvent(attributes));
                        }
                    }
                };
                stringBuilder.setSpan(clickableSpan, spanStart, spanEnd, spanFlags);
            }
            stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
                    spanStart, spanEnd, spanFlags);
        }
        termsOfUseButton.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUseButton.setText(stringBuilder, TextView.BufferType.SPANNABLE);

    }

    /**
     * Download, install and completion callbacks only change the state of the shown package; the
     * helper ignores events for other packages.
     */
    @Override
    public void onDownloadStarted(int requestId, String packageName, String name, final NotificationType notificationType, final String types, final String contentTitle, final String contentType, Source source) {
        changeActionStateHelperRunsInFragmentThread(packageName, AppDetailsState.DOWNLOADING);
    }

    @Override
    public void onDownloadProgress(int requestId, String packageName, String name, long progress, double progressPercent, final NotificationType notificationType, final String types, final String contentTitle, final String contentType, Source source) {
        // Nothing to do here...
    }


    @Override
    public void onDownloadWillBeRestartedLater(int requestId, String packageName, String name, Exception exception, final NotificationType notificationType, final String types, final String contentTitle, final String contentType, Source source) {
        // Nothing to do here...

    }

    @Override
    public void onDownloadEnded(int requestId, String packageName, String name, Exception error, final NotificationType notificationType, final String types, final String contentTitle, final String contentType, final String contentFocusedId, final String iconUrl, Source source) {
        // A failed download switches the button to FAILED, so the next click retries the install
        // through the IDLE/FAILED branch.
        if (error != null) {
            // Change button text (or button style) to FAILED
            changeActionStateHelperRunsInFragmentThread(packageName, AppDetailsState.FAILED);
        } else {
            changeActionStateHelperRunsInFragmentThread(packageName, AppDetailsState.DOWNLOADED);
        }
    }

    @Override
    public void onInstallationStarted(int requestId, String packageName, String name, NotificationType notificationType, String types, String contentTitle, String description, Source source) {
        changeActionStateHelperRunsInFragmentThread(packageName, AppDetailsState.INSTALLING);
    }

    @Override
    public void onInstallationEnded(int requestId, String packageName, String name, Exception error,
                                    NotificationType type, String notificationTypes, String contentTitle,
                                    String contentText, String appDataJson, int launcherName, String applications, Source source) {
        Logger.d(TAG + "onInstallationEnded " + packageName + " = " + name);

        if (error != null) {
            changeActionStateHelperRunsInFragmentThread(packageName, AppDetailsState.FAILED);
        } else {
            // When the shown app's campaign enables auto-launch, its launcher activity is started
            // and the activity finishes five seconds later. The button is not set to INSTALLED in
            // that case. Successes for other packages take the else branch, where the helper's
            // package check drops them.
            if (app.getPackageName().equals(packageName) && app.getEnablePostInstallAutoLaunch()) {
                Logger.d(TAG + "PostInstallAutoLaunch enabled for campaign. Launching app " +
                        app.getAppName() + " = " + app.getPackageName());
                if (getContext() != null) {
                    Intent launch = getContext().getPackageManager()
                            .getLaunchIntentForPackage(app.getPackageName());
                    // An app without a launcher activity has no launch intent and is not started.
                    if (launch != null) {
                        getContext().startActivity(launch);
                    }
                }

                // Finishes through a new main-looper handler; the null check covers a fragment
                // that has detached by the time it runs.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 5000);
            } else {
                changeActionStateHelperRunsInFragmentThread(packageName, AppDetailsState.INSTALLED);
            }
        }
    }

    /**
     * Callbacks may arrive off the main thread, so the state is assigned right away and only the
     * view updates are posted to the UI thread. If the fragment has no activity, the state still
     * changes but the views are not touched. The updates read the locale's current value, so they
     * assume a locale has already been delivered.
     */
    private void changeActionStateHelperRunsInFragmentThread(final String packageName,
                                                             final AppDetailsState changeTo) {
        Logger.d(TAG + "changeActionState : " + changeTo);
        AppProductionExtension app = getApp();
        if (app.getPackageName().equals(packageName)) {
            appDetailsState = changeTo;
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appDetailsViewPresenter.setCancelButtonState(cancelButton, appDetailsState);
                        appDetailsViewPresenter.setActionButtonState(
                                actionButton, appDetailsState,
                                appDetailsViewModel.getLocale().getValue(), getApp());
                        appDetailsViewPresenter.setDataDisclaimerVisibility(dataUsageDisclaimer, appDetailsState,
                                appDetailsViewModel.getLocale().getValue().getResMsgRatesAndChargesApply());
                    }
                });
            }
        }
    }

    @Override
    public void onGetAppsCompleted(AppList appList, Exception e) {
        // Nothing to do here...
    }

    /**
     * Unregistering is wrapped because a failure here should only be logged. A null token removes
     * every pending post on the handler, including the network check and button rechecks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            IgniteConnector.getInstance(getContext()).unregisterCallback(this);
        } catch (Exception exception) {
            Logger.e(TAG + "onDestroyView unregisterCallback: ", exception);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Errors are forwarded with the app and LD guid once initCallback has set the interface;
     * earlier failures in onCreateView are only logged.
     */
    public void onError(final Exception exception) {
        if (appDetailsInterface != null) {
            appDetailsInterface.onError(getContext(), getLDGuid(), getApp(), exception);
        } else {
            Logger.e(TAG, exception);
        }
    }

    /**
     * States that drive the action and cancel buttons. The download and install states come from
     * connector callbacks or the queue check, and the three APP_ states from the section type and
     * selection flag.
     */
    public enum AppDetailsState {
        IDLE,
        PENDING,
        DOWNLOADING,
        DOWNLOADED,
        FAILED,
        INSTALLING,
        INSTALLED,
        APP_CHECKED,
        APP_UNCHECKED,
        APP_MANDATORY
    }
}
