/*
 * Handles the install button on an app card. A null app is logged and ignored. Any other app is
 * first stored in the UI controller under its package name and then handed to the controller's
 * install.
 */
package com.welsavel.igniteui.controller.gate;

import android.content.Context;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.controller.UIController;
import com.welsavel.igniteui.controller.UiConfig;
import com.welsavel.igniteui.model.App;

/**
 * The install button of an app card: the app is kept for its details screen and its download
 * starts.
 */
public class AppCardInstallButtonUIGate {

    private static final String TAG = "[" + AppCardInstallButtonUIGate.class.getSimpleName() + "] ";

    private final UIController uiController;

    public AppCardInstallButtonUIGate(UIController uiController) {
        this.uiController = uiController;
    }

    /**
     * The config is not read; each call builds a gate around the given controller.
     */
    public static AppCardInstallButtonUIGate createGate(UIController uiController, UiConfig uiConfig) {
        return new AppCardInstallButtonUIGate(uiController);
    }

    public void onButtonClicked(Context context, App app) {
        if (app == null) {
            Logger.d(TAG + "onButtonClicked: no app");
            return;
        }
        Logger.d(TAG + "onButtonClicked: " + app.getPackageName());
        // Stored before install, so the controller already holds the app, keyed by package name,
        // when its download starts.
        uiController.putApp(app.getPackageName(), app);
        uiController.install(app);
    }
}
