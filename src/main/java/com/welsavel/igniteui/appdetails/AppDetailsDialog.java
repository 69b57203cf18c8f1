package com.welsavel.igniteui.appdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity;
import com.welsavel.igniteui.controller.UIController;
import com.welsavel.igniteui.delivers.DeliversAppDetailsImpl;
import com.welsavel.igniteui.delivers.model.DeliversDeepLink;
import com.welsavel.igniteui.model.AppProductionExtension;

/**
 * Opens the native app details of a deep link's offer: the deep link's handling of the screen's
 * clicks becomes the current {@link com.welsavel.igniteui.appdetails.logic.AppDetailsInterface}
 * and the app-details screen starts.
 */
public final class AppDetailsDialog {

    private static final String TAG = "[AppDetailsDialog] ";

    private AppDetailsDialog() {
    }

    /**
     * @param processId      the process id the screen's reports carry
     * @param startInNewTask whether the screen starts a task of its own (the caller finishes right
     *                       after); a context that is not an activity always needs one
     */
    public static void display(Context context, String processId, DeliversDeepLink deepLink, String sessionId,
                               AppProductionExtension app, DeliversAppDetailsImpl deliversAppDetails,
                               boolean startInNewTask) {
        Logger.d(TAG + "display: " + app.getPackageName() + ", processId " + processId);
        if (deepLink != null) {
            // The offer keeps the notification the deep link came from, for the install's reports.
            if (TextUtils.isEmpty(app.getNotificationId())) {
                app.setNotificationId(deepLink.notificationId);
            }
            if (TextUtils.isEmpty(app.getNotificationType())) {
                app.setNotificationType(deepLink.notificationType);
            }
        }
        UIController uiController = UIController.getInstance();
        if (uiController != null) {
            uiController.setAppDetailsInterface(deliversAppDetails);
        }

        Intent intent = AppDetailsActivity.createIntent(context, app, processId, sessionId, false);
        if (startInNewTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        deliversAppDetails.onDisplayed(app);
    }
}
