package com.welsavel.igniteui.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.util.AfterWizardHelper;

/**
 * The part of the setup-flow screens (launcher loading screen, after-wizard screen) that keeps the
 * user in the wizard: when the user leaves through Home or Recents before finishing it, the
 * screen's task is brought back to the front.
 */
public class AfterWizardView {

    private static final String TAG = "[" + AfterWizardView.class.getSimpleName() + "] ";

    private final Activity activity;
    private final AfterWizardHelper afterWizardHelper;

    private boolean userLeaving;
    private long userLeaveTime;

    public AfterWizardView(Activity activity, AfterWizardHelper afterWizardHelper) {
        this.activity = activity;
        this.afterWizardHelper = afterWizardHelper;
    }

    /**
     * The screen is pausing. When the user asked to leave (Home or Recents, see
     * {@link #saveUserLeaveVariables()}) and has not finished the wizard yet, the task comes back
     * to the front; a pause the user did not ask for (a dialog, a call) is left alone.
     */
    public void shouldStopRecentsClick() {
        boolean leaving = userLeaving;
        userLeaving = false;
        if (!leaving) {
            return;
        }
        if (afterWizardHelper != null
                && afterWizardHelper.getUserFinished() != AfterWizardHelper.USER_FINISH_DEFAULT) {
            Logger.d(TAG + "shouldStopRecentsClick: wizard finished, letting the user go");
            return;
        }
        Logger.d(TAG + "shouldStopRecentsClick: user left " + (SystemClock.uptimeMillis() - userLeaveTime)
                + " ms ago, bringing the wizard back");
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.moveTaskToFront(activity.getTaskId(), 0);
            }
        } catch (SecurityException e) {
            Logger.d(TAG + "shouldStopRecentsClick: not allowed to reorder tasks", e);
        }
    }

    /**
     * The user is leaving the screen by their own action (the system calls onUserLeaveHint for
     * Home and Recents).
     */
    public void saveUserLeaveVariables() {
        userLeaving = true;
        userLeaveTime = SystemClock.uptimeMillis();
        Logger.d(TAG + "saveUserLeaveVariables: user is leaving " + activity.getClass().getSimpleName());
    }

    /**
     * A new wizard run starts: the user has not finished it.
     */
    public void clearUserFinished() {
        afterWizardHelper.clearUserFinished();
    }
}
