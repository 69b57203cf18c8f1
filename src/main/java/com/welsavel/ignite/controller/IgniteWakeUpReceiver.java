package com.welsavel.ignite.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;

/**
 * Receives the alarm set by {@link IgniteController#scheduleNextAndSuicide(long, int)}: starting
 * the process for it brings Ignite back after hibernation.
 */
public class IgniteWakeUpReceiver extends BroadcastReceiver {

    public static final String ACTION_WAKE_UP = "com.welsavel.ignite.action.WAKE_UP";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_WAKE_UP.equals(intent.getAction())) {
            return;
        }
        Logger.d("[IgniteWakeUpReceiver] waking up after hibernation");
        Ignite.init(context);
    }
}
