package com.welsavel.ignitefolder;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignitefolder.model.TrackingInfo;

/**
 * Entry of the smart-folder module. It starts the module once per tracking session and remembers
 * the session that started it.
 */
public class FolderContentHelper {
    public static final String TAG = "[FolderContentHelper] ";
    static final String PREFS = "SmartFolderPrefs";
    static final String KEY_TRACKING_INFO = "keyTrackingInfo";

    private static FolderContentHelper instance;

    private final Context context;
    private final FolderContentHelperImplBase implementation;

    FolderContentHelper(Context context, FolderContentHelperImplBase implementation) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.implementation = implementation;
    }

    /**
     * Creates the helper of the process for the app's implementation (replacing an earlier one).
     */
    public static synchronized FolderContentHelper init(Context context, FolderContentHelperImplBase implementation) {
        instance = new FolderContentHelper(context, implementation);
        return instance;
    }

    public static synchronized FolderContentHelper getInstance() {
        return instance;
    }

    /**
     * Tracking info of the session that last started the module, null before the first start.
     */
    public TrackingInfo getTrackingInfo() {
        return TrackingInfo.fromString(prefs().getString(KEY_TRACKING_INFO, null));
    }

    /**
     * Starts the module for this session; a second call for the same session does nothing.
     */
    public void onExtensionModuleShouldStart(TrackingInfo trackingInfo) {
        TrackingInfo current = getTrackingInfo();
        if (current != null && trackingInfo != null && trackingInfo.sessionId != null
                && trackingInfo.sessionId.equals(current.sessionId)) {
            Logger.d(TAG + "already started for session " + trackingInfo.sessionId);
            return;
        }
        prefs().edit().putString(KEY_TRACKING_INFO, trackingInfo == null ? null : trackingInfo.toString()).apply();
        Logger.d(TAG + "starting the folder module: " + trackingInfo);
        implementation.onFolderModuleStart(context, trackingInfo);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
