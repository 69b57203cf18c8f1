package com.welsavel.igniteui.integration;

import android.content.Context;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteConstraintBehaviorManagerImpl;
import com.welsavel.ignite.logger.Logger;

/**
 * Whether the app is set up far enough on this device to run its out-of-box flow: the engine has
 * been started in this process and none of the integration's constraint behaviors holds it back.
 */
public class SetupStatusHelper {

    private static final String TAG = "[SetupStatusHelper] ";

    private final Context context;

    public SetupStatusHelper(Context context) {
        this.context = context;
    }

    public boolean currentStatusIsReady() {
        if (!Ignite.isInitialized()) {
            Logger.d(TAG + "engine not started");
            return false;
        }
        // Only the integration's behaviors count here: the carrier-specific blocking is released
        // by the out-of-box flow itself, which this check gates.
        boolean constrained = new IgniteConstraintBehaviorManagerImpl().shouldConstrain();
        Logger.d(TAG + "constrained: " + constrained);
        return !constrained;
    }
}
