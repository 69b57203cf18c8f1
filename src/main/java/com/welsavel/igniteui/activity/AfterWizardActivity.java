package com.welsavel.igniteui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.MainActivity;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.util.AfterWizardHelper;
import com.welsavel.igniteui.view.AfterWizardView;

import java.util.UUID;

/**
 * The home screen of the device between the end of the setup wizard and the end of the app's
 * wizard: enabled by the launcher loading screen, it opens the app list (MainActivity) in the
 * setup flow with the loading screen's session, and keeps bringing it back (Home leads here) until
 * the user has finished it. Then it closes itself, disables itself and goes to the real home.
 */
public class AfterWizardActivity extends AppCompatActivity {

    public static final String TAG = "[" + AfterWizardActivity.class.getSimpleName() + "] ";
    public static final String EXTRA_SESSION_ID = MainActivity.EXTRA_AFTER_WIZARD_SESSION_ID;

    private AfterWizardHelper afterWizardHelper;
    private AfterWizardView afterWizardView;
    private String sessionId;
    private boolean bringToFront = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        afterWizardHelper = new AfterWizardHelper(getApplicationContext());
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        Logger.d(TAG + "onCreate() session " + sessionId);

        if (afterWizardHelper.shouldDisableComponent()) {
            Logger.d(TAG + "user already finished the wizard, closing");
            closeAndGoHome();
            return;
        }

        AfterWizardHelper.setAfterWizardActive(true);
        setContentView(R.layout.ignite_launcher_loading_activity);
        afterWizardView = new AfterWizardView(this, afterWizardHelper);
        afterWizardHelper.hideSystemUI(this);
        openWizard();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed during the wizard: the wizard comes back.
        if (!afterWizardHelper.shouldDisableComponent()) {
            openWizard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (afterWizardHelper.shouldDisableComponent()) {
            Logger.d(TAG + "onResume() wizard finished, closing");
            closeAndGoHome();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (afterWizardView != null && bringToFront) {
            afterWizardView.shouldStopRecentsClick();
        }
        bringToFront = true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (afterWizardView != null) {
            afterWizardView.saveUserLeaveVariables();
        }
    }

    /**
     * The setup flow is left through the wizard's own buttons only.
     */
    @Override
    public void onBackPressed() {
        Logger.d(TAG + "onBackPressed() ignored");
    }

    private void openWizard() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Our own navigation: the pause it causes is not the user leaving.
        bringToFront = false;
        startActivity(intent);
    }

    private void closeAndGoHome() {
        AfterWizardHelper.setAfterWizardActive(false);
        afterWizardHelper.closeAfterWizardAndCallSystemHome();
        finish();
    }
}
