package com.welsavel.igniteui.appdetails.logic;

import android.content.Context;

import com.welsavel.igniteui.model.AppProductionExtension;

/**
 * What the app-details screen tells the flow that opened it (the deep link, the app list): the
 * user's clicks and errors. The screen reads the current one from UIController.
 */
public interface AppDetailsInterface {

    int BUTTON_SHOW_MORE = 1;
    int BUTTON_SHOW_LESS = 2;
    int BUTTON_SCREENSHOT = 3;
    int BUTTON_POWERED_BY = 4;
    int BUTTON_TERMS_OF_USE = 5;
    int BUTTON_DEVELOPER_SITE = 6;
    int BUTTON_PRIVACY_POLICY = 7;
    int BUTTON_PLAY_STORE = 8;
    int BUTTON_CANCEL = 9;

    void onClosedViaButton(Context context, String ldGuid, AppProductionExtension app);

    /**
     * @param buttonCode one of the BUTTON_ codes above
     */
    void onOtherButtonClicked(Context context, String ldGuid, AppProductionExtension app, int buttonCode);

    void onInstallButtonClicked(Context context, String ldGuid, String sessionId, AppProductionExtension app);

    void onOpenButtonClicked(Context context, String ldGuid, AppProductionExtension app);

    void onCheckUncheckButtonClicked(Context context, String ldGuid, String sessionId, AppProductionExtension app);

    void onError(Context context, String ldGuid, AppProductionExtension app, Exception exception);
}
