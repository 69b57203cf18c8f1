/*
 * On Android 13 and later, requests POST_NOTIFICATIONS; once the system reports the result, it
 * finishes and tells the helper's waiting listeners. On older versions there is nothing to ask, so
 * it does that at once.
 */
package com.welsavel.ignite.notification;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks the user for the notification permission, tells the waiting listeners the user answered,
 * and closes.
 */
public class NotificationPromptActivity extends Activity {

    private static final int REQUEST_POST_NOTIFICATIONS = 4711;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on first creation, so a recreated activity does not request again while the
        // result is still pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && savedInstanceState == null) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            finishAndTell();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_POST_NOTIFICATIONS) {
            finishAndTell();
        }
    }

    private void finishAndTell() {
        // Finishes before telling the listeners, so their work starts with this screen already
        // closing.
        finish();
        IgniteNotificationManagerHelper.Companion.getInstance().onUserInteractedWithNotificationPrompt();
    }
}
