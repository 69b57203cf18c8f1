/*
 * Decides whether the device should show a special setup flow (OOBE, which requires the device to
 * be unprovisioned, or MR) and turns the launcher-loading and after-wizard activity components on
 * or off to match. determineIsSpecialFlow gathers permission, provisioning, hibernation, suspend,
 * readiness and seen-before state. It passes them through isSpecialOOBEFlow, isSpecialMRFlow,
 * shouldShowMRWizard and showOOBEWizard, then enables the launcher (directly, or on a background
 * thread after a firmware lookup) or disables it. Flow flags and seen markers are kept in secure
 * storage, some in the named store from getStorage() and some in stores built from the context
 * alone. Whether the wizard is active or pending lives in static fields shared by the whole
 * process. Other methods hide or restore the status and navigation bars through window insets
 * controllers and a reflective call on the status bar service, recording the hidden state in
 * storage.
 */
package com.welsavel.igniteui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.helper.SuspendHelper;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.ignite.storage.IgniteStorage;
import com.welsavel.ignite.util.AndroidPermissionCheck;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.integration.SetupStatusHelper;
import com.welsavel.igniteui.knox.KnoxEnterpriseManager;
import com.welsavel.igniteui.view.util.AppListHelper;

import dagger.hilt.android.qualifiers.ApplicationContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds no per-instance state beyond the context, helpers and a lazily built store; the active and
 * pending flags below are static, so every instance sees the same values.
 */
@Singleton
public class AfterWizardHelper {

    /**
     * Bracketed simple class name prefixed to every log line, giving messages such as
     * "[AfterWizardHelper] disableIgniteLauncher()".
     */
    public static final String TAG = "[" + AfterWizardHelper.class.getSimpleName() + "] ";
    /**
     * Name of the secure store that getStorage() opens; the OOBE, MR, user-finished, bar-hidden
     * and special-flow keys are all read and written through it.
     */
    public static final String KEY_AFTER_WIZARD_SHARED_PREF = "keyAfterWizardSharedPref";
    public static final String KEY_IS_AFTER_WIZARD_IN_OOBE_STATE = "keyAfterWizardIsInOOBEState";
    public static final String KEY_IS_AFTER_WIZARD_IN_MR_STATE = "keyAfterWizardIsInMRState";
    /**
     * Read by getDeviceProvisioning as a one-shot override: when it is stored true, the next
     * provisioning check reports an unprovisioned device and resets the key.
     */
    public static final String KEY_IS_FAKE_NOT_PROVISIONED = "keyAfterWizardIsProvisionedState";
    public static final String KEY_APP_LIST_AFTER_WIZARD_USER_FINISHED = "keyAfterWizardUserFinished";
    public static final String KEY_STATUS_BAR_NAV_BAR_HIDDEN = "keyStatusBarNavBarHidden";
    public static final String KEY_SPECIAL_FLOW_SHOWN_TO_THE_USER = "keySpecialFlowShownToTheUser";


    /**
     * Holds Build.VERSION.RELEASE as it was when setSeenBefore ran;
     * isLoadingScreenSeenForCurrentVersion compares it with the current release string.
     */
    public static final String LOADING_SCREEN_WAS_DISPLAYED_ANDROID_VERSION = "loadingScreenWasDisplayedAndroidVersion";

    /**
     * Bit flags handed to applyStatusBarDisableFlags; 0 asks the status bar service to clear every
     * disable bit.
     */
    public static final int STATUS_BAR_DISABLE_NONE = 0;
    public static final int STATUS_BAR_DISABLE_EXPAND = 0x00010000;
    public static final int STATUS_BAR_DISABLE_NOTIFICATION_ICONS = 0x00020000;
    public static final int STATUS_BAR_DISABLE_NOTIFICATION_ALERTS = 0x00040000;
    public static final int STATUS_BAR_DISABLE_SYSTEM_INFO = 0x00100000;
    public static final int STATUS_BAR_DISABLE_HOME = 0x00200000;
    public static final int STATUS_BAR_DISABLE_BACK = 0x00400000;
    public static final int STATUS_BAR_DISABLE_CLOCK = 0x00800000;
    public static final int STATUS_BAR_DISABLE_RECENT = 0x01000000;
    public static final int STATUS_BAR_DISABLE_SEARCH = 0x02000000;
    /**
     * Equals every flag above except CLOCK: the nine bits together make 0x03F70000, and removing
     * CLOCK's 0x00800000 leaves 0x03770000.
     */
    public static final int STATUS_BAR_NAVIGATION_DISABLE = 0x03770000;

    /**
     * Fully qualified class name that determineIsSpecialFlow looks for in the firmware apk when
     * the running build came from a self-update.
     */
    public static final String IGNITE_LAUNCHER_ACTIVITY_PATH = "com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity";
    public static final String AFTER_WIZARD_ACTIVITY_PATH = "com.welsavel.igniteui.activity.AfterWizardActivity";
    public static final String TV_AFTER_WIZARD_ACTIVITY_PATH = "com.welsavel.igniteui.tvafterwizard.TVAfterWizardActivity";
    /**
     * getUserFinished returns USER_FINISH_DEFAULT when nothing is stored; shouldDisableComponent
     * treats any other stored value as finished.
     */
    public static final int USER_FINISH_DEFAULT = -1;
    public static final int USER_FINISH_INTERACTION = 1;
    /**
     * Static and process-wide; changed only through setAfterWizardActive and
     * setAfterWizardPending, and consulted by disableIgniteLauncher before it clears the stored
     * flow flags.
     */
    public static boolean afterWizardActive = false;
    public static boolean afterWizardPending = false;
    public static final String IS_LOADING_SCREEN_WAS_DISPLAYED = "isLoadingScreenWasDisplayed";

    /**
     * Application context from Hilt; used for the package name, storage, package manager queries
     * and the status bar service.
     */
    public Context context;
    public PackageManagerUtils packageManagerUtils;
    /**
     * Supplies the class names that the enable and disable methods switch on and off.
     */
    public AfterWizardFlow afterWizardFlow;
    public AfterWizardSuppressionHelper afterWizardSuppressionHelper;
    /**
     * Null until the first getStorage() call, so read it through that getter and not directly.
     */
    public IgniteStorage storage;

    @Inject
    public AfterWizardHelper(@ApplicationContext Context context) {
        this.context = context;
        this.packageManagerUtils = new PackageManagerUtils(this.context);
        // The integer resource selects the flow, so the component paths stay fixed for the life of
        // this instance.
        this.afterWizardFlow = AfterWizardFlow.Companion.fromFlowNumber(
                context.getResources().getInteger(R.integer.AFTER_WIZARD_FLOW_NUMBER)
        );
        this.afterWizardSuppressionHelper = new AfterWizardSuppressionHelper(context);
    }

    /**
     * Returns whether the After Wizard screen is active or pending
     */
    public static boolean isAfterWizardActiveOrPending() {
        // Either flag is enough: active false with pending true still returns true.
        boolean activeOrPending = afterWizardActive || afterWizardPending;
        Logger.d(TAG + "isAfterWizardActiveOrPending: " + activeOrPending);
        return activeOrPending;
    }

    public static boolean isIgniteSetAsLauncher(Context context) {
        // Reports whether any activity of this package answers MAIN/HOME; flags 0 do not restrict
        // the query to the default home, so this shows that the package can act as home, not that
        // it was chosen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> handlings = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo handling : handlings) {
            String sourcePackage = handling.activityInfo.packageName;
            if (sourcePackage != null && sourcePackage.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set whether the After Wizard screen is currently on the screen
     */
    public static void setAfterWizardActive(boolean active) {
        afterWizardActive = active;
        // Becoming active consumes the pending state; setting active to false leaves pending
        // untouched, so a wizard that is still pending keeps isAfterWizardActiveOrPending true.
        if (active) {
            afterWizardPending = false;
        }
    }

    /**
     * Used to track if the After Wizard screen could appear
     */
    public static void setAfterWizardPending(boolean pending) {
        afterWizardPending = pending;
    }

    public final IgniteStorage getStorage() {
        // Created on first use and reused afterwards; methods that construct IgniteSecureStorage
        // from the context alone do not go through this named store.
        if (storage == null) {
            storage = new IgniteSecureStorage(context, KEY_AFTER_WIZARD_SHARED_PREF);
        }
        return storage;
    }

    public void callHomeIntent() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Logger.d(TAG + "callHomeIntent: CALLING HOME INTENT");
        } catch (ActivityNotFoundException e) {
            Logger.d(TAG + "callHomeIntent:  Just Finishing Activity", e);
        }
    }

    public void checkAndDisableIgniteLauncher() {
        Logger.d(TAG + "disableIgniteLauncherCheck");
        // The launcher stays enabled while PendingWizardConstraintManager reports it active; in
        // every other case it is disabled.
        if (context != null && PendingWizardConstraintManager.INSTANCE.isLauncherActive()) {
            Logger.d(TAG + "disableIgniteLauncherCheck ignoring disable");
        } else {
            Logger.d(TAG + "disableIgniteLauncherCheck disabling");
            disableIgniteLauncher();
        }
    }

    public void clearAfterWizardInMRState() {
        Logger.d(TAG + "clearAfterWizardInMRState");
        getStorage().remove(KEY_IS_AFTER_WIZARD_IN_MR_STATE);
    }

    public void clearAfterWizardInOOBEState() {
        Logger.d(TAG + "clearAfterWizardInOOBEState");
        getStorage().remove(KEY_IS_AFTER_WIZARD_IN_OOBE_STATE);
    }

    public void clearStatusBarNavBarPreferences() {
        Logger.d(TAG + "clearStatusBarNavBarPreferences");
        getStorage().remove(KEY_STATUS_BAR_NAV_BAR_HIDDEN);
    }

    public void clearUserFinished() {
        Logger.d(TAG + "removeUserFinished: Clearing User finished flag");
        getStorage().remove(KEY_APP_LIST_AFTER_WIZARD_USER_FINISHED);
    }

    public void closeAfterWizard() {
        // Order matters: the wizard component is disabled and its flags cleared, the bars are
        // restored through the status bar service only (a null activity means no window change),
        // and then the user is sent home.
        disableAfterWizard();
        showSystemStatusBarAndNavigationBar(null);
        callHomeIntent();
    }

    public void closeAfterWizardAndCallSystemHome() {
        // The launcher component is disabled first, so by the time closeAfterWizard fires the HOME
        // intent that component can no longer answer it.
        disableIgniteLauncher();
        closeAfterWizard();
    }

    public final boolean isSpecialMRFlow(boolean hasPhoneStatePermission, boolean isInMRState, boolean isIgniteHibernated, boolean isIgniteSuspended, boolean isInOOBEFlow) {
        // Gates are checked in order, and the first failing one logs its reason and returns false;
        // passing isInOOBEFlow here makes MR impossible whenever OOBE already applies.
        String mrFlowCheck = TAG + "determineIsSpecialFlow() Checking if in MR flow? ";
        String mrFlowFalse = mrFlowCheck + "FALSE, reason: %s";

        if (!hasPhoneStatePermission) {
            Logger.d(String.format(mrFlowFalse, "no phone state permission"));
            return false;
        }

        if (!isInMRState) {
            Logger.d(String.format(mrFlowFalse, "is not in MR state"));
            return false;
        }

        if (isIgniteHibernated) {
            Logger.d(String.format(mrFlowFalse, "ignite is hibernated"));
            return false;
        }

        if (isIgniteSuspended) {
            Logger.d(String.format(mrFlowFalse, "ignite is suspended"));
            return false;
        }

        if (isInOOBEFlow) {
            Logger.d(String.format(mrFlowFalse, "is in OOBE flow"));
            return false;
        }

        Logger.d(mrFlowCheck + "TRUE");
        return true;
    }

    /**
     * Determines whether the OOBE or MR wizard should be shown and enables the
     * Ignite launcher accordingly
     */
    public void determineIsSpecialFlow(boolean isInMrState) {
        // All inputs are gathered once up front. The parameter isInMrState is the caller's MR
        // flag, while the local isInMRState further down is the outcome of isSpecialMRFlow.
        Logger.d(TAG + "determineIsSpecialFlow() will check if Wizard can be enabled");
        boolean hasPhoneStatePermission = getPhoneStatePermissionCheck();
        boolean isDeviceProvisioned = getDeviceProvisioning();
        boolean isIgniteHibernated = isIgniteHibernated();
        // Suspension is judged for the current process only.
        boolean isIgniteSuspended = new SuspendHelper().currentProcessIsIgniteSuspendProcess(context);
        boolean currentIgniteWasInstalledViaSelfUpdate = Utils.isCurrentIgniteVersionInstalledBySelfUpdate(context);
        boolean isIgniteReady = isIgniteReady();

        Logger.d(TAG + "isInMRState" + " : " + isInMrState + ", hasPhoneStatePermission : "
                + hasPhoneStatePermission + ", isDeviceProvisioned : " + isDeviceProvisioned
                + ", isIgniteHibernated : " + isIgniteHibernated + ", isIgniteSuspended : " + isIgniteSuspended
                + ", currentIgniteWasInstalledViaSelfUpdate = " + currentIgniteWasInstalledViaSelfUpdate
                + ", isIgniteReady : " + isIgniteReady);

        //Check if ignite launcher should be enabled in OOBE flow
        boolean isInOOBEState = isSpecialOOBEFlow(hasPhoneStatePermission, isDeviceProvisioned, isIgniteHibernated,
                isIgniteSuspended, isIgniteReady);
        // Carrier constraint blocking is lifted as soon as OOBE applies, even if showOOBEWizard
        // later declines to show the wizard.
        if (isInOOBEState) {
            //disabling constraint here
            Ignite.getDefaultController().updateCarrierSpecificConstraintBlockingValue(false);
        }
        // Because the OOBE result is passed in, the MR and OOBE states can never both be true.
        boolean isInMRState = isSpecialMRFlow(hasPhoneStatePermission, isInMrState, isIgniteHibernated, isIgniteSuspended, isInOOBEState);
        boolean isMRIgniteLauncherLoadingScreenAlreadySeen = isLoadingScreenSeenForCurrentVersion();
        // Example: in MR state with the loading screen already saved for the current release gives
        // false; once the release string changes, the same state gives true.
        boolean shouldShowMRWizard = shouldShowMRWizard(isInMRState, isMRIgniteLauncherLoadingScreenAlreadySeen);

        AppListHelper appListHelper = AppListHelper.getInstance(context);
        // A fresh session id is set on every call; isAppListAlreadyShown is true only when
        // AppListHelper still reports a non-empty previous session id.
        appListHelper.setNewSessionId(UUID.randomUUID().toString());
        boolean isAppListAlreadyShown = !TextUtils.isEmpty(appListHelper.getPreviousSessionId());
        // getSeenBefore needs both the stored flag and a matching release, so an OS release change
        // resets it.
        boolean isLauncherLoadingScreenAlreadyShown = getSeenBefore();
        KnoxEnterpriseManager knoxEnterpriseManager = KnoxEnterpriseManager.Companion.getInstance(context);
        // A null manager counts as no Knox, which leaves the OOBE wizard possible.
        boolean isKnoxPresentInDevice = knoxEnterpriseManager != null && knoxEnterpriseManager.getImpl().isKnoxAerEnabled();
        boolean shouldShowOOBEWizard = false;
        // OOBE is evaluated only when the MR wizard is not shown, so MR takes precedence.
        if (!shouldShowMRWizard) {
            shouldShowOOBEWizard = showOOBEWizard(isInOOBEState, isAppListAlreadyShown,
                    isLauncherLoadingScreenAlreadyShown, isKnoxPresentInDevice);
        }

        if (shouldShowMRWizard || shouldShowOOBEWizard) {
            // On the self-update path, the firmware lookup runs on the calling thread and the
            // enable-or-disable decision runs on a new thread.
            if (currentIgniteWasInstalledViaSelfUpdate) {
                // Checking if ignite launcher activity is present in firmware apk or not
                boolean isIgniteLauncherActivityPresentInBaseAPK = FactoryUtils.isActivityFoundInFirmwareApk(
                        IGNITE_LAUNCHER_ACTIVITY_PATH, context
                );
                Logger.d(TAG + "isIgniteLauncherActivityPresentInBaseAPK = " + isIgniteLauncherActivityPresentInBaseAPK);
                // handleDisambiguation receives the computed isInMRState. Since shouldShowMRWizard
                // requires it to be true, an MR wizard always takes the disable branch, and only
                // OOBE with the launcher present in the firmware gets enabled.
                new Thread(() -> handleDisambiguation(isInMRState, isIgniteLauncherActivityPresentInBaseAPK, isInOOBEState, shouldShowMRWizard)).start();
            } else {
                // The OOBE and MR flags are stored and the launcher enabled on the calling thread.
                enableIgniteLauncher(isInOOBEState, shouldShowMRWizard);
            }
        } else {
            // Neither wizard is shown: disable the Ignite launcher unless it is active
            checkAndDisableIgniteLauncher();
            // Read from IgniteCommons storage, not from getStorage().
            boolean isFirstRun = IgniteCommons.getInstance().getStorage().getBoolean(
                    "FirstTimeRunningIgniteTaskWorkerKey"
            );
            Logger.d(TAG + "wizard will not be shown..."
                    + ", isFirstRun : " + !isFirstRun
                    + ", isInMRState : " + isInMrState
                    + ", isIgniteHibernated : " + isIgniteHibernated
                    + ", isIgniteSuspended : " + isIgniteSuspended
                    + ", isAppListAlreadyShown : " + isAppListAlreadyShown
                    + ", isLauncherLoadingScreenAlreadyShown : " + isLauncherLoadingScreenAlreadyShown
                    + ", isKnoxPresentInDevice : " + isKnoxPresentInDevice
                    + ", hasPhoneStatePermission : " + hasPhoneStatePermission
            );
            // The event is sent only when every listed condition holds, and the check uses the
            // caller's isInMrState rather than the computed MR state. Example: permission granted
            // but Knox present means no event.
            if (!isFirstRun
                    && !isInMrState
                    && !isIgniteHibernated
                    && !isIgniteSuspended
                    && !isAppListAlreadyShown
                    && !isLauncherLoadingScreenAlreadyShown
                    && !isKnoxPresentInDevice
                    && hasPhoneStatePermission
            ) {
                Logger.d(TAG + "Sending event to schedule reminder notification...");
                IgniteConnector.getInstance(context).sendEvent(600134);
            }
        }
    }

    public final boolean isSpecialOOBEFlow(boolean hasPhoneStatePermission, boolean isDeviceProvisioned, boolean isIgniteHibernated, boolean isIgniteSuspended, boolean isIgniteReady) {
        // Gates are checked in order; any one failing returns false, so OOBE needs permission, an
        // unprovisioned device, no hibernation, no suspension and a ready setup status.
        String oobeFlowCheck = TAG + "determineIsSpecialFlow() Checking if in OOBE flow? ";
        String oobeFlowFalse = oobeFlowCheck + "FALSE, reason: %s";

        if (!hasPhoneStatePermission) {
            Logger.d(String.format(oobeFlowFalse, "no phone state permission"));
            return false;
        }
        if (isDeviceProvisioned) {
            Logger.d(String.format(oobeFlowFalse, "device is provisioned"));
            return false;
        }
        if (isIgniteHibernated) {
            Logger.d(String.format(oobeFlowFalse, "ignite is hibernated"));
            return false;
        }
        if (isIgniteSuspended) {
            Logger.d(String.format(oobeFlowFalse, "ignite is suspended"));
            return false;
        }
        if (!isIgniteReady) {
            Logger.d(String.format(oobeFlowFalse, "ignite is not ready"));
            return false;
        }
        Logger.d(oobeFlowCheck + "TRUE");
        return true;
    }

    public void disableAfterWizard() {
        Logger.d(TAG + "disableAfterWizardActivity()");
        String pkg = context.getPackageName();
        try {
            // A component change failure is logged and not rethrown. The finally block clears the
            // pending state in PendingWizardConstraintManager either way, and both stored flow
            // flags are removed unconditionally.
            packageManagerUtils.setComponentState(pkg, afterWizardFlow.getAfterWizardActivityPath(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        } catch (Exception e) {
            Logger.d(TAG + "disableAfterWizard: Trying to disable After wizard");
        } finally {
            PendingWizardConstraintManager.INSTANCE.setAfterWizardPending(false);
        }
        clearAfterWizardInMRState();
        clearAfterWizardInOOBEState();
    }

    public void disableIgniteLauncher() {
        Logger.d(TAG + "disableIgniteLauncher()");
        String pkg = context.getPackageName();
        try {
            // As with disableAfterWizard, an exception is swallowed and the finally block still
            // runs.
            packageManagerUtils.setComponentState(pkg, afterWizardFlow.getLauncherPath(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        } catch (Exception e) {
            Logger.d(TAG + "disableIgniteLauncher: Trying to disable IgniteLauncherLoadingActivity");
        } finally {
            // The bars are restored only when no wizard is pending or active, so an open wizard
            // keeps them hidden.
            if (!PendingWizardConstraintManager.INSTANCE.isWizardPendingOrActive()) {
                showSystemStatusBarAndNavigationBar(null);
            }
            PendingWizardConstraintManager.INSTANCE.setLauncherPending(false);

            // Uses this class's static flags rather than PendingWizardConstraintManager; the
            // stored OOBE and MR flags survive while an After Wizard is active or pending, so
            // getAfterWizardInMRState and getAfterWizardInOOBEState can still read them.
            if (!isAfterWizardActiveOrPending()) {
                clearAfterWizardInMRState();
                clearAfterWizardInOOBEState();
            }
        }
    }

    public void enableAfterWizard() {
        Logger.d(TAG + "enableAfterWizard()");
        String pkg = context.getPackageName();
        try {
            packageManagerUtils.setComponentState(pkg, afterWizardFlow.getAfterWizardActivityPath(),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            // Pending is marked only when the component change returns normally.
            PendingWizardConstraintManager.INSTANCE.setAfterWizardPending(true);
        } catch (Exception e) {
            Logger.d(TAG + "enableAfterWizard: Trying to enable After wizard");
        }
    }

    public void enableIgniteLauncher(boolean isInOOBEState, boolean isInMRState) {
        // The flags are stored before, and regardless of, the component change; launcher pending
        // is set only if that change succeeds.
        setAfterWizardInOOBEState(isInOOBEState);
        setAfterWizardInMRState(isInMRState);

        Logger.d(TAG + "enableIgniteLauncher()");
        String pkg = context.getPackageName();
        try {
            packageManagerUtils.setComponentState(pkg, afterWizardFlow.getLauncherPath(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            PendingWizardConstraintManager.INSTANCE.setLauncherPending(true);
        } catch (Exception e) {
            Logger.d(TAG + "enableIgniteLauncher: Trying to enable IgniteLauncherLoadingActivity");
        }
    }

    /**
     * Enables the Ignite launcher only when it is not the MR flow and the launcher activity
     * is present in the firmware apk; otherwise disables it to avoid a disambiguation dialog
     */
    public final void handleDisambiguation(boolean isInMRState, boolean isIgniteLauncherActivityPresentInBaseAPK,
                                           boolean isInOOBEState, boolean shouldShowMRWizard) {
        if (!isInMRState && isIgniteLauncherActivityPresentInBaseAPK) {
            enableIgniteLauncher(isInOOBEState, shouldShowMRWizard);
        } else {
            // The event sent here is the same one determineIsSpecialFlow sends when no wizard is
            // shown.
            Logger.d(TAG + "Disabling Ignite Launcher due to Disambiguation Dialog Possibility");
            disableIgniteLauncher();
            IgniteConnector.getInstance(context).sendEvent(600134);
        }
    }

    /**
     * Hides the system UI again whenever its visibility changes
     */
    public final void onSystemUiVisibilityChange(AppCompatActivity activity, int visibility) {
        // The visibility value is ignored; every change leads to the bars being hidden again.
        hideSystemUI(activity);
    }

    public boolean getAfterWizardInMRState() {
        // Returns false when the key has never been stored or has been cleared.
        boolean isInMRState = getStorage().getBoolean(KEY_IS_AFTER_WIZARD_IN_MR_STATE, false);
        Logger.d(TAG + "getAfterWizardInMRState: " + isInMRState);
        return isInMRState;
    }

    public boolean getAfterWizardInOOBEState() {
        boolean isInOOBEState = getStorage().getBoolean(KEY_IS_AFTER_WIZARD_IN_OOBE_STATE, false);
        Logger.d(TAG + "getAfterWizardInOOBEState: " + isInOOBEState);
        return isInOOBEState;
    }

    public boolean getDeviceProvisioning() {
        // Uses a store built from the context alone, not getStorage().
        IgniteStorage storage = new IgniteSecureStorage(context);
        if (storage.getBoolean(KEY_IS_FAKE_NOT_PROVISIONED, false)) {
            Logger.d(TAG + "getDeviceProvisioning faking unprovisioned device...");
            // The flag is reset before returning, so the override affects a single call and later
            // calls fall through to Utils.isDeviceProvisioned.
            storage.set(KEY_IS_FAKE_NOT_PROVISIONED, Boolean.FALSE);
            return false;
        } else {
            return Utils.isDeviceProvisioned(context);
        }
    }

    public boolean getPhoneStatePermissionCheck() {
        return AndroidPermissionCheck.Companion.canReadPhoneState(context);
    }

    public boolean getSeenBefore() {
        boolean seen = new IgniteSecureStorage(context).getBoolean(IS_LOADING_SCREEN_WAS_DISPLAYED, false);
        Logger.d(TAG + "isLoadingScreenWasDisplayed: " + seen);
        // Both conditions are required: a stored flag with a release string that no longer matches
        // gives false.
        return seen && isLoadingScreenSeenForCurrentVersion();
    }

    public int getUserFinished() {
        // Returns USER_FINISH_DEFAULT (-1) when no value is stored, for example after
        // clearUserFinished.
        int flag = getStorage().getInt(
                KEY_APP_LIST_AFTER_WIZARD_USER_FINISHED, USER_FINISH_DEFAULT
        );
        Logger.d(TAG + "getUserFinished: " + flag);
        return flag;
    }

    public final boolean shouldShowMRWizard(boolean isInMRState, boolean isMRLoadingScreenAlreadySeen) {

        String mrWizardCheck = TAG + "determineIsSpecialFlow() Checking if MR Wizard should be shown? ";

        String mrWizardFlowFalse = mrWizardCheck + "FALSE, reason: %s";

        if (!isInMRState) {
            Logger.d(String.format(mrWizardFlowFalse, "is not MR Flow"));
            return false;
        }

        if (isMRLoadingScreenAlreadySeen) {
            Logger.d(String.format(mrWizardFlowFalse, "loading screen seen for current version"));
            return false;
        }

        Logger.d(mrWizardCheck + "TRUE");
        return true;
    }


    /**
     * A nonzero paramInt hides the bars and zero shows them; the activity may be null, in which
     * case only the status bar flags and the stored preference change.
     */
    public void hideSystemStatusBarAndNavigationBar(int paramInt, Activity activity) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            WindowInsetsControllerCompat windowInsetsControllerCompat = null;
            if (activity != null) {
                Window window = activity.getWindow();
                windowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.getDecorView());
            }
            // Applied before any window or preference change: if the reflective call throws, the
            // window and stored preference are left as they were and the exception goes to the
            // caller.
            applyStatusBarDisableFlags(paramInt);
            if (paramInt != STATUS_BAR_DISABLE_NONE) {
                if (windowInsetsControllerCompat != null) {
                    windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars());
                    windowInsetsControllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
                // Recorded so that isStatusBarNavBarhidden reports true until a call with
                // STATUS_BAR_DISABLE_NONE clears it.
                setStatusBarNavBarHiddenToPreferences();
            } else {
                if (windowInsetsControllerCompat != null) {
                    windowInsetsControllerCompat.show(WindowInsetsCompat.Type.systemBars());
                }
                clearStatusBarNavBarPreferences();
            }
            Logger.i(TAG + "hideSystemStatusBarAndNavigationBar A15+ Disable NavBar Complete ");
        } catch (Exception exception) {
            Logger.d(TAG + "hideSystemStatusBarAndNavigationBar A15+ Exception " + exception.getMessage());
            // Rethrown after logging; showSystemStatusBarAndNavigationBar is the caller that
            // swallows it.
            throw exception;
        }
    }

    /**
     * Hides the status and navigation bars of the activity and keeps them hidden
     * when the system UI visibility changes
     */
    public void hideSystemUI(final AppCompatActivity activity) {
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Short-edges cutout mode is set on the attributes object only from API 28 onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Registered before hiding, so if the user reveals the bars,
            // onSystemUiVisibilityChange hides them again.
            decorView.setOnSystemUiVisibilityChangeListener(paramInt -> onSystemUiVisibilityChange(activity, paramInt));
            // API 30 and above use the platform insets controller; older releases fall back to the
            // legacy immersive flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                WindowInsetsController windowInsetsController = window.getInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, leaving the window as it was.
            Logger.d(TAG + "hideSystemUI(): " + ex.getMessage());
        }
    }

    public final void applyStatusBarDisableFlags(int paramInt) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Logger.i(TAG + "updateStatusBar Calling Disable NavBar with paramInt " + paramInt);
            // Looks up a public disable(int) method on whatever object the "statusbar" service
            // returns and invokes it. If the service is null on both lookups, getClass throws, and
            // the exception is logged and rethrown.
            Object service = context.getApplicationContext().getSystemService("statusbar");
            if (service == null) {
                service = context.getApplicationContext().getSystemService("statusbar");
            }
            Class<?> statusBarManager = service.getClass();
            Method disable = statusBarManager.getMethod("disable", int.class);
            disable.invoke(service, paramInt);
        } catch (Exception exception) {
            Logger.d(TAG + "updateStatusBar Exception " + exception.getMessage());
            throw exception;
        }
    }

    public void initAfterWizardRunState(String pkg, String process) {
        afterWizardSuppressionHelper.initAfterWizardSuppressionRunState(pkg, process);
    }

    public boolean isIgniteHibernated() {
        // Defaults to -1 when the controller or its config is missing, so the device then never
        // counts as hibernated.
        long hibernateWakeupTime = -1;
        if (Ignite.getDefaultController() != null && Ignite.getDefaultController().getUserConfig() != null) {
            hibernateWakeupTime = Ignite.getDefaultController().getUserConfig().getDeviceHibernateWakeupTime();
        }
        long currentTime = System.currentTimeMillis();
        // Example: a wakeup time of 10000 with a current time of 9000 gives true; at 10000 or
        // later it gives false.
        return currentTime < hibernateWakeupTime;
    }

    public boolean isIgniteReady() {
        return new SetupStatusHelper(context).currentStatusIsReady();
    }

    public boolean isLoadingScreenSeenForCurrentVersion() {
        // When nothing has been saved, the value reads as "-1" and is compared against the current
        // release string.
        String savedReleaseValue = new IgniteSecureStorage(context).getString(LOADING_SCREEN_WAS_DISPLAYED_ANDROID_VERSION, "-1");
        Logger.d(TAG + "loadingScreenWasDisplayedAndroidVersion: " + savedReleaseValue);
        Logger.d(TAG + "loadingScreenWasDisplayedAndroidVersion.equals(Build.VERSION.RELEASE): " + savedReleaseValue.equals(Build.VERSION.RELEASE));
        return savedReleaseValue.equals(Build.VERSION.RELEASE);
    }

    public boolean isStatusBarNavBarhidden() {
        return getStorage().getBoolean(AfterWizardHelper.KEY_STATUS_BAR_NAV_BAR_HIDDEN);
    }

    public boolean setAfterWizardInMRState(boolean isInMRState) {
        Logger.d(TAG + "setAfterWizardInMRState: " + isInMRState);
        // Returns the storage write result to the caller; enableIgniteLauncher ignores it.
        return getStorage().set(KEY_IS_AFTER_WIZARD_IN_MR_STATE, isInMRState);
    }

    public boolean setAfterWizardInOOBEState(boolean isInOOBEState) {
        Logger.d(TAG + "setAfterWizardInOOBEState: " + isInOOBEState);
        return getStorage().set(KEY_IS_AFTER_WIZARD_IN_OOBE_STATE, isInOOBEState);
    }

    public void setNavigationBarColor(AppCompatActivity activity, @ColorRes int color) {
        Window window = activity.getWindow();
        // The color resource is resolved against the activity so that its theme applies.
        window.setNavigationBarColor(ContextCompat.getColor(activity, color));
    }

    public void setSeenBefore() {
        // Both keys are written together; getSeenBefore requires the flag and the release string
        // to agree.
        IgniteStorage storage = new IgniteSecureStorage(context);
        Logger.d(TAG + "setSeenBefore, saving user seen loading screen ");
        storage.set(IS_LOADING_SCREEN_WAS_DISPLAYED, Boolean.TRUE);
        storage.set(LOADING_SCREEN_WAS_DISPLAYED_ANDROID_VERSION, Build.VERSION.RELEASE);
    }

    public void setSpecialFlowShownToUser() {
        // The write result is only logged.
        boolean isSharedPrefSuccess = getStorage().set(KEY_SPECIAL_FLOW_SHOWN_TO_THE_USER, Boolean.TRUE);
        Logger.d(TAG + "SpecialFlowShownToUser Written to SP successful?? " + isSharedPrefSuccess);
    }

    public void setStatusBarNavBarHiddenToPreferences() {
        Logger.d(TAG + "setStatusBarNavBarHiddenToPreferences: true");
        getStorage().set(KEY_STATUS_BAR_NAV_BAR_HIDDEN, Boolean.TRUE);
    }

    /**
     * Writes the user finished flag
     *
     * @return True if setting the flag was successful
     */
    public boolean setUserFinished() {
        Logger.d(TAG + "setUserFinished: Setting User finished");
        // Stores USER_FINISH_INTERACTION (1), which makes shouldDisableComponent return true.
        return getStorage().set(
                KEY_APP_LIST_AFTER_WIZARD_USER_FINISHED, USER_FINISH_INTERACTION
        );
    }

    public boolean shouldDisableComponent() {
        // Example: after setUserFinished, 1 != -1 gives true; after clearUserFinished the default
        // -1 gives false.
        int userFinished = getUserFinished();
        return userFinished != USER_FINISH_DEFAULT;
    }

    public boolean showOOBEWizard(boolean isInOOBEState,
                                  boolean isAppListAlreadyShown,
                                  boolean isLauncherLoadingScreenAlreadyShown,
                                  boolean isKnoxPresentInDevice) {
        // Gates are checked in order; the wizard is shown only in OOBE state with no app list
        // session, no seen loading screen and no Knox.
        String oobeWizardCheck = TAG + "determineIsSpecialFlow() Checking if OOBE Wizard should be shown? ";

        String oobeWizardFlowFalse = oobeWizardCheck + "FALSE, reason: %s";

        if (!isInOOBEState) {
            Logger.d(String.format(oobeWizardFlowFalse, "is not OOBE flow"));
            return false;
        }

        if (isAppListAlreadyShown) {
            Logger.d(String.format(oobeWizardFlowFalse, "app list already shown"));
            return false;
        }

        if (isLauncherLoadingScreenAlreadyShown) {
            Logger.d(String.format(oobeWizardFlowFalse, "launcher loading screen already shown"));
            return false;
        }

        if (isKnoxPresentInDevice) {
            Logger.d(String.format(oobeWizardFlowFalse, "knox is present on the device"));
            return false;
        }

        Logger.d(oobeWizardCheck + "TRUE");
        return true;
    }

    public void showSystemStatusBarAndNavigationBar(Activity paramActivity) {
        try {
            Logger.i(TAG + "showSystemStatusBarAndNavigationBar 15+");
            // Passing STATUS_BAR_DISABLE_NONE clears the disable bits, shows the bars when an
            // activity is given and removes the hidden preference. Exceptions are swallowed so
            // that callers such as disableIgniteLauncher continue.
            hideSystemStatusBarAndNavigationBar(STATUS_BAR_DISABLE_NONE, paramActivity);
        } catch (Exception exception) {
            Logger.d(TAG + "showSystemStatusBarAndNavigationBar 15+ Exception " + exception.getMessage());
        }
    }

    public void suppressAppListDueToReason(String prefix, String igniteProcessName, Activity activity, Source source) {
        // Delegates to AfterWizardSuppressionHelper, which was created in the constructor with the
        // same context.
        afterWizardSuppressionHelper.suppressAppListDueToReason(prefix, igniteProcessName, activity, source);
    }
}
