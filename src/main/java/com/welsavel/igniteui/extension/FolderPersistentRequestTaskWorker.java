/*
 * Runs one queued folder request. It reads the request type, an optional JSON body, a legacy flag
 * and optional metadata from the TaskInfo, builds the query JSON, and calls the folders API. The
 * response goes to SmartFolderContentImpl.postPersistentRequestEnded. Collaborators not given to
 * the constructor are looked up on first start from UIController and AppDataManager. A null
 * request type ends the job without failure. A missing folder helper, a null response or an
 * exception ends it as failed.
 */
package com.welsavel.igniteui.extension;

import com.ValnoMex.LogiaDeck.DataModel.ServerRequest;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.deviceinfo.DeviceInfo;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.packagemanagement.devicespec.DeviceSpec;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskManager;
import com.welsavel.ignite.task.TaskWorker;
import com.welsavel.ignite.util.SdkUtils;
import com.welsavel.ignitefolder.model.TrackingInfo;
import com.welsavel.igniteui.controller.UIController;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * TaskWorker used to perform the Folder I/O with the proper context.
 */
public class FolderPersistentRequestTaskWorker extends TaskWorker {
    private static final String TAG = "FolderPersistentRequestTaskWorker";

    // Communication Keys
    public static final String KEY_REQUEST_TYPE = "keyRequestType";
    /**
     * These keys are read from the TaskInfo in onStartTask. The body is a JSON object string that
     * is either sent as is or spliced into the generated request object.
     */
    public static final String KEY_REQUEST_BODY = "keyBody";
    public static final String KEY_METADATA = "keyMetadata";
    public  static final String KEY_INCLUDE_LEGACY_FIELDS = "keyIncludeLegacyFields";


    /**
     * Both fields stay null after the no-argument constructor and are filled lazily in
     * onStartTask; once set, they are kept for later runs.
     */
    private AppDataHandler appDataHandler;
    private SmartFolderContentImpl folderContentHelperImpl;

    public FolderPersistentRequestTaskWorker(){
        super();
    }

    public FolderPersistentRequestTaskWorker(AppDataHandler appDataHandler,
                                             SmartFolderContentImpl folderContentHelperImpl) {
        super();
        this.appDataHandler = appDataHandler;
        this.folderContentHelperImpl = folderContentHelperImpl;
    }

    @Override
    public boolean onStartTask(TaskManager manager, TaskInfo info) {
        String requestType = info.getString(KEY_REQUEST_TYPE, null);
        String bodyObj = info.getString(KEY_REQUEST_BODY, null);
        boolean includeLegacyFields = info.getBoolean(KEY_INCLUDE_LEGACY_FIELDS, false);
        Logger.d(TAG + " onStartTask requestType: " + requestType + " body: " + bodyObj);

        // This is the only early exit that calls jobDone() instead of jobDone(true), because there
        // is nothing to send.
        if (requestType == null) {
            Logger.w(TAG + " request type is empty");
            jobDone();
            return false;
        }

        if(folderContentHelperImpl == null){
            this.folderContentHelperImpl = UIController.getInstance().getSmartFolderContentImpl();
        }

        // The lazy lookup above can still leave the helper null, and without it no response could
        // be delivered, so the job is marked failed.
        if(folderContentHelperImpl == null) {
            Logger.w(TAG + " folderContentHelperImpl is null");
            jobDone(true);
            return false;
        }

        if(appDataHandler == null){
            appDataHandler = AppDataManager.getNormalAppDataHandler(manager.getContext());
        }

        String queryParams = null;
        // A device-described request is built when legacy fields are asked for or when there is no
        // body. If a body is present and the legacy flag is off, queryParams stays null and the
        // body is sent unchanged.
        if (includeLegacyFields || bodyObj == null) {

            DeviceInfo deviceInfo = Ignite.getDefaultController().getDeviceInfo();
            ServerRequest requestObj = new ServerRequest(manager.getContext(), deviceInfo);
            DeviceSpec deviceSpec = deviceInfo.getDeviceSpec();
            if (null != deviceSpec)
                requestObj.applyDeviceSpec(deviceSpec);
            String url = appDataHandler.getUrlForEndpoint(Ignite.getDefaultController().getIgniteConfig(),
                    requestType);
            appDataHandler.setRawValues(requestObj, url);
            // Protected and static fields of ServerRequest are left out of the serialized JSON.
            final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
                    Modifier.PROTECTED, Modifier.STATIC).create();
            queryParams = gson.toJson(requestObj);

            // In SDK mode the serialized JSON is rewritten by SdkUtils.mapFields before any body
            // is merged.
            if(SdkUtils.Companion.isIgniteSdk(false)) {
                queryParams = SdkUtils.Companion.mapFields(queryParams);
            }
        }

        // Merge the request body into the generated JSON object
        if (bodyObj != null) {
            // Splices the body into the generated object. For example, with queryParams {"a":1},
            // i1 is 6, and the body {"b":2} becomes ,"b":2}, which gives {"a":1,"b":2}. A null
            // queryParams gives 0, and a missing brace gives -1, so in both cases the body alone
            // is used.
            int i1 = queryParams == null ? 0 : queryParams.lastIndexOf("}");
            if (i1 < 1) {
                queryParams = bodyObj;
            } else {
                String tmp = bodyObj.replaceFirst("\\{", ",");
                StringBuilder tmpBldr = new StringBuilder(queryParams.substring(0, i1));
                tmpBldr.append(tmp);
                queryParams = tmpBldr.toString();
            }
        }

        try {
            String  appData =
                    (appDataHandler.getFoldersApiInterface().getFoldersResponse(requestType, queryParams));

            // Failing the request this will allow it to ReSend
            if(appData == null) {
                jobDone(true);
                return false;
            }

            // Metadata is optional. Without it, a null TrackingInfo is passed along.
            TrackingInfo trackingInfo = null;
            String metadataRaw = info.getString(KEY_METADATA, null);
            if (metadataRaw != null) {
                Logger.d(TAG + "metadata:" + metadataRaw);
                trackingInfo = TrackingInfo.fromString(metadataRaw);
            }

            // The original body is passed here, not the merged queryParams, together with the raw
            // response string.
            folderContentHelperImpl.postPersistentRequestEnded(requestType, bodyObj, appData, trackingInfo, null);
            jobDone();
        } catch (Exception e) {
            Logger.e(TAG, e);
            jobDone(true);
        }

        return false;
    }

    @Override
    public boolean onStopTask(TaskManager manager, TaskInfo info) {
        return false;
    }


}
