/*
 * Hosts the app-list wizard and routes it to one of four screens. onCreate reads the launch intent
 * into fields, sets up AppListHelper and the view model, reports notification launches and then
 * chooses the content in showContent: the FOTA and ODFE lists are handed to WizardActivity, and
 * otherwise it shows the web wizard, the welcome screen or the native list. Each page swaps in its
 * own navigation-bar controller. A page fragment that implements NavigationBarCallback gets the
 * first say on the bar's clicks. The count of selected apps is kept in appsSelected, so every
 * controller can show it. Every way out runs leaveAppList, and the leftAppList flag limits it to
 * one run, whether it comes from onLeavingAppList or from onDestroy.
 */
package com.welsavel.igniteui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.activity.PrivacyPolicyActivity;
import com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel;
import com.welsavel.igniteui.fota.OptInFotaUtils;
import com.welsavel.igniteui.fragment.InstallPageFragment;
import com.welsavel.igniteui.fragment.WelcomeScreenFragment;
import com.welsavel.igniteui.fragment.applist.AppListListenerInterface;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListFragment;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.integration.IntegrationController;
import com.welsavel.igniteui.interfaces.AppListInstallPageListener;
import com.welsavel.igniteui.interfaces.NavigationBarCallback;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.odfe.OdfeHelper;
import com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver;
import com.welsavel.igniteui.util.AfterWizardHelper;
import com.welsavel.igniteui.util.IntervalWizardUtils;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.WizardFlowType;
import com.welsavel.igniteui.view.DynamicLayoutToolbar;
import com.welsavel.igniteui.view.util.AppListHelper;
import com.welsavel.igniteui.view.viewcontroller.InstallingNavigationBarViewController;
import com.welsavel.igniteui.view.viewcontroller.NavigationBarViewController;
import com.welsavel.igniteui.view.viewcontroller.TermsAndConditionsNavigationBarViewController;
import com.welsavel.igniteui.view.viewcontroller.ToolbarViewController;
import com.welsavel.igniteui.view.viewcontroller.WelcomeNavigationBarViewController;
import com.welsavel.igniteui.web.wizard.AppListIgniteWebViewClientImpl;
import com.welsavel.igniteui.web.wizard.IgniteWebView;
import com.welsavel.igniteui.web.wizardv3.ui.WizardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import unnamed.AppListBaseFragment;

/**
 * The app-list wizard: shows the welcome screen, the native app list or the web wizard (as the
 * app-list config, the list type and the flow say), with the toolbar above and the navigation bar
 * below. It is opened by the after-wizard screen in the setup flows, and by the app's
 * notifications (it then reports which notification and action opened it).
 */
@AndroidEntryPoint
public class MainActivity extends Hilt_MainActivity implements AppListListenerInterface,
        NavigationBarCallback, WelcomeScreenFragment.WelcomeScreenListener, AppListInstallPageListener,
        DynamicLayoutToolbar.OverflowMenuCallback {

    public static final String TAG = "[" + MainActivity.class.getSimpleName() + "] ";

    /**
     * Prefix of several extra and action names. Intents built elsewhere must use the same keys, so
     * changing the prefix stops those intents from being read here.
     */
    private static final String RECEIVER = "com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver";
    public static final String EXTRA_LAUNCHED_BY_NOTIFICATION = "launchedByNotification";
    /**
     * readIntent reads this key only when EXTRA_APP_LIST_TYPE is missing.
     */
    public static final String EXTRA_TASK_ID = RECEIVER + ".TASK_ID";
    public static final String EXTRA_APP_LIST_TYPE = "appListType";
    public static final String EXTRA_TRIGGER_SOURCE = RECEIVER + ".TRIGGER_SOURCE";
    public static final String EXTRA_PRESENTATION = RECEIVER + ".PRESENTATION";
    public static final String EXTRA_NOTIFICATION_TYPE = "notificationType";
    public static final String EXTRA_SESSION_ID = "sessionId";
    public static final String EXTRA_PROCESS_ID = "keyProcessId";
    /**
     * buildMainActivityLaunchedIntent stores the list type under this key, so for those launches
     * the notification id equals the list type.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    /** Session id the after-wizard screen passes on: the list is shown in a setup flow. */
    public static final String EXTRA_AFTER_WIZARD_SESSION_ID = "[MainActivity]-Session Id Key";

    /**
     * The action set on every intent from buildMainActivityLaunchedIntent.
     */
    public static final String ACTION_NOTIFICATION_TAPPED = RECEIVER + ".NOTIFICATION_TAPPED";

    /** Seconds the web wizard may take to load before the list is given up. */
    private static final int WEB_WIZARD_TIMEOUT_SECONDS = 30;

    /**
     * Injected by Hilt before onCreate's own code runs. runAfterOptIn reads its source.
     */
    @Inject
    public AppListViewModel appListViewModel;

    /**
     * Used only in a setup flow, when leaveAppList closes the after-wizard screen.
     */
    @Inject
    AfterWizardHelper afterWizardHelper;

    private MainActivityViewModel mainActivityViewModel;
    private AppListHelper appListHelper;
    private IgniteConnector igniteConnector;
    private AppListOptions appListOptions;
    private NavigationBarViewController navigationBarViewController;
    /**
     * The current page fragment when it implements NavigationBarCallback, otherwise null.
     * showFragment resets it with every page.
     */
    private NavigationBarCallback onNavigationButtonListener;
    /**
     * Non-null only after showWebWizard. From then on, back presses go to it alone.
     */
    private IgniteWebView igniteWebView;
    private LinearLayout navigationBar;

    /**
     * 0 when the intent carries neither list-type extra.
     */
    private int listType;
    /**
     * The notification that leaveAppList dismisses when the wizard is completed.
     */
    private int notificationId = AppListHelper.LIST_NOTIF_ID_DEFAULT;
    /**
     * Never empty after readIntent: a random UUID stands in when no extra gives one.
     */
    private String sessionId;
    private String processId;
    private String triggerSource;
    private String notificationType;
    private boolean launchedByNotification;
    /**
     * True only when the after-wizard screen passed its session id.
     */
    private boolean isOobe;
    /**
     * Never negative. Every navigation-bar controller reads it for the install counter.
     */
    private int appsSelected;
    /**
     * Set once the wizard has been left, so leaveAppList and the FOTA/ODFE hand-off do their work
     * only once.
     */
    private boolean leftAppList;

    /**
     * The intent that opens the list of the given type, as a notification (or a flow started
     * from the background) opens it.
     */
    public static Intent buildMainActivityLaunchedIntent(Context context, int listType, String triggerSource,
                                                         int presentation, String notificationType,
                                                         String sessionId, String processId,
                                                         boolean launchedByNotification) {
        // Example: listType 5 is written as the task id, the list type and the notification id, so
        // readIntent gets 5 whichever key it finds first.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_LAUNCHED_BY_NOTIFICATION, launchedByNotification);
        intent.putExtra(EXTRA_TASK_ID, listType);
        intent.putExtra(EXTRA_APP_LIST_TYPE, listType);
        intent.putExtra(EXTRA_TRIGGER_SOURCE, triggerSource);
        intent.putExtra(EXTRA_PRESENTATION, presentation);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, notificationType);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_PROCESS_ID, processId);
        intent.putExtra(EXTRA_NOTIFICATION_ID, listType);
        // The action lets these launches be told apart from other intents that open this activity.
        intent.setAction(ACTION_NOTIFICATION_TAPPED);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById, and every show method below depends on
        // that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigationBar = findViewById(R.id.main_navigation_bar);

        igniteConnector = IgniteConnector.getInstance(this);
        mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        // Must run before the helper and the view model are configured, because they read
        // listType, sessionId and isOobe.
        readIntent(getIntent());

        appListHelper = AppListHelper.getInstance(this);
        appListHelper.setListType(listType);
        appListHelper.setNewSessionId(sessionId);
        // Kept in a field. isWebWizard and every navigation-bar update read it.
        appListOptions = currentAppListOptions();

        mainActivityViewModel.setOobe(isOobe);
        mainActivityViewModel.setListType(listType);
        mainActivityViewModel.setNotificationType(notificationType == null ? "" : notificationType);

        // leaveAppList sets this back to false when the setup flow ends.
        if (isOobe) {
            AfterWizardHelper.setAfterWizardActive(true);
        }
        if (launchedByNotification) {
            reportOpenedByNotification(getIntent());
        }
        // The opt-out action is reported and the activity finishes before any toolbar or content
        // is built. The return stops the rest of onCreate.
        if (GlobalNotificationBroadcastReceiver.NOTIFICATION_ACTION_3_TAPPED.equals(getIntent().getAction())) {
            IntervalWizardUtils.INSTANCE.reportAndShowIntervalWizardOptOut(this, processId != null ? processId : "", sessionId, notificationId);
            finish();
            return;
        }

        new ToolbarViewController(this, findViewById(R.id.main_toolbar), isOobe)
                .showAppToolbar(appListOptions, false, currentLocale());

        // Runs last, so the toolbar, the helper and appListOptions are ready for the chosen page.
        showContent();
    }

    private void readIntent(Intent intent) {
        launchedByNotification = intent.getBooleanExtra(EXTRA_LAUNCHED_BY_NOTIFICATION, false);
        // Example: an intent with only EXTRA_TASK_ID 7 yields listType 7, and an intent with
        // neither key yields 0.
        listType = intent.getIntExtra(EXTRA_APP_LIST_TYPE, intent.getIntExtra(EXTRA_TASK_ID, 0));
        notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, AppListHelper.LIST_NOTIF_ID_DEFAULT);
        triggerSource = intent.getStringExtra(EXTRA_TRIGGER_SOURCE);
        notificationType = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE);
        processId = intent.getStringExtra(EXTRA_PROCESS_ID);
        String afterWizardSessionId = intent.getStringExtra(EXTRA_AFTER_WIZARD_SESSION_ID);
        // A setup flow is recognised only by this extra, even when it holds an empty string.
        isOobe = afterWizardSessionId != null;
        // The after-wizard session id takes precedence over the notification's session id.
        sessionId = afterWizardSessionId != null ? afterWizardSessionId : intent.getStringExtra(EXTRA_SESSION_ID);
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        Logger.d(TAG + "readIntent: listType=" + listType + ", oobe=" + isOobe
                + ", launchedByNotification=" + launchedByNotification + ", action=" + intent.getAction());
    }

    private void reportOpenedByNotification(Intent intent) {
        // Only values that are present go into the metadata. listType is always included.
        Map<String, Object> metadata = new HashMap<>();
        if (notificationType != null) {
            metadata.put("notificationType", notificationType);
        }
        if (triggerSource != null) {
            metadata.put("triggerSource", triggerSource);
        }
        metadata.put("listType", listType);
        mainActivityViewModel.reportMainActivityWasOpenedViaNotification(this, intent, getPackageName(), metadata);
    }

    private AppListOptions currentAppListOptions() {
        // Uses the repository's options when it holds a value and falls back to the helper's
        // configured options when it holds none yet.
        AppListOptions options = AndroidApplicationInstance.getMainRepo().getAppListOptions().getValue();
        return options != null ? options : appListHelper.getConfiguredAppListOptions();
    }

    private LocaleConfigResources currentLocale() {
        // Falls back to resources built from the context when the repository has no locale yet.
        LocaleConfigResources locale = AndroidApplicationInstance.getMainRepo().getLocale().getValue();
        return locale != null ? locale : new LocaleConfigResources(this, null);
    }

    public WizardFlowType getWizardFlowType() {
        return mainActivityViewModel.getWizardFlowType(listType);
    }

    /**
     * The web wizard when the app-list config enables it (with a page to load), or for the flows
     * that only exist as web pages (interval wizard); otherwise the native screens. The Opt-In FOTA
     * and ODFE lists are the v3 web wizard's.
     */
    private boolean isWebWizard() {
        // Example: the web view is enabled but the base URL is empty, so this is false and only
        // the interval flow still gets the web wizard.
        boolean configuredWeb = appListOptions != null && appListOptions.isAppListWebViewEnabled()
                && !TextUtils.isEmpty(appListOptions.getAppListWebViewBaseUrl());
        return configuredWeb || getWizardFlowType() == WizardFlowType.INTERVAL;
    }

    private void showContent() {
        Logger.d(TAG + "showContent: flow " + getWizardFlowType());
        // Checked before the web-wizard config, so these list types always go to WizardActivity.
        // leftAppList is set before finish, so the leaveAppList in onDestroy saves no session,
        // dismisses no notification and leaves the after-wizard screen alone.
        if (OptInFotaUtils.isFotaListType(listType) || OdfeHelper.isOdfeListType(listType)) {
            startActivity(WizardActivity.createIntent(this, listType, sessionId, isOobe));
            leftAppList = true;
            finish();
        } else if (isWebWizard()) {
            showWebWizard();
        } else if (!appListHelper.getWelcomeScreenShown()) {
            showWelcomeScreen();
        } else {
            showAppList();
        }
    }

    private void showFragment(Fragment fragment) {
        // Reset on every page change, so bar clicks never reach a page that has been replaced.
        onNavigationButtonListener = fragment instanceof NavigationBarCallback ? (NavigationBarCallback) fragment : null;
        // commitNow applies the replacement at once. installSelectedApps and runAfterOptIn then
        // find the new page through findFragmentById.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commitNow();
    }

    private void showWelcomeScreen() {
        // The welcome and list screens hide the web view, because it shares the screen with the
        // fragment container.
        findViewById(R.id.main_web_view).setVisibility(View.GONE);
        navigationBarViewController = new WelcomeNavigationBarViewController(navigationBar,
                R.string.navigation_bar_back, R.string.navigation_bar_continue, R.string.navigation_bar_skip,
                this, igniteConnector, appListHelper, this);
        navigationBarViewController.updateNavigationBar(appListOptions, currentLocale());
        showFragment(WelcomeScreenFragment.newInstance(appListOptions, sessionId));
    }

    private void showAppList() {
        findViewById(R.id.main_web_view).setVisibility(View.GONE);
        // The bar is set up before the list fragment is added, so the list's first count update
        // finds a controller.
        setMainNavigationBar();
        showFragment(AppListFragment.Companion.newInstance(appListOptions, sessionId, listType));
    }

    private void showWebWizard() {
        WebView webView = findViewById(R.id.main_web_view);
        webView.setVisibility(View.VISIBLE);
        // The web wizard draws its own buttons. No navigation-bar controller is created on this
        // path, so the NavigationBarCallback methods below fall through their null checks.
        navigationBar.setVisibility(View.GONE);
        findViewById(R.id.main_progress).setVisibility(View.VISIBLE);
        // Follows the system font size. Example: a fontScale of 1.3 gives a text zoom of 130.
        int textZoom = Math.round(getResources().getConfiguration().fontScale * 100);
        // The two callbacks are wrapped in runOnUiThread, so the client may call them from any
        // thread. The first hides the progress view, and the second ends the wizard as not
        // completed.
        AppListIgniteWebViewClientImpl client = new AppListIgniteWebViewClientImpl(this, mainActivityViewModel,
                textZoom, WEB_WIZARD_TIMEOUT_SECONDS, appListHelper.getDevicesState(), listType, null,
                () -> runOnUiThread(() -> findViewById(R.id.main_progress).setVisibility(View.GONE)),
                () -> runOnUiThread(() -> onLeavingAppList(false)));
        igniteWebView = new IgniteWebView(this, webView, client, appListHelper);
        igniteWebView.start();
    }

    /**
     * Puts the app list's own navigation bar back (back, skip, install with the count of
     * selected apps).
     */
    public void setMainNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
        findViewById(R.id.main_terms_container).setVisibility(View.GONE);
        // A new controller replaces whichever bar was shown before. Passing appsSelected restores
        // the counter across the swap.
        navigationBarViewController = new AppListNavigationBarViewController(navigationBar);
        navigationBarViewController.updateNavigationBar(appListOptions, currentLocale());
        navigationBarViewController.setPrimaryAndSecondaryButtons(appsSelected);
    }

    private void showTermsNavigationBar() {
        // Only the controller changes here. The bar's visibility and the page in the container
        // stay as they are.
        navigationBarViewController = new TermsAndConditionsNavigationBarViewController(navigationBar,
                R.string.navigation_bar_back, R.string.navigation_bar_install, R.string.navigation_bar_skip,
                findViewById(R.id.main_fragment_container), findViewById(R.id.main_terms_container),
                this, igniteConnector, appListHelper);
        navigationBarViewController.updateNavigationBar(appListOptions, currentLocale());
    }

    /**
     * Downloads the apps the user selected and ends the wizard as completed.
     */
    private void installSelectedApps() {
        // The chosen apps are copied before the page handles the click, so a change to the adapter
        // afterwards does not alter the list.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        List<App> picked = page instanceof AppListFragment && ((AppListFragment) page).getAppListAdapter() != null
                ? new ArrayList<>(((AppListFragment) page).getAppListAdapter().getAppsToInstall()) : new ArrayList<>();
        // A page that consumes the forward click stops the install: no event is sent and the
        // wizard does not end.
        if (onNavigationButtonListener != null && onNavigationButtonListener.onForwardNavButtonClicked()) {
            return;
        }
        igniteConnector.sendEvent(600110);
        IntegrationController.getInstance(this).onFinishingWizard(true);
        // With nothing chosen, the wizard ends as completed and no install page is shown.
        if (picked.isEmpty()) {
            onLeavingAppList(true);
        } else {
            showInstallPage(picked);
        }
    }

    /**
     * The page that follows the apps sent to install; its close button ends the wizard.
     */
    private void showInstallPage(List<App> apps) {
        findViewById(R.id.main_terms_container).setVisibility(View.GONE);
        // The bar is built for apps.size() apps, and its close text comes from
        // R.string.ip_btn_close.
        navigationBarViewController = new InstallingNavigationBarViewController(navigationBar,
                R.string.navigation_bar_back, R.string.ip_btn_close, R.string.navigation_bar_skip,
                this, igniteConnector, appListHelper, this, apps.size());
        navigationBarViewController.updateNavigationBar(appListOptions, currentLocale());
        showFragment(InstallPageFragment.newInstance(apps));
    }

    /**
     * Runs the action once the user agreed to the terms, in the page's interstitial dialog when
     * the page asks for them there.
     */
    private void runAfterOptIn(Runnable action) {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Only pages of that base class can hold the action back until the user opts in. Any other
        // page, or an empty container, runs it at once on this thread.
        if (page instanceof AppListBaseFragment) {
            ((AppListBaseFragment) page).runAfterOptIn(appListViewModel.getSource(), action);
        } else {
            action.run();
        }
    }

    /**
     * Ends the wizard: remembers the session as the last one shown, dismisses the list's
     * notification when the user completed it, and in a setup flow closes the after-wizard screen
     * and goes home.
     */
    public void onLeavingAppList(boolean wizardCompletedSuccessfully) {
        Logger.d(TAG + "onLeavingAppList: completed=" + wizardCompletedSuccessfully);
        // leaveAppList runs before finish, so the call from onDestroy finds leftAppList set and
        // does nothing. The flag passed here decides the result. Example: skip passes false, and
        // the notification stays even though onDestroy passes true.
        leaveAppList(wizardCompletedSuccessfully);
        finish();
    }

    private void leaveAppList(boolean wizardCompletedSuccessfully) {
        if (leftAppList) {
            return;
        }
        leftAppList = true;
        // Saved whether or not the wizard was completed.
        appListHelper.saveCurrentSessionIdToPreferences(sessionId);
        if (wizardCompletedSuccessfully) {
            // Example: after a skip (false) the list's notification stays.
            appListHelper.dismissNotificationById(notificationId);
        }
        if (isOobe) {
            // The user is marked as finished before the after-wizard screen is deactivated and
            // closed.
            afterWizardHelper.setUserFinished();
            AfterWizardHelper.setAfterWizardActive(false);
            afterWizardHelper.closeAfterWizardAndCallSystemHome();
        }
    }

    @Override
    public void onDestroy() {
        // isFinishing is false when the system destroys the activity to recreate it, for example
        // on a configuration change, so that does not end the wizard.
        if (isFinishing()) {
            // Finishing by the terms bar's accept or by the system ends the wizard as well.
            leaveAppList(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the web wizard is shown, the page and the system never see the back press.
        if (igniteWebView != null) {
            igniteWebView.onBackPressed();
            return;
        }
        // The page gets the back press first, and a true result means it was handled.
        if (onBackNavButtonClicked()) {
            return;
        }
        if (isOobe) {
            // The setup flow is left through the navigation bar only.
            return;
        }
        super.onBackPressed();
    }

    public AppListHelper getAppListHelper() {
        return appListHelper;
    }

    public NavigationBarCallback getOnNavigationButtonListener() {
        return onNavigationButtonListener;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void hideSkipButton(boolean hide) {
        // The choice is stored in the helper as well as applied to the current bar.
        appListHelper.setHideSkipButton(hide);
        if (navigationBarViewController != null) {
            navigationBarViewController.hideSkipButton(hide);
        }
    }

    public void setPrimaryAndSecondaryButtons(int appsToInstall) {
        // The list gives -1 while it has no adapter yet: nothing is selected then.
        appsSelected = Math.max(appsToInstall, 0);
        if (navigationBarViewController != null) {
            navigationBarViewController.setPrimaryAndSecondaryButtons(appsSelected);
        }
    }

    public void showTermsAndConditions() {
        LocaleConfigResources locale = currentLocale();
        // showWebPage does nothing when the locale has no URL.
        showWebPage(locale.getResTermsAndConditionsName(), locale.getResTermsAndConditionsUrl());
    }

    public void showPrivacyPolicy() {
        LocaleConfigResources locale = currentLocale();
        showWebPage(locale.getResPrivacyPolicyName(), locale.getResPrivacyPolicyUrl());
    }

    /**
     * A link that leaves the wizard: opened by the app that handles it, or in the app's own page
     * when no app does.
     */
    public void showThirdPartyUrl(String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK opens the link in a task of its own. When no app handles it,
            // the URL is used as the page title as well.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            showWebPage(url, url);
        }
    }

    private void showWebPage(String title, String url) {
        // An empty or null URL is only logged.
        if (TextUtils.isEmpty(url)) {
            Logger.d(TAG + "showWebPage: no url for " + title);
            return;
        }
        PrivacyPolicyActivity.Companion.showScreen(this, title, url, null);
    }

    //region AppListListenerInterface

    @Override
    public void onAppListCountCalculated(int count) {
        Logger.d(TAG + "onAppListCountCalculated: " + count);
        // A positive count changes nothing here.
        if (count == 0) {
            // Nothing to offer: the wizard ends as if skipped.
            onLeavingAppList(false);
        }
    }

    @Override
    public void onUserSelectedAppsFromAppList(int count) {
        // Negative counts are clamped to 0 inside setPrimaryAndSecondaryButtons.
        setPrimaryAndSecondaryButtons(count);
    }

    //endregion

    //region WelcomeScreenListener

    @Override
    public void onWelcomeContinuePressed() {
        // The welcome screen counts as shown only when the action runs after the opt-in.
        runAfterOptIn(() -> {
            appListHelper.saveWelcomeScreenShown();
            showAppList();
        });
    }

    @Override
    public void onWelcomeSkipPressed() {
        // Saved first, so a later launch goes straight to the list.
        appListHelper.saveWelcomeScreenShown();
        igniteConnector.sendEvent(600101);
        IntegrationController.getInstance(this).onLeavingWizard();
        onLeavingAppList(false);
    }

    //endregion

    @Override
    public void onCloseClicked() {
        // Ends the wizard as completed.
        onLeavingAppList(true);
    }

    //region NavigationBarCallback: the page asks for changes of the bar, the bar's clicks go to the page

    @Override
    public void setSkipButtonAlignment(String alignment) {
        // The null check covers the web wizard, which has no controller.
        if (navigationBarViewController != null) {
            navigationBarViewController.setSkipButtonAlignment(alignment);
        }
    }

    @Override
    public void setSkipButtonEnable(boolean enable) {
        if (navigationBarViewController != null) {
            navigationBarViewController.enableSkipButton(enable);
        }
    }

    @Override
    public void removeAndDisableBackButton() {
        if (navigationBarViewController != null) {
            navigationBarViewController.removeAndDisableBackButton();
        }
    }

    @Override
    public void setBackButtonEnable(boolean enable) {
        // Looks the button up by id on the bar itself rather than through the controller. Nothing
        // happens if the current bar has no such button.
        View back = navigationBar.findViewById(R.id.navigation_bar_back_button);
        if (back != null) {
            back.setEnabled(enable);
        }
    }

    @Override
    public void setForwardButtonEnable(boolean enable) {
        if (navigationBarViewController != null) {
            navigationBarViewController.enableForwardButton(enable);
        }
    }

    @Override
    public boolean onBackNavButtonClicked() {
        // True means the page handled the click, and callers then stop. With no page listener the
        // result is false.
        return onNavigationButtonListener != null && onNavigationButtonListener.onBackNavButtonClicked();
    }

    @Override
    public boolean onForwardNavButtonClicked() {
        return onNavigationButtonListener != null && onNavigationButtonListener.onForwardNavButtonClicked();
    }

    @Override
    public boolean onSkipNavButtonClicked() {
        return onNavigationButtonListener != null && onNavigationButtonListener.onSkipNavButtonClicked();
    }

    //endregion

    /**
     * The navigation bar of the app list: back and skip leave the wizard, the forward button
     * installs the selected apps (after the terms, when the user still has to accept them).
     */
    private class AppListNavigationBarViewController extends NavigationBarViewController {

        AppListNavigationBarViewController(LinearLayout navigationBar) {
            // Uses the activity's connector and helper, so this bar acts on the same state as the
            // rest of the activity.
            super(navigationBar, R.string.navigation_bar_back, R.string.navigation_bar_install,
                    R.string.navigation_bar_skip, MainActivity.this, MainActivity.this.igniteConnector, MainActivity.this.appListHelper);
        }

        @Override
        public String getBackButtonLocalization(LocaleConfigResources localeConfigResources) {
            return localeConfigResources.getResButtonTextAppListLeft();
        }

        @Override
        public String getForwardButtonLocalization(LocaleConfigResources localeConfigResources) {
            // Example: with 3 apps selected, the forward text is the locale's counter text for 3.
            return localeConfigResources.getResButtonTextAppListRightWithCounter(appsSelected);
        }

        @Override
        public String getSkipButtonLocalization(LocaleConfigResources localeConfigResources) {
            return localeConfigResources.getResButtonTextAppListMiddle();
        }

        @Override
        public void initButtonListeners() {
            // The lambdas read appsSelected when clicked, so they always see the current count.
            backButtonOnClickListener = v -> onBackButtonClicked();
            forwardButtonOnClickListener = v -> onForwardButtonClicked(appsSelected);
            skipButtonOnClickListener = v -> onSkipButtonClicked();
        }

        @Override
        public void onBackButtonClicked() {
            // The page may take the click. Otherwise the wizard is left as not completed after the
            // event is reported.
            if (MainActivity.this.onBackNavButtonClicked()) {
                return;
            }
            igniteConnector.sendEvent(600101);
            IntegrationController.getInstance(MainActivity.this).onLeavingWizard();
            onLeavingAppList(false);
        }

        @Override
        public void onForwardButtonClicked(int count) {
            // Example: with 0 apps selected, forward does nothing.
            if (count <= 0) {
                return;
            }
            runAfterOptIn(() -> {
                // When the resource requires agreement and the helper has no accepted terms, the
                // terms bar is shown instead of installing.
                boolean requiresAgreement = getResources().getBoolean(R.bool.requiresUserAgreement);
                if (requiresAgreement && !appListHelper.getTermsAccepted()) {
                    showTermsNavigationBar();
                } else {
                    installSelectedApps();
                }
            });
        }

        @Override
        public void onSkipButtonClicked() {
            // When skip acts as forward it follows forward's rules, so with 0 apps selected it
            // does nothing.
            if (appListHelper.shouldSkipButtonBeForwardButton()) {
                onForwardButtonClicked(appsSelected);
                return;
            }
            // The page gets the skip click before the wizard is left.
            if (MainActivity.this.onSkipNavButtonClicked()) {
                return;
            }
            igniteConnector.sendEvent(600101);
            IntegrationController.getInstance(MainActivity.this).onLeavingWizard();
            onLeavingAppList(false);
        }

        @Override
        public void processBackButtonVisibility() {
            // In a setup flow the back button is removed, matching onBackPressed, which ignores
            // back there.
            if (isOobe) {
                removeAndDisableBackButton();
            }
        }

        @Override
        public void processForwardButtonTalkBackSupport() {
            TextView forward = forwardButton;
            if (forward != null) {
                // TalkBack reads the same text as the visible button, counter included.
                forward.setContentDescription(forward.getText());
            }
        }

        @Override
        public void setPrimaryAndSecondaryButtons(int appsToInstall) {
            // A null forward button is skipped. The button is enabled only for positive counts: 2
            // enables it, 0 disables it.
            if (forwardButton != null) {
                forwardButton.setText(currentLocale().getResButtonTextAppListRightWithCounter(appsToInstall));
                enableButton(forwardButton, appsToInstall > 0);
                processForwardButtonTalkBackSupport();
            }
        }

        @Override
        public boolean shouldSkipButtonBeForwardButton() {
            return appListHelper.shouldSkipButtonBeForwardButton();
        }

        @Override
        public void updateNavigationBar(AppListOptions appListOptions, LocaleConfigResources localeConfigResources) {
            super.updateNavigationBar(appListOptions, localeConfigResources);
            // These run after the base update has set the texts.
            processBackButtonVisibility();
            hideSkipButton(appListHelper.shouldHideSkipButton());
        }
    }
}
