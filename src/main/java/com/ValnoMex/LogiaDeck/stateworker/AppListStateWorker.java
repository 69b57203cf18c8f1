/*
 * Fetches the application list for one device state and hands it on. run takes the default
 * attributes, sets DeviceState from this worker's field, calls getApps, and passes the response to
 * processResponse. That method accepts only Result 2 with ResultCode 100. It saves the preinstall
 * settings, publishes the list to the default controller and, when nothing is left to download,
 * reports global event 430 and starts the reporter service. Network errors and rejected responses
 * both leave the worker as a StateWorkerException. When legacy getApps debugging is on, the
 * request and the processed response are also reported, with flow-specific parameters appended to
 * the attributes first.
 */
package com.ValnoMex.LogiaDeck.stateworker;

import android.content.Context;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.ApplicationsApiInterface;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.data.getApps.ByodFirstBootGetAppsAdditionalParams;
import com.welsavel.ignite.data.getApps.ByodInlifeAsrGetAppsAdditionalParams;
import com.welsavel.ignite.data.getApps.ByodInlifeGetAppsAdditionalParams;
import com.welsavel.ignite.data.getApps.MrMinorRevisionSilentDeliveryAdditionalParams;
import com.welsavel.ignite.data.getApps.MrMinorRevisionSilentDeliveryAsrAdditionalParams;
import com.welsavel.ignite.data.getApps.SilentFirstBootAdditionalParams;
import com.welsavel.ignite.data.getApps.SilentFirstBootAsrAdditionalParams;
import com.welsavel.ignite.data.getApps.SilentPushAdditionalParams;
import com.welsavel.ignite.helper.LegacyGetAppsDebugEventReporterImpl;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;

import java.util.Arrays;
import java.util.List;

public class AppListStateWorker extends StateWorker {
    public static final String TAG = AppListStateWorker.class.getSimpleName();

    public IgniteCommons commons;
    public DBHelper dbHelper;
    public ApplicationsApiInterface applicationsApi;
    public String deviceState;

    public AppListStateWorker(Context context, Callback callback, IgniteCommons commons, DBHelper dbHelper) {
        // Delegates with a null device state, so run later puts a null DeviceState into the
        // attributes.
        this(context, callback, commons, dbHelper, null);
    }

    public AppListStateWorker(Context context, Callback callback, IgniteCommons commons, DBHelper dbHelper, String deviceState) {
        // Takes the API from the normal app data handler built on the commons' context; the
        // six-argument constructor lets a caller supply its own API instead.
        this(context, callback, commons, dbHelper, deviceState, AppDataManager.getNormalAppDataHandler(commons.getContext()).getApplicationsApiInterface());
    }

    public AppListStateWorker(Context context, Callback callback, IgniteCommons commons, DBHelper dbHelper, String deviceState, ApplicationsApiInterface applicationsApi) {
        super(context, callback);
        this.dbHelper = dbHelper;
        this.commons = commons;
        this.applicationsApi = applicationsApi;
        this.deviceState = deviceState;
    }


    /**
     * Appends getApps request parameters based on the device state, flow type and recovery.
     */
    public final void appendRequestParameters(Attributes requestBody) {
        Logger.d(TAG + ",before appending getApps request parameters, deviceState: " + requestBody.getDeviceState()
                + ", flowType: " + requestBody.getFlowType() + ", recovery: " + requestBody.isRecovery());

        // Device state is checked before flow type, so "byod" or "MRFlowSilent" choose their
        // parameters whatever the flow type. For example, deviceState "byod", flowType 5, recovery
        // true and no firstBootByod flag gives ByodInlifeAsrGetAppsAdditionalParams, not
        // SilentPushAdditionalParams.
        if (requestBody.getDeviceState() != null && requestBody.getDeviceState().equals("byod")) {
            // The flag defaults to false when absent and is tested before recovery, so a
            // first-boot BYOD request never takes the ASR variant.
            if (requestBody.getBoolean("firstBootByod", false)) {
                Logger.d(TAG + ", Appending additional parameters to getApps request body for First Boot BYOD flow");
                new ByodFirstBootGetAppsAdditionalParams().appendToAttributes(requestBody);
            } else if (requestBody.isRecovery()) {
                Logger.d(TAG + ", Appending additional parameters to getApps request body for BYOD Inlife ASR flow");
                new ByodInlifeAsrGetAppsAdditionalParams().appendToAttributes(requestBody);
            } else {
                Logger.d(TAG + ", Appending additional parameters to getApps request body for BYOD Inlife flow");
                new ByodInlifeGetAppsAdditionalParams().appendToAttributes(requestBody);
            }
        } else if (requestBody.getDeviceState() != null && requestBody.getDeviceState().equals("MRFlowSilent")) {
            if (requestBody.isRecovery()) {
                Logger.d(TAG + ", Appending additional parameters to getApps request body for MR Silent ASR flow");
                new MrMinorRevisionSilentDeliveryAsrAdditionalParams().appendToAttributes(requestBody);
            } else {
                Logger.d(TAG + ", Appending additional parameters to getApps request body for MR Silent flow");
                new MrMinorRevisionSilentDeliveryAdditionalParams().appendToAttributes(requestBody);
            }
        } else if (requestBody.getFlowType() == 5) {
            Logger.d(TAG + ", Appending additional parameters to getApps request body for Silent Push flow");
            new SilentPushAdditionalParams().appendToAttributes(requestBody);
        } else if (requestBody.getFlowType() == 3) {
            Logger.d(TAG + ", Appending additional parameters to getApps request body for First Boot Full UI flow");
            new SilentFirstBootAdditionalParams().appendToAttributes(requestBody);
        } else {
            Logger.d(TAG + ", Appending additional parameters for all other flows including First Boot flow");
            if (requestBody.isRecovery()) {
                new SilentFirstBootAsrAdditionalParams().appendToAttributes(requestBody);
            } else {
                new SilentFirstBootAdditionalParams().appendToAttributes(requestBody);
            }
        }
    }

    @Override
    public Object run() {
        try {
            // The DeviceState put here replaces whatever the default attributes held under that
            // key.
            Attributes attributes = Ignite.getDefaultController().getDefaultAttributes();
            attributes.putString("DeviceState", deviceState);
            IgniteConfig configs = Ignite.getDefaultController().getIgniteConfig();
            LegacyGetAppsDebugEventReporterImpl legacyGetAppsDebugEventReporter = new LegacyGetAppsDebugEventReporterImpl();
            // configs may be null, and the debug reports are skipped in that case.
            if (configs != null && configs.legacyGetAppsDebugEnabled()) {
                legacyGetAppsDebugEventReporter.reportGetAppsRequestSent(attributes);
            }
            ServerResponse result = applicationsApi.getApps(attributes);
            // The flow-specific parameters are appended to the same attributes object that goes to
            // reportGetAppsProcessed, and only when a response arrived.
            if (configs != null && configs.legacyGetAppsDebugEnabled() && result != null) {
                appendRequestParameters(attributes);
                legacyGetAppsDebugEventReporter.reportGetAppsProcessed(getContext(), result, attributes);
            }
            // processResponse throws on any rejected response, so the result is returned only
            // after the list has been saved.
            processResponse(result, deviceState);

            return result;
        } catch (AppDataHandlerException e) {
            throw new StateWorkerException(e.getCode(), e.getMessage());
        }
    }

    /**
     * Saves the app list from the server response and passes it to the default controller.
     */
    public final void processResponse(ServerResponse response, String deviceState){
        Logger.i("processResponse result = " + response.Result);
        // Only Result 2 with ResultCode 100 succeeds. For example, Result 2 with ResultCode 101
        // throws code -1, and Result 0 throws code 1 after logging.
        switch (response.Result) {
            case 2:
                switch (response.ResultCode) {
                    case 100:

                        // save preinstall settings
                        dbHelper.savePreinstallSettings(response, true, deviceState, true, Ignite.getDefaultController().getDefaultAttributes());
                        // Arrays.asList gives a fixed-size list backed by the response's array,
                        // not a copy.
                        List<ServerResponse.AppData> appDataList = Arrays.asList(response.Applications);
                        Ignite.getDefaultController().setServerAppList(appDataList);
                        // Nothing left to download: report and start the reporter service
                        if(dbHelper.getAppsToDownload().size() == 0){
                            dbHelper.reportGlobalEvent(430);
                            commons.startReporterService(1);
                        }

                        break;
                    default:
                        throw new StateWorkerException(-1, null);
                }
                break;
            default:
                Logger.i("Failed to retrieve IgniteCommons Info from server");

                throw new StateWorkerException(1, null);
        }
    }

}
