package com.welsavel.igniteui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;

/**
 * The device finished booting: the engine's event 609900 (EVENT_DEVICE_BOOT_COMPLETED) lets the
 * connector re-arm the reminder alarms, the MBA notification and the Opt-In FOTA deadline, and
 * look for a firmware update.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    public static final int EVENT_DEVICE_BOOT_COMPLETED = 609900;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        Logger.d("[" + BootCompletedReceiver.class.getSimpleName() + "] onReceive: boot completed");
        IgniteConnector.getInstance(context).sendEvent(EVENT_DEVICE_BOOT_COMPLETED);
    }
}
