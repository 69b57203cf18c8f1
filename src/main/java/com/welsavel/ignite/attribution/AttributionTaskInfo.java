package com.welsavel.ignite.attribution;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.welsavel.ignite.task.TaskInfo;
import com.welsavel.ignite.task.TaskRetryLogic;

/**
 * The task of the first attribution click of a delivered app, run by
 * {@link FirstAttributionTaskWorker}: it carries what the worker reads (package name, app id,
 * session id, install action, tracking and impression URLs). A failed click is retried after 10 minutes, then
 * 30 minutes, then an hour.
 */
public class AttributionTaskInfo extends TaskInfo {

    public static final String KEY_PACKAGE_NAME = "keyPackageName";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_INSTALL_ACTION = "installAction";
    public static final String KEY_SITE_ID = "siteId";
    public static final String KEY_CAMPAIGN_ID = "campaignId";

    private static final long MINUTE_MS = 60L * 1000L;

    /** For deserialisation. */
    AttributionTaskInfo() {
        this(0);
    }

    public AttributionTaskInfo(int id) {
        super(id, FirstAttributionTaskWorker.class, new TaskRetryLogic.Builder()
                .maxRetries(3)
                .retryPeriods(new long[]{10 * MINUTE_MS, 30 * MINUTE_MS, 60 * MINUTE_MS})
                .build());
    }

    /**
     * The attribution task of an app the backend delivered.
     */
    public AttributionTaskInfo(int id, ServerResponse.AppData app) {
        this(id);
        putString(KEY_PACKAGE_NAME, app.APKPackageName);
        putString(KEY_APP_ID, String.valueOf(app.ApplicationId));
        putString(KEY_SESSION_ID, app.SessionId);
        putString(KEY_INSTALL_ACTION, String.valueOf(app.InstallAction));
        putString(KEY_SITE_ID, app.siteId);
        putString(KEY_CAMPAIGN_ID, app.campaignId);
        getAttributes().setTrackingUrl(app.TrackingUrl);
        getAttributes().setImpressionTrackingUrl(app.ImpressionTrackingURL);
    }
}
