package com.welsavel.igniteui.extension;

import android.content.Context;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.controller.IgniteEngineController;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignitefolder.FolderContentHelperImplBase;
import com.welsavel.ignitefolder.model.TrackingInfo;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImplBase;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's side of the smart folders: when the folder module starts, the folder apps are asked
 * from the backend (persistent request GetFolderApps, tagged with the module's tracking info);
 * the answer's apps are kept for the folder and their icons downloaded into the engine's storage.
 */
public class SmartFolderContentImpl extends FolderContentHelperImplBase {

    private static final String TAG = "[" + SmartFolderContentImpl.class.getSimpleName() + "] ";
    public static final String REQUEST_GET_FOLDER_APPS = "GetFolderApps";
    public static final String ICON_FOLDER = "folderIcons";

    private final IgniteEngineController engineController;
    private Context context;
    private volatile List<ServerResponse.AppData> folderApps = Collections.emptyList();
    private volatile TrackingInfo trackingInfo;

    public SmartFolderContentImpl(IgniteEngineController engineController) {
        this.engineController = engineController;
    }

    @Override
    public void onFolderModuleStart(Context context, TrackingInfo trackingInfo) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Logger.d(TAG + "onFolderModuleStart: " + trackingInfo);
        ((IgniteConnectorImplBase) IgniteConnector.getInstance(this.context)).startPersistenceRequest(
                REQUEST_GET_FOLDER_APPS, null, trackingInfo != null ? trackingInfo.toString() : null);
    }

    /**
     * The backend answered a persistent request of the folders.
     */
    public void postPersistentRequestEnded(String requestType, String body, String response,
                                           TrackingInfo trackingInfo, Object extra) {
        Logger.d(TAG + "postPersistentRequestEnded: " + requestType + " (" + trackingInfo + ")");
        ServerResponse serverResponse;
        try {
            serverResponse = new Gson().fromJson(response, ServerResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG + "postPersistentRequestEnded: unreadable answer to " + requestType, e);
            return;
        }
        List<ServerResponse.AppData> apps = new ArrayList<>();
        if (serverResponse != null && serverResponse.Applications != null) {
            Collections.addAll(apps, serverResponse.Applications);
        }
        this.folderApps = Collections.unmodifiableList(apps);
        this.trackingInfo = trackingInfo;
        Logger.d(TAG + apps.size() + " folder apps");
        if (context == null) {
            // a request stored by an earlier process: the module did not start in this one
            context = IgniteCommons.getInstance().getContext();
        }
        IgniteConnectorImplBase connector = (IgniteConnectorImplBase) IgniteConnector.getInstance(context);
        for (ServerResponse.AppData app : apps) {
            if (app.IconUrl != null && !app.IconUrl.isEmpty() && app.APKPackageName != null) {
                connector.downloadBitmap(app.IconUrl, getIconFile(app.APKPackageName).getAbsolutePath());
            }
        }
    }

    /** The apps of the last folder answer, in its order. */
    public List<ServerResponse.AppData> getFolderApps() {
        return folderApps;
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    /** Where the icon of a folder app is (or will be) stored. */
    public File getIconFile(String packageName) {
        return new File(new File(engineController.getStorageDirectory(context), ICON_FOLDER), packageName + ".png");
    }
}
