package com.welsavel.igniteui.receiver;

import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The device language changed: the locale texts (notification texts, channel names, the app
 * list's texts) are fetched again from the backend for the new language; when they arrive the
 * connector puts them into the main repo (event 600141).
 */
@AndroidEntryPoint
public class LocaleChangedBroadcastReceiver extends Hilt_LocaleChangedBroadcastReceiver {

    private static final String TAG = "[" + LocaleChangedBroadcastReceiver.class.getSimpleName() + "] ";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent == null || !Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        Logger.d(TAG + "onReceive: locale changed to " + context.getResources().getConfiguration().getLocales().get(0));
        IgniteConnector.getInstance(context).startGetLocaleConfigRequest(null);
    }
}
