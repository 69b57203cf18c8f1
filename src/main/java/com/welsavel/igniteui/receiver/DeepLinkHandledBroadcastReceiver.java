/*
 * Receives the broadcast that a deep link was handled and passes its extras to a caller-supplied
 * Callback. An error path reports only the status, hash code and flag. Otherwise, the JSON extras
 * are parsed with Gson into model objects, and the result is reported with them.
 */
package com.welsavel.igniteui.receiver;

import android.content.Context;
import android.content.Intent;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.delivers.model.AdServerCampaign;
import com.welsavel.igniteui.delivers.model.DeliversDeepLink;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.google.gson.Gson;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class DeepLinkHandledBroadcastReceiver extends Hilt_DeepLinkHandledBroadcastReceiver {

    public static final String TAG = "[" + DeepLinkHandledBroadcastReceiver.class.getSimpleName() + "]";
    public static final String ACTION_DEEPLINK_HANDLED = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver Handled";
    public static final String DEEP_LINK_STATUS_CODE = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver Deeplink Status Code";
    public static final String DEEP_LINK_KEY = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver Deeplink Key";
    public static final String APP_KEY = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver App Key";
    public static final String EXCEPTION_KEY = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver Execption Key";
    public static final String CAMPAIGN_KEY = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver Campaign Key";
    public static final String HASH_CODE_KEY = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver HashCode Key";
    public static final String PROCESS_ID_KEY = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver ProcessId Key";
    public static final String TRUE_STI_ALREADY_RUN_KEY = "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver True Sti Already Run Key";

    /**
     * When null, matching broadcasts are received but ignored.
     */
    public Callback callback;

    public DeepLinkHandledBroadcastReceiver(Callback callback){
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if(intent != null && ACTION_DEEPLINK_HANDLED.equals(intent.getAction())){
            if(callback != null) {
                // -1 and false are the defaults when these extras are absent; both reach the
                // callback on either path.
                int hashCode = intent.getIntExtra(HASH_CODE_KEY, -1);
                boolean trueStiAlreadyRun = intent.getBooleanExtra(TRUE_STI_ALREADY_RUN_KEY, false);
                // An exception extra that is present but reads back as null falls through to the
                // normal path below.
                if(intent.hasExtra(EXCEPTION_KEY)){
                    Exception exception = (Exception) intent.getSerializableExtra(EXCEPTION_KEY);
                    if(exception != null){
                        // On this path a missing status defaults to 1, and all payload arguments
                        // are passed as null.
                        int deepLinkStatus = intent.getIntExtra(DEEP_LINK_STATUS_CODE, 1);
                        Logger.d(TAG+ "onReceive: DeepLinkHandled"+exception.getMessage());
                        callback.deepLinkHandled(deepLinkStatus, hashCode, null, null, null, null, trueStiAlreadyRun);
                        return;
                    }
                }

                AppProductionExtension appProductionExtension = null;
                // Each payload extra is optional; an absent key or null string leaves its argument
                // null. Malformed JSON makes fromJson throw, so the callback is not reached.
                if(intent.hasExtra(APP_KEY)){
                    String json = intent.getStringExtra(APP_KEY);
                    if(json != null){
                        Gson gson = new Gson();
                        appProductionExtension = gson.fromJson(json, AppProductionExtension.class);
                    }
                }

                DeliversDeepLink deliversDeepLink = null;
                if(intent.hasExtra(DEEP_LINK_KEY)){
                    String json = intent.getStringExtra(DEEP_LINK_KEY);
                    if(json != null){
                        Gson gson = new Gson();
                        deliversDeepLink = gson.fromJson(json, DeliversDeepLink.class);
                    }
                }

                String processId = null;
                if(intent.hasExtra(PROCESS_ID_KEY)){
                    processId = intent.getStringExtra(PROCESS_ID_KEY);
                }

                AdServerCampaign adServerCampaign = null;
                if(intent.hasExtra(CAMPAIGN_KEY)){
                    String json = intent.getStringExtra(CAMPAIGN_KEY);
                    if(json != null){
                        Gson gson = new Gson();
                        adServerCampaign = gson.fromJson(json, AdServerCampaign.class);
                    }
                }
                // On the normal path a missing status defaults to 0, unlike the error path's 1.
                int deepLinkStatus = intent.getIntExtra(DEEP_LINK_STATUS_CODE, 0);
                callback.deepLinkHandled(deepLinkStatus, hashCode, processId, deliversDeepLink, appProductionExtension, adServerCampaign, trueStiAlreadyRun);
            }
        }
    }

    /**
     * Receives the status code, the broadcast's hash code, and whichever payload objects could be
     * read, with null for the others.
     */
    public interface Callback {
        void deepLinkHandled(int deepLinkreturnCode, int hashCode, String processId, DeliversDeepLink deepLink, AppProductionExtension appProductionExtension, AdServerCampaign adServerCampaign, boolean trueStiAlreadyRun);
    }

}
