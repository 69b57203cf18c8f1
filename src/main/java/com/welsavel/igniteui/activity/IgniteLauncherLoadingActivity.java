/*
 * Runs a full-screen loading screen that, on create, either closes itself and goes to the system
 * home or shows a title and waits for the app-list configuration before handing off to
 * AfterWizardActivity. The wait is driven by ActionManager and EventManager callbacks plus a
 * 30-second CountDownTimer. Whichever fires first removes the callbacks and cancels the timer,
 * then determineNextIntent or closeSelfAndCallSystemHome picks the exit. The static
 * afterWizardLaunched flag and AfterWizardHelper's active/pending state let a relaunched instance
 * close itself instead of repeating the flow, while suppressedBarShown and afterWizardNext decide
 * whether lifecycle callbacks hide or restore the system bars.
 */
package com.welsavel.igniteui.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.event.ActionCallback;
import com.welsavel.ignite.event.ActionManager;
import com.welsavel.ignite.event.EventCallback;
import com.welsavel.ignite.event.EventManager;
import com.welsavel.ignite.generic.PrerequisitesCheckerAndRegister;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.controller.IgniteLifecycle;
import com.welsavel.igniteui.controller.UIController;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.knox.KnoxEnterpriseManager;
import com.welsavel.igniteui.list.LocaleConfigItemOptions;
import com.welsavel.igniteui.notification.ConnectivityNotificationManager;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.reporting.source.OobeWizardSource;
import com.welsavel.igniteui.util.AfterWizardHelper;
import com.welsavel.igniteui.util.AppListResources;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.MRUtils;
import com.welsavel.igniteui.util.PendingWizardConstraintManager;
import com.welsavel.igniteui.util.UiUtils;
import com.welsavel.igniteui.util.Utils;
import com.welsavel.igniteui.view.AfterWizardView;
import com.welsavel.igniteui.view.util.AppListHelper;
import com.welsavel.igniteui.view.util.LocaleConfigHelper;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

@AndroidEntryPoint
public class IgniteLauncherLoadingActivity extends Hilt_IgniteLauncherLoadingActivity {

    public static final String TAG = "[" + IgniteLauncherLoadingActivity.class.getSimpleName() + "] ";

    /**
     * Static, so it outlives this instance within the process; it is set only after startActivity
     * for AfterWizardActivity returns without throwing, and later instances read it to close
     * themselves or skip the app-list flow.
     */
    private static boolean afterWizardLaunched = false;
    /**
     * Cleared when hideNav falls back to the legacy system UI call; closeSelfAndCallSystemHome
     * then skips restoring the status and navigation bars.
     */
    private boolean hasStatusBarPermission = true;

    /**
     * When true, onPause calls afterWizardView.shouldStopRecentsClick; every path that leaves this
     * screen on purpose sets it false first.
     */
    private boolean shouldBringActivityToFront = true;
    /**
     * Set by closeSelfAndLaunchAfterWizard so onStop keeps the bars hidden during the handoff to
     * AfterWizardActivity.
     */
    private boolean afterWizardNext = false;
    /**
     * Set once a suppressed launch has shown the bars; onCreate, onResume and onStop then leave
     * the bars alone.
     */
    private boolean suppressedBarShown = false;

    /**
     * Each listener is created once per instance, and the same objects are registered and removed,
     * so removal matches registration.
     */
    private ActionCallback actionCallback = new ActionCallbackListener();
    private EventCallback eventCallback = new EventCallbackListener();

    @Inject
    ActionManager actionManager;

    @Inject
    EventManager eventManager;

    @Inject
    AfterWizardHelper afterWizardHelper;

    LocaleConfigHelper localeConfigHelper;
    AppListHelper appListHelper;

    CountDownTimer autoCloseCountDownTimer;
    private AfterWizardView afterWizardView;
    private TextView titleTextView;

    /**
     * Generated once per instance in onCreate and passed both to initAfterWizardRunState and to
     * the AfterWizardActivity intent, so both screens report under one id.
     */
    private String sessionId;

    public static final String SELF_UPDATE_SUPPRESSION_REASON = "selfUpdate";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG + "onCreate() ref:" + this);
        super.onCreate(savedInstanceState);
        // Moves this activity's own task to the front right after creation.
        disableRecents();

        sessionId = UUID.randomUUID().toString();
        afterWizardHelper.initAfterWizardRunState(sessionId, "outOfBox");

        // The suppression check runs exactly one of the two setups, or neither when it closes at
        // once because AfterWizard is already pending or launched; in that case afterWizardView
        // stays null.
        suppressLoadingScreenIfNecessary(this::initLoadingActivityForSuppression, this::initLoadingActivityAsUsual);

        // This runs after the suppression decision, so bars just shown for a suppressed launch, or
        // restored by a screen that closed itself (onStop then never runs), are not hidden again.
        if (!suppressedBarShown && !isFinishing()) hideNav();
    }

    @Override
    public void onResume() {
        Logger.d(TAG + "onResume() ref:" + this);

        // Marks the launcher active only while it is between onResume and onStop.
        PendingWizardConstraintManager.INSTANCE.setLauncherActive(true);
        super.onResume();
        if(!suppressedBarShown) hideNav();
    }

    @Override
    public void onPause() {
        Logger.d(TAG + "onPause() ref:" + this);
        super.onPause();


        // Only the paths that close this screen or launch AfterWizard set the flag false, so a
        // pause they cause skips shouldStopRecentsClick. The flag is then reset so a later pause
        // is handled normally. The paths that finish before creating afterWizardView set it false
        // first, so it is not dereferenced here while null.
        if(shouldBringActivityToFront) {
            afterWizardView.shouldStopRecentsClick();
        } else {
            shouldBringActivityToFront = true;
        }
    }

    @Override
    public void onStop() {
        Logger.d(TAG + "onStop() ref:" + this);

        PendingWizardConstraintManager.INSTANCE.setLauncherActive(false);
        // Bars are restored on stop unless AfterWizard is taking over, which needs them hidden, or
        // a suppressed launch has already shown them.
        if(!afterWizardNext && !suppressedBarShown) {
            // Re-Enable Navigation Bar If we are not moving onto AfterWizardActivity
            Logger.d(TAG + "onStop() not launching afterWizard, re-enable navigation and status bar");
            afterWizardHelper.showSystemStatusBarAndNavigationBar(this);
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        Logger.d(TAG + "onStart() ref:" + this);
        super.onStart();
    }

    @Override
    public void onUserLeaveHint() {
        Logger.d(TAG + "onUserLeaveHint() ref:" + this);
        super.onUserLeaveHint();
        // Null when the screen closed itself before setting up (already pending or launched).
        if (afterWizardView != null) afterWizardView.saveUserLeaveVariables();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.d(TAG + "onNewIntent()");
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d(TAG + "onKeyDown() keycode: " + keyCode + ", ref:" + this);
        // Returns false without calling super, so this method consumes no key and adds no default
        // handling.
        return false;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG + "onDestroy() ref:" + this);

        // Cancelling the timer and removing the callbacks stops either from calling back into a
        // destroyed activity.
        cancelAutoCloseCountDownTimer();
        removeActionCallback();
        super.onDestroy();
    }

    @Override
    public void onBackPressed () {
        Logger.d(TAG + "onBackPressed()");
    }

    private void disableRecents() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.moveTaskToFront(getTaskId(), 0);
        } catch (NullPointerException e) {
        }
    }

    private void hideNav() {
        // The flag value is passed through unchanged to AfterWizardHelper.
        try {
            // status bar disable flags
            afterWizardHelper.hideSystemStatusBarAndNavigationBar(58130432, this);
        } catch (Exception e) {
            // If we cannot get permission to use status bar API, simply just
            // use legacy system UI API
            Logger.d(TAG + "hideSystemStatusBarAndNavigationBar threw an exception");
            // Fallback path: the legacy call hides the bars, the missing permission is recorded,
            // and the return skips the navigation-bar colour, which is set only when the status
            // bar API succeeded.
            afterWizardHelper.hideSystemUI(this);
            hasStatusBarPermission = false;
            return;
        }
        afterWizardHelper.setNavigationBarColor(this, R.color.white);
    }

    private void initLoadingActivityForSuppression() {
        // A suppressed launch still builds the view, which keeps afterWizardView non-null for
        // onPause and onUserLeaveHint before the screen closes.
        afterWizardView = new AfterWizardView(this, afterWizardHelper);
    }

    private void initLoadingActivityAsUsual() {

        // Unlike the check in suppressLoadingScreenIfNecessary, this needs both conditions; the
        // earlier check has already returned when either holds, so this branch acts as a second
        // guard.
        if (AfterWizardHelper.isAfterWizardActiveOrPending() && afterWizardLaunched) {
            Logger.d(TAG + "initLoadingActivityAsUsual(). AfterWizard is already active/pending, closing self");
            closeSelfAndCallSystemHome();
            return;
        }

        setContentView(R.layout.ignite_launcher_loading_activity);

        Logger.d(TAG + "onCreate: initLoadingActivityAsUsual");

        //Initialize Resources
        final LocaleConfigResources resources = (LocaleConfigResources)
                AndroidApplicationInstance.getMainRepo().getLocale().getValue();
        // The locale value from the main repository is cast directly to LocaleConfigResources, and
        // the title depends on its options.
        final LocaleConfigItemOptions localeConfigItemOptions = resources.getLocaleConfigItemOptions();

        titleTextView = findViewById(R.id.af_loading_title);

        // Setting the display title
        if (localeConfigItemOptions.getIsLocaleConfigReceived()) {

            // With no locale config received, the layout's own title is kept. With config received
            // but the language unsupported, the title is hidden only if the boolean resource says
            // so, and otherwise left as is. Only a supported language gets the configured text.
            if (!localeConfigItemOptions.getIsLanguageSupported()) {

                if (getResources().getBoolean(R.bool.hideLoadingScreenTitleForUnsupportedLanguage)) {
                    titleTextView.setVisibility(View.INVISIBLE);
                }

            } else {

                titleTextView.setText(localeConfigItemOptions.getIgniteLoadingScreenTitleText());
            }
        }

        //start a new session
        appListHelper = AppListHelper.getInstance(this);
        // Each loading screen starts a fresh app-list session id, separate from sessionId.
        appListHelper.setNewSessionId(UUID.randomUUID().toString());

        //retrieve data for the new session
        final AppListResources appListResources =
                new AppListResources(this, appListHelper.getConfiguredAppListOptions());
        //Set data and start session
        UiUtils.setStatus(this, appListResources);

        localeConfigHelper = new LocaleConfigHelper(this);

        // First run: listen for the config event or the update action, start the prerequisites
        // task, and arm the timer. Later runs skip the task and go straight to determineNextIntent
        // after a configured delay.
        if(!PrerequisitesCheckerAndRegister.Companion.hasRunForOobe()) {

            // The callbacks are registered before the task is posted, so they are in place when it
            // starts.
            actionManager.registerCallback(actionCallback);
            eventManager.registerCallback(eventCallback);

            TaskManager taskManager = TaskManager.getInstance("igniteTasks");
            Logger.d(TAG + "startPrerequisitesChecker: Starting PrerequisiteChecker.");
            // If TaskManager is unavailable the task is not posted, and the 30-second timer below
            // is then the only way out of the wait.
            TaskInfo taskInfo = new TaskInfo(900003, PrerequisitesCheckerAndRegister.class);
            if (taskManager != null) {
                taskManager.post(taskInfo);
            } else {
                Logger.d(TAG + "taskManager is NULL");
            }

            scheduleAutoCloseCountdownTimer();

            afterWizardView = new AfterWizardView(IgniteLauncherLoadingActivity.this, afterWizardHelper);

            afterWizardView.clearUserFinished();
        } else {
            afterWizardView = new AfterWizardView(IgniteLauncherLoadingActivity.this,afterWizardHelper);
            afterWizardView.clearUserFinished();
            Logger.d(TAG + "Skipping PrerequisiteChecker since it was previously run.");

            // Marking AfterWizard pending here makes any other instance created during the delay
            // close itself in suppressLoadingScreenIfNecessary.
            AfterWizardHelper.setAfterWizardPending(true);
            IgniteConfig igniteConfig = Ignite.getDefaultController().getIgniteConfig();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAppListConfigReceived();
                }
            }, igniteConfig.oobeLauncherDelayMilliSeconds());
        }
    }

    @VisibleForTesting
    public void onAppListConfigReceived() {
        Logger.d(TAG + "onAppListConfigReceived()");

        // Callbacks are removed and the timer cancelled before deciding, so a late event or the
        // timer's onFinish cannot close the screen after the next step is chosen.
        removeActionCallback();
        cancelAutoCloseCountDownTimer();

        determineNextIntent();
    }

    @VisibleForTesting
    public void onIgniteGoingToUpdateActionReceived() {
        Logger.d(TAG + "onIgniteGoingToUpdateActionReceived()");
        // Stores 0 under the prerequisites result key, then stops waiting the same way
        // onAppListConfigReceived does.
        IgniteCommons.getInstance().getStorage().set("keyPrerequisitesCheckResult", 0);
        removeActionCallback();
        cancelAutoCloseCountDownTimer();

        afterWizardHelper.setSeenBefore();
        // appListHelper is null if initLoadingActivityAsUsual never reached its assignment, and
        // the suppressed-event report is then skipped.
        if (appListHelper != null) {
            Attributes attributes = appListHelper.createAttributesForReporting();
            Map<String, String> suppressAttributes = new HashMap<>();
            suppressAttributes.put("suppressReason", SELF_UPDATE_SUPPRESSION_REASON);

            Ignite.getDefaultController().getReportingFacade().report(
                    new MedusaReportingEvent.HelperAppListSuppressedEvent(attributes, suppressAttributes),
                    getSource());
        }

        // The screen closes here only in MR state; otherwise it stays open with callbacks removed
        // and the timer cancelled.
        if(afterWizardHelper.getAfterWizardInMRState()) {
            Logger.d(TAG + "onIgniteGoingToUpdateActionReceived() afterWizardHelper.isAfterWizardInMRState() = true");
            closeSelfAndCallSystemHome();
        }
    }

    private Source getSource() {
        // Reports carry an OobeWizardSource only during the OOBE lifecycle; otherwise the source
        // is null.
        return IgniteConnector.getInstance(this).getUiConfig().getLifecycle() == IgniteLifecycle.OOBE ?
                new OobeWizardSource(): null;
    }

    private void determineNextIntent() {

        afterWizardHelper.setSeenBefore();

        // The self-update flag only changes logging: the MR branch launches AfterWizard either
        // way.
        boolean currentIgniteIsSelfUpdate = Utils.isCurrentIgniteVersionInstalledBySelfUpdate(this);

        Logger.d(TAG + "determineNextIntent(). currentIgniteIsSelfUpdate = " + currentIgniteIsSelfUpdate);

        // MR state always launches AfterWizard. OOBE state launches it unless a previous app-list
        // session exists and AfterWizard was already launched in this process. Any other state
        // goes home.
        if(afterWizardHelper.getAfterWizardInMRState()) {

            Logger.d(TAG + "determineNextIntent(). We are in Special Flow");
            Logger.d(TAG + "shouldIgniteGoThroughSpecialFlow() = true");
            if (currentIgniteIsSelfUpdate) {
                Logger.d(TAG + "afterWizardHelper.determineNextIntent() Ignite was installed by self-update and is ready");
            }
            Logger.d(TAG + "going to call closeSelfAndLaunchAfterWizard()");
            closeSelfAndLaunchAfterWizard();

        } else if (afterWizardHelper.getAfterWizardInOOBEState()){
            Logger.d(TAG + "afterWizardHelper.determineNextIntent(). We are in OOB Flow");
            // Both conditions are required: a previous session id alone, with afterWizardLaunched
            // false after a process restart, still launches AfterWizard.
            if (!TextUtils.isEmpty(appListHelper.getPreviousSessionId()) && afterWizardLaunched) {
                Logger.d(TAG + "appListHelper.getPreviousSessionId() is not empty. Applist already shown to user");
                Logger.d(TAG + "going to call closeSelfAndCallSystemHome()");
                closeSelfAndCallSystemHome();
            } else {
                Logger.d(TAG + "afterWizardHelper.shouldIgniteGoThroughSpecialFlow() = false");
                Logger.d(TAG + "appListHelper.getPreviousSessionId() is empty. Applist not shown before");
                Logger.d(TAG + "going to call closeSelfAndLaunchAfterWizard()");
                closeSelfAndLaunchAfterWizard();
            }
        } else {
            Logger.d(TAG + "afterWizardHelper.determineNextIntent(). We not in OOB or MR flow, closing self");
            closeSelfAndCallSystemHome();
        }
    }

    /**
     * Valid to proceed only if the saved Locale Config response is not empty
     */
    private boolean isValidToProceed() {

        return !localeConfigHelper.getSavedResponse().isEmpty();
    }

    public void closeSelfAndLaunchAfterWizard() {
        // Enabling the AfterWizard component and setting afterWizardNext happen at once, so onStop
        // during the 100 ms delay keeps the bars hidden. The launcher is disabled only after the
        // launch has been attempted.
        afterWizardHelper.enableAfterWizard();
        afterWizardNext = true;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                launchAfterWizardFromActivity(IgniteLauncherLoadingActivity.this);
                afterWizardHelper.disableIgniteLauncher();
            }
        }, 100);
    }

    private void launchAfterWizardActivity() {

        // The special flow is recorded as shown before the intent is built, even if startActivity
        // later throws.
        afterWizardHelper.setSpecialFlowShownToUser();

        Handler handler = new Handler(Looper.getMainLooper());
        Intent homeSwitchHomeIntent;
        try {
            homeSwitchHomeIntent = new Intent(IgniteLauncherLoadingActivity.this, AfterWizardActivity.class);
            // Provide Same Session ID
            homeSwitchHomeIntent.putExtra("[MainActivity]-Session Id Key", sessionId);
            homeSwitchHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting the activity pauses this one; clearing the flag stops that pause from
            // calling shouldStopRecentsClick.
            shouldBringActivityToFront = false;

            startActivity(homeSwitchHomeIntent);

            // Set only when startActivity returned normally; a thrown exception leaves it false so
            // a later instance can try again.
            afterWizardLaunched = true;

        } catch(Exception err) {
            Logger.d(TAG + "callHomeIntent:  Just Finishing Activity", err);
        } finally {
            // In the finally block, so the screen and its affinity tasks finish 500 ms later
            // whether or not the launch succeeded.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG + "launchAfterWizardActivity:  Finishing Activity");
                    finishAffinity();
                }
            }, 500);
        }
    }

    public void closeSelfAndCallSystemHome() {
        closeSelfAndCallSystemHome(true);
    }

    /**
     * Passing false leaves the seen-before flag untouched, which the suppression path uses when
     * suppression did not come from a first offline launch. The steps run in order: remove
     * callbacks, disable this launcher, keep AfterWizard enabled only if it is active or pending,
     * restore bars if permitted, and finish.
     */
    public void closeSelfAndCallSystemHome(boolean shouldMarkSeenBefore) {

        if (shouldMarkSeenBefore) {
            afterWizardHelper.setSeenBefore();
        }

        removeActionCallback();

        // Disable IgniteLauncherActivity
        afterWizardHelper.disableIgniteLauncher();

        // Disable AfterWizardActivity
        if(!AfterWizardHelper.isAfterWizardActiveOrPending()) afterWizardHelper.disableAfterWizard();

        if (hasStatusBarPermission) {
            afterWizardHelper.showSystemStatusBarAndNavigationBar(this);
        }

        // If AfterWizard is active or pending, close IgniteLauncherLoading screen and bring AfterWizard to front
        // Else launch default
        shouldBringActivityToFront = false;

        // When AfterWizard is active or pending, no home intent is sent, so finishing this screen
        // leaves AfterWizard in front.
        if(!AfterWizardHelper.isAfterWizardActiveOrPending()) {
            afterWizardHelper.callHomeIntent();
        }

        finishAffinity();
    }

    public static void launchAfterWizardFromActivity(IgniteLauncherLoadingActivity activity) {
        activity.launchAfterWizardActivity();
    }

    /**
     * The static accessors let the inner listeners remove the exact instance this activity
     * registered.
     */
    public static ActionCallback getActionCallback(IgniteLauncherLoadingActivity activity) {
        return activity.actionCallback;
    }

    public static EventCallback getEventCallback(IgniteLauncherLoadingActivity activity) {
        return activity.eventCallback;
    }

    public class ActionCallbackListener implements ActionCallback {
        @Override
        public void onActionTrigger(int action) {
            Logger.d(TAG + "onActionTrigger: Action Code: " + action);
            // Only the update action is handled; other action codes are logged and ignored.
            switch (action) {
                case 700931: // APP_ACTION_IGNITE_GOING_TO_UPDATE
                    // The listener deregisters itself before handling, so a repeated action does
                    // not run the handler again.
                    actionManager.removeCallback(getActionCallback(IgniteLauncherLoadingActivity.this));
                    Logger.d(TAG + "APP_ACTION_IGNITE_GOING_TO_UPDATE");
                    onIgniteGoingToUpdateActionReceived();
                    break;
            }
        }
    }

    public class EventCallbackListener implements EventCallback {

        @Override
        public void onEvent(int eventCode) {

            Logger.d(TAG + "onEvent: " + eventCode);

            switch (eventCode) {
                case 600140: // sent by AppListPersistentRequestTaskWorker once the app-list config is stored
                case 609140: // EVENT_APPLIST_CONFIG_RETRIEVED
                    // Either event code triggers the same one-time handling, since the listener
                    // removes itself first.
                    eventManager.removeCallback(getEventCallback(IgniteLauncherLoadingActivity.this));
                    Logger.d(TAG + "EVENT_APPLIST_CONFIG_RETRIEVED");
                    onAppListConfigReceived();
                    break;
            }
        }
    }

    private void cancelAutoCloseCountDownTimer() {
        Logger.d(TAG + "cancelAutoCloseCountDownTimer()");

        // The timer is null when it was never scheduled, which happens on the already-run branch
        // and on suppressed or early-closed launches.
        if (autoCloseCountDownTimer != null) {
            autoCloseCountDownTimer.cancel();
        }
    }

    private void scheduleAutoCloseCountdownTimer() {
        Logger.d(TAG + "scheduleAutoCloseCountdownTimer()");

        // Auto close after 30 sec, with a tick every 15 sec
        long totalMillis = 30000L;
        long intervalMillis = totalMillis / 2;
        IgniteLauncherLoadingActivity self = this;

        // CountDownTimer delivers a tick when started and then roughly every 15000 ms. For
        // example, the first tick reports about 30000, which is not below 16000 and is skipped;
        // the next reports about 15000, which passes, so connectivity is checked once, about
        // halfway through.
        autoCloseCountDownTimer = new CountDownTimer(totalMillis, intervalMillis) {

            @Override
            public void onTick(long msUntilFinished) {
                Logger.d(TAG + "scheduleAutoCloseCountdownTimer onTick(): " + msUntilFinished);

                // The extra 1000 ms lets a tick that arrives slightly off the 15000 mark still
                // qualify, while the first tick near 30000 never does.
                if (msUntilFinished < (intervalMillis + 1000)) {
                    //check if have connectivity, if no connectivity, schedule notification
                    try {
                        ConnectivityNotificationManager mConnectivityNotificationManager =
                                ConnectivityNotificationManager.getInstance(self);
                        boolean isConnected = mConnectivityNotificationManager.isConnected();
                        // Online: keep waiting for the config until onFinish. Offline: schedule a
                        // reminder and leave at once instead of waiting the remaining 15 seconds.
                        if (isConnected) {
                            //keep waiting until the timer finishes
                            Logger.d(TAG + "scheduleAutoCloseCountdownTimer onTick(): has connectivity! Continuing to wait...");
                        } else {
                            //close and schedule
                            Logger.d(TAG + "scheduleAutoCloseCountdownTimer onTick(): no connectivity! Scheduling suppression notification");
                            try {
                                UIController.getInstance().getWizardReminderNotificationUIGate()
                                        .scheduleWizardReminderNotification(getApplicationContext(),
                                                IgniteConnector.getInstance(getApplicationContext()).getUiConfig());
                            } catch (Exception e) {
                                // A failure to schedule the reminder is only logged; the timer is
                                // still cancelled and the screen still closes.
                                Logger.e(TAG + "scheduleAutoCloseCountdownTimer(): error scheduling suppression notification", e);
                            }
                            // Cancel countdown timer since the scheduling WizardReminderNotification is done
                            cancel();
                            closeSelfAndCallSystemHome();
                        }
                    } catch (Exception e) {
                        // If the connectivity check itself throws, nothing closes and the timer
                        // runs on to onFinish.
                        Logger.e(TAG + "scheduleAutoCloseCountdownTimer(): error checking connectivity", e);
                    }
                }
            }

            @Override
            public void onFinish() {
                Logger.d(TAG + "scheduleAutoCloseCountdownTimer onFinish()");

                Logger.w(TAG +
                        "scheduleAutoCloseCountdownTimer config not received in time, will try to schedule reminder and call home intent...");

                // Schedule reminder
                try {
                    // Reaching onFinish means neither callback arrived within 30 seconds; the
                    // reminder is attempted, and whether it succeeds or fails the screen then goes
                    // home.
                    UIController.getInstance().getWizardReminderNotificationUIGate()
                            .scheduleWizardReminderNotification(getApplicationContext(),
                                    IgniteConnector.getInstance(getApplicationContext()).getUiConfig());
                } catch (Exception e) {
                    Logger.e(TAG + "scheduleAutoCloseCountdownTimer(): error scheduling reminder notification");
                }

                // Close and call home
                closeSelfAndCallSystemHome();
                cancel();
            }

        }.start();
    }

    private void removeActionCallback() {
        // Safe to call repeatedly and before injection completes; each call removes this
        // instance's listeners if the managers exist.
        if (actionManager != null) actionManager.removeCallback(actionCallback);
        if (eventManager != null) eventManager.removeCallback(eventCallback);
    }

    /**
     * Decides whether the loading screen is suppressed, based on MR state, connectivity,
     * whether it was seen before and Knox AER.
     * If not seen before and not connected outside MR, schedules a suppression notification.
     */

    private void suppressLoadingScreenIfNecessary(Runnable onSuppressed, Runnable onNotSuppressed) {

        // Either condition closes the screen at once, before any other check, and neither setup
        // runnable runs.
        if(AfterWizardHelper.isAfterWizardActiveOrPending() || afterWizardLaunched) {
            Logger.d(TAG + "suppressLoadingScreenIfNecessary(). AfterWizard is already pending/running, closing self");
            closeSelfAndCallSystemHome();
            return;
        }

        // MR state counts only while the loading screen has not been seen for the current version,
        // so it stops overriding suppression once seen.
        boolean isInMRState = MRUtils.isInAfterWizardMRState(this)
                && ! afterWizardHelper.isLoadingScreenSeenForCurrentVersion();
        // The three flags are read once here; the decision further down uses these values even if
        // the reminder scheduling fails.
        boolean isConnected = ConnectivityNotificationManager.getInstance(this).isConnected();
        boolean suppressBecauseShownBefore = afterWizardHelper.getSeenBefore();
        boolean suppressBecauseNotConnectedAndNotMR = !isConnected && !(isInMRState);

        Logger.d(TAG + "isInMRState: " + isInMRState);
        Logger.d(TAG + "isConnected: " + isConnected);
        Logger.d(TAG + "suppressBecauseShownBefore: " + suppressBecauseShownBefore);
        Logger.d(TAG + "suppressBecauseNotConnectedAndNotMR: " + suppressBecauseNotConnectedAndNotMR);

        KnoxEnterpriseManager mKnoxEnterpriseManager = KnoxEnterpriseManager.Companion.getInstance(this);
        boolean isKnoxPresentInDevice = false;
        // Without a KnoxEnterpriseManager the device is treated as having AER disabled.
        if(mKnoxEnterpriseManager != null){
           isKnoxPresentInDevice = mKnoxEnterpriseManager.getImpl().isKnoxAerEnabled();
        }

        Logger.d(TAG + "isKnoxPresentInDevice = " + isKnoxPresentInDevice);

        // A first launch while offline and outside MR schedules the reminder, marks the screen as
        // seen, and shows the bars. If scheduling throws, none of this is recorded, but the launch
        // is still suppressed below.
        if ( !suppressBecauseShownBefore && suppressBecauseNotConnectedAndNotMR ) {

            Logger.d(TAG + "suppressLoadingScreenIfNecessary() no connectivity! Scheduling suppression notification");
            try {
                UIController.getInstance().getWizardReminderNotificationUIGate()
                        .scheduleWizardReminderNotification(this,
                                IgniteConnector.getInstance(this).getUiConfig());
                afterWizardHelper.setSeenBefore();

                // If suppressed and going to System Home, display the Status Bar and Notification Bar in Launcher Loading Activity
                afterWizardHelper.showSystemStatusBarAndNavigationBar(this);
                suppressedBarShown = true;
            } catch (Exception e) {
                Logger.e(TAG + "suppressLoadingScreenIfNecessary(): error scheduling suppression notification", e);
            }
        }

        // MR state overrides every suppression reason. For example, offline and not seen before
        // but in MR state gives the usual setup, while connected on a device with Knox AER enabled
        // outside MR is suppressed.
        if( !isInMRState && (suppressBecauseShownBefore || suppressBecauseNotConnectedAndNotMR || isKnoxPresentInDevice) ) {
            onSuppressed.run();
            // Passing false leaves the seen-before flag as it was; it was already set above for
            // the first offline launch when scheduling succeeded.
            closeSelfAndCallSystemHome(false);
        } else {
            onNotSuppressed.run();
        }
    }
}
