package com.welsavel.ignite.task;

import android.content.Context;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.ApplicationsApiInterface;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.stateworker.AppListStateWorker;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.data.getApps.GetAppsAdditionalParams;
import com.welsavel.ignite.dynamic.DynamicUtils;
import com.welsavel.ignite.helper.LegacyGetAppsDebugEventReporterImpl;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.model.DynamicResponse;

/**
 * Asks the backend for the app list (GetApps) with the task's attributes, stores the answer
 * like the legacy app-list state worker does, and, for the ODFE / opt-in FOTA "dynamic" flows,
 * saves the answer and sends its event. A failed request fails the task, which is then retried as
 * its retry logic allows.
 */
public class LegacyGetAppsTaskWorker extends TaskWorker {

    private static final String TAG = "[" + LegacyGetAppsTaskWorker.class.getSimpleName() + "] ";

    @Override
    protected boolean onStartTask(TaskManager taskManager, TaskInfo taskInfo) {
        Context context = taskManager.getContext();
        Attributes attributes = taskInfo.getAttributes();
        String deviceState = attributes.getString("DeviceState", null);
        IgniteController controller = Ignite.getDefaultController();
        try {
            ApplicationsApiInterface applicationsApi =
                    AppDataManager.getNormalAppDataHandler(context).getApplicationsApiInterface();
            AppListStateWorker stateWorker = new AppListStateWorker(context, null,
                    IgniteCommons.getInstance(), controller.getDbHelper(), deviceState, applicationsApi);
            Logger.d(TAG + "GetApps for DeviceState " + deviceState + ", triggerSource " + attributes.getTriggerSource());
            // the state worker's debug events, for the task's own request
            boolean debug = controller.getIgniteConfig() != null && controller.getIgniteConfig().legacyGetAppsDebugEnabled();
            LegacyGetAppsDebugEventReporterImpl debugReporter = new LegacyGetAppsDebugEventReporterImpl();
            if (debug) {
                debugReporter.reportGetAppsRequestSent(attributes);
            }
            ServerResponse response = applicationsApi.getApps(attributes);
            if (response == null) {
                throw new IllegalStateException("GetApps gave no answer");
            }
            if (debug) {
                Attributes processed = attributes.copy();
                stateWorker.appendRequestParameters(processed);
                debugReporter.reportGetAppsProcessed(context, response, processed);
            }
            if (response.Applications == null || response.Applications.length == 0) {
                DynamicResponse.applicationListIsEmptySendEmptyEvent(context, attributes, controller.getEventManager());
            }
            stateWorker.processResponse(response, deviceState);
            if (response.Applications != null && response.Applications.length > 0) {
                DynamicResponse.checkToSendDynamicResponseEvent(context, attributes, controller.getEventManager(), response);
            }
            jobDone();
        } catch (Exception e) {
            Logger.e(TAG + "GetApps failed", e);
            jobDone(true);
        }
        return false;
    }

    @Override
    public boolean onStopTask(TaskManager taskManager, TaskInfo taskInfo) {
        return false;
    }

    /**
     * @return the extra GetApps parameters for the dynamic flow of these attributes (opt-in FOTA
     * when the device state is "fota_inlife_wizard", else ODFE)
     */
    public GetAppsAdditionalParams getGetAppsAdditionalParams(Attributes attributes) {
        if ("fota_inlife_wizard".equals(attributes.getString("DeviceState", null)) || attributes.getOptInFota()) {
            return DynamicUtils.getAppsAdditionalParamsForOptInFota(attributes);
        }
        return DynamicUtils.getAppsAdditionalParamsForOdfe(attributes);
    }
}
