/*
 * Refreshes the SSL pin set once the network helper says the pins will expire soon, and otherwise
 * does nothing. A refresh reports global event 670 and fetches certificate keys through the
 * configs API. On success it stores them as the new pins and reports 671. A failed request, an
 * empty list or a set the helper rejects all fall back to scheduleSU, which posts the prerequisite
 * revival task and reports 672.
 */
package com.welsavel.ignite.task;

import androidx.annotation.VisibleForTesting;
import androidx.collection.ArraySet;

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper;
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.ConfigsApiInterface;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.Networking.NetworkHelper;
import com.ValnoMex.LogiaDeck.Networking.PinListEmptyException;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteEngineController;
import com.welsavel.ignite.logger.Logger;

import java.util.Arrays;
import java.util.Set;

/**
 * Simple TaskWorker that will check if the current SSL pin list is about to expire.
 * In case it's nearing expiration date, we request a fresh pin list, and if the list is valid and non empty,
 * store it. Else, a maintenance SU is scheduled.
 */

public class SSLExpirationMonitorTaskWorker extends TaskWorker {

    private static final String TAG = "[" + SSLExpirationMonitorTaskWorker.class.getSimpleName() + "] ";
    private NetworkHelper networkHelper;
    private IgniteEngineController igniteEngineController;

    /**
     * The network helper and engine controller come from the app-wide singletons here.
     */
    public SSLExpirationMonitorTaskWorker(){
        networkHelper = AppDataManager.Companion.getInstance().getNormalNetworkHelper();
        igniteEngineController = Ignite.getDefaultController().getIgniteEngineController();
    }

    @VisibleForTesting
    public SSLExpirationMonitorTaskWorker(NetworkHelper networkHelper, IgniteEngineController igniteEngineController){
        this.networkHelper = networkHelper;
        this.igniteEngineController = igniteEngineController;
    }


    @Override
    public boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        if(networkHelper.willPinsExpireSoon()){
            Logger.d(TAG + "onStartTask: Requesting Fresh SSL Pin List.");
            // Each global event is tagged with the activation GUID extracted from the legacy UUID.
            igniteEngineController.reportGlobalEvent(670, new LegacyUUIDHelper().extractLDActivationGuidFromUuid(), null);
            ConfigsApiInterface configsApiInterface = AppDataManager.getNormalAppDataHandler(taskManager.getContext())
                    .getConfigsApiInterface();
            // Stays null when getCertKeys throws, so a failed request takes the same path as an
            // empty reply.
            ServerResponse serverResponse = null;
            try {
                serverResponse = configsApiInterface.getCertKeys();
            } catch (AppDataHandlerException ignored) {}
            if(serverResponse == null || serverResponse.Certificates.length == 0){ // Null or empty pin set
                scheduleSU();
            }
            else{ // We have a valid new pin set
                // The set drops repeated entries, so a reply of "a", "a", "b" yields two pins.
                Set<String> pinSet = new ArraySet<>();
                pinSet.addAll(Arrays.asList(serverResponse.Certificates));
                try {
                    // The helper can still refuse the set as empty, and that case is caught below
                    // and handled like a missing reply.
                    networkHelper.setSslPinsHashSet(pinSet);
                    Logger.d(TAG + "onStartTask: Pin List Refreshed!");
                    igniteEngineController.reportGlobalEvent(671, new LegacyUUIDHelper().extractLDActivationGuidFromUuid(), null);
                }
                catch (PinListEmptyException e){ // We still don't have a usable pin list
                    scheduleSU();
                }
            }
        }
        // Nothing to do, tasks remain uninterrupted
        jobDone(true);
        // The jobDone(true) call above reports success whether pins were refreshed, a revival was
        // scheduled or nothing was needed.
        return false;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }

    private void scheduleSU(){
        Logger.d(TAG +
                "scheduleSU: The server is scheduling a Maintenance SU Fallback due to an invalid response.");
        // Posts to the "igniteTasks" queue by name, not to the manager passed to onStartTask.
        TaskManager taskManager = TaskManager.getInstance("igniteTasks");
        // Uses a 28-day deadline, a 3-day retry period and at most 10 retries. Its start delay is
        // nextInt(86,400,000) + 60,000 ms, so from one minute to about a day and a minute.
        TaskInfo taskInfo = TaskInfo.createPreReqSSLRevivalTaskInfo();
        taskInfo.getAttributes().setTriggerSource("sslRevival");
        taskManager.post(taskInfo);

        Logger.d(TAG + "onStartTask: pins will expire soon, schedule maintenance SU");
        igniteEngineController.reportGlobalEvent(672, new LegacyUUIDHelper().extractLDActivationGuidFromUuid(), null);
    }
}
