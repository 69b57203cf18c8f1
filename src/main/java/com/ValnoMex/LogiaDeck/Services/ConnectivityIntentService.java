package com.ValnoMex.LogiaDeck.Services;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.jobs.reachability.ReachabilityManager;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl;

/**
 * Handles connectivity changes: aborts network activity when disconnected,
 * restarts reminder and reporter services when connected.
 */
public class ConnectivityIntentService extends JobIntentService {

    /**
     * a public flag to check whether unit test is running.
     */
    public static boolean isUnitTestMode = false;

    /**
     * Re-arms the reminder service only when connected and the stored parameter is exactly "true".
     * Any other value leaves it alone.
     */
    public final void startReminderIfRequired() {
        // check whether app reminder service needs to be restarted
        if (ReachabilityManager.getInstance(getApplicationContext()).isConnected()) {
            //we are connected, check if we need to rerun app reminder service
            String reArmReminderServiceStr = Ignite.getDefaultController().getDbHelper().getDBAdditionalInfoParam("APP_REMINDER_SVC_REQUERY_SERVER");
            if ("true".equals(reArmReminderServiceStr)) {
                //rerun app reminder service
                IgniteCommons.getInstance().startAppReminderService();
            }
        }
    }

    /**
     * Connectivity is queried again here, so the result can differ from the value logged in
     * onHandleWork.
     */
    public final void handleDisconnected(){
        if(!ReachabilityManager.getInstance(getApplicationContext()).isConnected()){
            //we lost connectivity, abort any activity we have in place
            ApplicationManagerImpl.Companion.cancelAllDownloads(); // cancel all download
            // Both the APN-preferred and the normal helper are asked to close, so no open
            // connection is left on either path.
            AppDataManager.Companion.getInstance().preferApnNetworkHelper().requestCloseUrlConnections();
            AppDataManager.Companion.getInstance().getNormalNetworkHelper().requestCloseUrlConnections();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        // The static flag short-circuits every broadcast while it is set, including connectivity
        // and reminder handling.
        if (isUnitTestMode) {
            return;
        }

        Logger.d("[ConnectivityIntentService$onHandleEvent]");
        boolean isConnected = ReachabilityManager.getInstance(getApplicationContext()).isConnected();
        if (isConnected) {
            Logger.d("ConnectivityReceiver: onReceive() Data connected....");
        } else {
            Logger.d("ConnectivityReceiver: onReceive() Data disconnected....");
        }
        // Aborting runs before restarting, so downloads and connections from a lost network are
        // dropped before new work begins.
        handleDisconnected();
        startReminderIfRequired();
        if (isConnected) {
            // The reporter starts only on the connected path, and only after the reminder check.
            IgniteCommons.getInstance().startReporterService(0);
        }

    }
}
