/*
 * Hosts the opt-out confirm dialog on an otherwise empty activity. Its texts come from the locale
 * held in the main repo, or from a new LocaleConfigResources when there is no application instance
 * or no locale value. Only the positive button sends the engine event; the negative button and a
 * cancel both go straight to close(), which dismisses the notification of the intent's task id and
 * finishes.
 */
package com.welsavel.igniteui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.notification.IgniteNotificationManager;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.util.LocaleConfigResources;

/**
 * Opened by the opt-out action of the first-boot notification: asks the user to confirm that no
 * more app recommendations are wanted. Confirming tells the engine (event 600131, which opts the
 * user out for good and dismisses the recommendation tasks); either answer dismisses the
 * notification and closes the screen.
 */
public class OptOutDialogHolderActivity extends AppCompatActivity {

    public static final String TAG = "[" + OptOutDialogHolderActivity.class.getSimpleName() + "] ";
    public static final String EXTRA_TASK_ID = "key_intent_notifications_task_id";
    public static final String EXTRA_SESSION_ID = "sessionId";
    public static final String EXTRA_PROCESS_ID = "keyProcessId";
    public static final int EVENT_USER_OPTED_OUT = 600131;

    private int taskId;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 stands for a missing extra, and close() then leaves every notification alone.
        taskId = getIntent().getIntExtra(EXTRA_TASK_ID, -1);
        Logger.d(TAG + "onCreate() task " + taskId + ", session " + getIntent().getStringExtra(EXTRA_SESSION_ID)
                + ", process " + getIntent().getStringExtra(EXTRA_PROCESS_ID));

        // The null check below covers both an absent application instance and a locale that the
        // repo has not published yet.
        LocaleConfigResources locale = AndroidApplicationInstance.getInstance() != null
                ? AndroidApplicationInstance.getMainRepo().getLocale().getValue() : null;
        if (locale == null) {
            locale = new LocaleConfigResources(this, null);
        }
        dialog = new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle(locale.getResOptOutDialogTitle())
                .setMessage(locale.getResOptOutDialogBody())
                .setPositiveButton(locale.getResOptOutDialogConfirmButton(), (d, which) -> onConfirmed())
                .setNegativeButton(locale.getResOptOutDialogCancelButton(), (d, which) -> close())
                .setOnCancelListener(d -> close())
                .create();
        dialog.show();
    }

    private void onConfirmed() {
        Logger.d(TAG + "user opted out");
        IgniteConnector.getInstance(this).sendEvent(EVENT_USER_OPTED_OUT);
        close();
    }

    private void close() {
        if (taskId != -1) {
            IgniteNotificationManager.getInstance(this).dismissByApplicationId(taskId);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps it from leaking its window when the activity is
        // destroyed while the dialog is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
