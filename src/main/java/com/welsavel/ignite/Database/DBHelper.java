/*
 * Reads and writes the engine's app, settings and event tables on the writable database from DB's
 * open helper. GetApps answers come in through savePreinstallSettings, which inserts or updates
 * app rows by package name in one transaction and can also store the answer's settings. The
 * download and install code then reads the pending rows through getPendingInstalls and
 * getAppsToDownload and records progress with setAppState. Flags are stored as the text "true" or
 * "false" and read back by comparing with "true", so a null or absent column counts as false. The
 * constructor initialises Encrypter before any settings key or value goes through it.
 */
package com.welsavel.ignite.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ValnoMex.LogiaDeck.DataModel.LegacyUUIDHelper;
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Database.DB;
import com.ValnoMex.LogiaDeck.Database.IgniteDatabaseOpenHelper;
import com.ValnoMex.LogiaDeck.Encryption.Encrypter;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.AppInfo;
import com.welsavel.ignite.model.Attributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.ValnoMex.LogiaDeck.Database.IgniteDatabaseOpenHelper.*;

/**
 * The engine's view of the legacy database (tables of {@link IgniteDatabaseOpenHelper}): the apps
 * the backend delivered and their download/install state (tblDownloadApps, booleans as the text
 * "true"), the settings of the last GetApps answer (tblAdditionalInfo, key and value encrypted)
 * and the global events waiting for the reporter (tblEvents, UUID encrypted).
 */
public class DBHelper {

    /**
     * This prefix starts every log line of this class, as "[DBHelper] ".
     */
    private static final String TAG = "[" + DBHelper.class.getSimpleName() + "] ";

    static final String TBL_DOWNLOAD_APPS = "tblDownloadApps";
    static final String TBL_ADDITIONAL_INFO = "tblAdditionalInfo";
    static final String TBL_EVENTS = "tblEvents";

    /**
     * savePreinstallSettings stores the answer's fields under these keys in tblAdditionalInfo.
     * getDBAdditionalInfoParam reads them back.
     */
    public static final String INFO_AD_LIST_ID = "AD_LIST_ID";
    public static final String INFO_PROVIDER = "PROVIDER";
    public static final String INFO_FLOW_TYPE = "FLOW_TYPE";
    public static final String INFO_DEVICE_STATE = "DEVICE_STATE";

    private final Context context;

    public DBHelper(Context context) {
        // The application context is kept, so the helper outlives any activity it was built from.
        // The given context is used when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Encrypter.init(this.context);
    }

    private SQLiteDatabase db() {
        // Each access asks the open helper for its writable database; this class keeps no
        // reference to it.
        return DB.getOpenHelper(context).getWritableDatabase();
    }

    /**
     * The device state a GetApps flow type stands for: 1 out of the box, 2 in life, 3 app list
     * (first boot with the full UI), 4 MR, 5 silent push; null for any other.
     */
    public static String deviceStateForFlowType(int flowType) {
        // For example, flow type 3 gives "app_list", while 0 or 6 gives null. A null passed on as
        // deviceState to savePreinstallSettings with saveAdditionalInfo set removes the stored
        // DEVICE_STATE setting.
        switch (flowType) {
            case 1:
                return "outOfBox";
            case 2:
                return "inLife";
            case 3:
                return "app_list";
            case 4:
                return "MR";
            case 5:
                return "silentPush";
            default:
                return null;
        }
    }

    //==============================================================================================
    //  Apps
    //==============================================================================================

    /**
     * Stores the apps of a GetApps answer: a new package gets a new row, a known one has its
     * delivery fields updated (its download and install state stays). With
     * {@code replacePending} the rows of apps that were never downloaded and are not in the
     * answer are removed first. With {@code saveAdditionalInfo} the answer's ad list, provider,
     * flow type, the device state and its service parameters are kept for later requests and reports.
     */
    public void savePreinstallSettings(ServerResponse response, boolean replacePending, String deviceState,
                                       boolean saveAdditionalInfo, Attributes attributes) {
        SQLiteDatabase db = db();
        // The deletions, row writes and settings are committed together. If any step throws,
        // endTransaction runs without setTransactionSuccessful and all of them are rolled back.
        db.beginTransaction();
        try {
            // A missing application array counts as empty. With replacePending, that removes every
            // row that was neither downloaded nor installed.
            ServerResponse.AppData[] apps = response.Applications != null ? response.Applications : new ServerResponse.AppData[0];
            if (replacePending) {
                List<String> keep = new ArrayList<>();
                for (ServerResponse.AppData app : apps) {
                    keep.add(app.APKPackageName);
                }
                // A null flag counts as not "true". The finished flag is not checked, so a row
                // that was given up without being downloaded is also removed when its package is
                // absent from the answer.
                try (Cursor c = db.query(TBL_DOWNLOAD_APPS, new String[]{PRIMARY_KEY_ID, APK_PACKAGE_NAME},
                        "IFNULL(" + IS_DOWNLOADED + ", '') != 'true' AND IFNULL(" + IS_INSTALLED + ", '') != 'true'",
                        null, null, null, null)) {
                    while (c.moveToNext()) {
                        if (!keep.contains(c.getString(1))) {
                            db.delete(TBL_DOWNLOAD_APPS, PRIMARY_KEY_ID + " = ?", new String[]{String.valueOf(c.getLong(0))});
                        }
                    }
                }
            }
            String processId = attributes != null ? attributes.getProcessId() : null;
            for (ServerResponse.AppData app : apps) {
                // The package name is the key rows are matched on, so entries without one are
                // skipped.
                if (app == null || app.APKPackageName == null) {
                    continue;
                }
                ContentValues values = appValues(app, response.FlowType, processId, deviceState);
                // The update comes first. appValues holds no state columns, so a known package
                // keeps its download, install and finished flags and its counters.
                int updated = db.update(TBL_DOWNLOAD_APPS, values, APK_PACKAGE_NAME + " = ?", new String[]{app.APKPackageName});
                // Only a new row gets explicit "false" flags and zero counters.
                if (updated == 0) {
                    values.put(IS_DOWNLOADED, "false");
                    values.put(IS_INSTALLED, "false");
                    values.put(IS_FINISHED, "false");
                    values.put(NUMBER_OF_DOWNLOADS, 0);
                    values.put(NUMBER_OF_INSTALL_RETRIES, 0);
                    db.insert(TBL_DOWNLOAD_APPS, null, values);
                }
            }
            // Settings are written in the same transaction. A null field, such as a null Provider,
            // deletes the stored setting instead of storing null.
            if (saveAdditionalInfo) {
                setAdditionalInfo(db, INFO_AD_LIST_ID, response.AdListId);
                setAdditionalInfo(db, INFO_PROVIDER, response.Provider);
                setAdditionalInfo(db, INFO_FLOW_TYPE, String.valueOf(response.FlowType));
                setAdditionalInfo(db, INFO_DEVICE_STATE, deviceState);
                if (response.AdditionalInfo != null) {
                    for (Map.Entry<String, String> info : response.AdditionalInfo.entrySet()) {
                        // Each extra service parameter is written after the four fixed settings,
                        // with the same delete-then-insert per key.
                        setAdditionalInfo(db, info.getKey(), info.getValue());
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The count covers the whole array, including entries skipped for having no package name.
        Logger.d(TAG + "saved " + (response.Applications == null ? 0 : response.Applications.length) + " apps for " + deviceState);
    }

    /**
     * Builds only the delivery columns of a row. Boolean fields become "true" or "false" through
     * String.valueOf. The app's own process id and device state take precedence over the
     * arguments.
     */
    private static ContentValues appValues(ServerResponse.AppData app, int flowType, String processId, String deviceState) {
        ContentValues values = new ContentValues();
        values.put(APPLICATION_ID, app.ID);
        values.put(CARRIER_APP_ID, app.ApplicationId);
        values.put(APPLICATION_NAME, app.ApplicationName);
        values.put(APK_FILE_NAME, app.APKFileName);
        values.put(APK_PACKAGE_NAME, app.APKPackageName);
        values.put(APK_FILE_SIZE, app.APKFileSize);
        values.put(CREATE_SHORTCUT, String.valueOf(app.CreateShortcut));
        values.put(INSTALL_ACTION, app.InstallAction);
        values.put(NETWORK_TYPE, app.NetworkType);
        values.put(HEADER_KEY, app.HeaderKey);
        values.put(APK_FILE_CHECKSUM, app.APKFileChecksum);
        values.put(VERSION_CODE, app.VersionCode);
        values.put(APPLICATION_SHORT_DESCRIPTION, app.ApplicationShortDescription);
        values.put(APPLICATION_LONG_DESCRIPTION, app.ApplicationLongDescription);
        values.put(TRANSACTION_ID, app.TransactionId);
        values.put(DOWNLOAD_URL, app.DownloadUrl);
        values.put(TRACKING_URL, app.TrackingUrl);
        values.put(IMPRESSION_TRACKING_URL, app.ImpressionTrackingURL);
        values.put(USE_INSTALLER_BROADCAST, String.valueOf(app.UseInstallerBroadcast));
        values.put(HASH, app.Hash);
        values.put(PROCESS_ID, app.processId != null ? app.processId : processId);
        values.put(FLOW_TYPE, flowType);
        values.put(SITE_ID, app.siteId);
        values.put(CAMPAIGN_ID, app.campaignId);
        // The APP_TYPE column holds the device state the app was delivered for.
        values.put(APP_TYPE, app.DeviceState != null ? app.DeviceState : deviceState);
        return values;
    }

    /**
     * @return the stored app of the package, or null
     */
    public AppInfo getAppByPackageName(String packageName) {
        // A null package returns null without a query.
        if (packageName == null) {
            return null;
        }
        List<AppInfo> apps = queryApps(APK_PACKAGE_NAME + " = ?", new String[]{packageName});
        // queryApps orders by id, so if several rows share the package, the oldest is returned.
        return apps.isEmpty() ? null : apps.get(0);
    }

    /**
     * @return the apps not yet installed, downloading or downloaded, or with {@code downloadedOnly}
     * only those already downloaded (apps that are finished, i.e. given up, are left out)
     */
    public List<AppInfo> getPendingInstalls(boolean downloadedOnly) {
        // Null flags count as not "true". For example, a row with installed "false" and finished
        // null is included.
        String where = "IFNULL(" + IS_INSTALLED + ", '') != 'true' AND IFNULL(" + IS_FINISHED + ", '') != 'true'";
        if (downloadedOnly) {
            where += " AND " + IS_DOWNLOADED + " = 'true'";
        }
        return queryApps(where, null);
    }

    /**
     * @return the apps neither downloaded nor finished
     */
    public List<ServerResponse.AppData> getAppsToDownload() {
        // The rows are returned as a new list typed as their AppData supertype. A row is included
        // only if none of the three flags is "true".
        return new ArrayList<>(queryApps("IFNULL(" + IS_DOWNLOADED + ", '') != 'true' AND IFNULL("
                + IS_FINISHED + ", '') != 'true' AND IFNULL(" + IS_INSTALLED + ", '') != 'true'", null));
    }

    /**
     * Records the download / install state of the package's app; finished means no further
     * attempt is made.
     */
    public void setAppState(String packageName, boolean downloaded, boolean installed, boolean finished) {
        ContentValues values = new ContentValues();
        values.put(IS_DOWNLOADED, String.valueOf(downloaded));
        values.put(IS_INSTALLED, String.valueOf(installed));
        values.put(IS_FINISHED, String.valueOf(finished));
        // The installation time is stamped only when installed is true. Other calls leave any
        // earlier time in place.
        if (installed) {
            values.put(INSTALLATION_TIME, System.currentTimeMillis());
        }
        // A package with no row matches nothing, and no row is inserted.
        db().update(TBL_DOWNLOAD_APPS, values, APK_PACKAGE_NAME + " = ?", new String[]{packageName});
    }

    private List<AppInfo> queryApps(String where, String[] args) {
        List<AppInfo> apps = new ArrayList<>();
        // A null column list reads every column. Rows come back ordered by id, oldest first.
        try (Cursor c = db().query(TBL_DOWNLOAD_APPS, null, where, args, null, null, PRIMARY_KEY_ID)) {
            while (c.moveToNext()) {
                apps.add(readApp(c));
            }
        }
        return apps;
    }

    private static AppInfo readApp(Cursor c) {
        AppInfo app = new AppInfo();
        app.ID = intOf(c, APPLICATION_ID);
        app.ApplicationId = intOf(c, CARRIER_APP_ID);
        app.ApplicationName = stringOf(c, APPLICATION_NAME);
        app.APKFileName = stringOf(c, APK_FILE_NAME);
        app.APKPackageName = stringOf(c, APK_PACKAGE_NAME);
        app.APKFileSize = longOf(c, APK_FILE_SIZE);
        app.CreateShortcut = "true".equals(stringOf(c, CREATE_SHORTCUT));
        app.InstallAction = intOf(c, INSTALL_ACTION);
        app.NetworkType = stringOf(c, NETWORK_TYPE);
        app.HeaderKey = stringOf(c, HEADER_KEY);
        app.APKFileChecksum = stringOf(c, APK_FILE_CHECKSUM);
        app.VersionCode = stringOf(c, VERSION_CODE);
        app.ApplicationShortDescription = stringOf(c, APPLICATION_SHORT_DESCRIPTION);
        app.ApplicationLongDescription = stringOf(c, APPLICATION_LONG_DESCRIPTION);
        app.TransactionId = longOf(c, TRANSACTION_ID);
        app.DownloadUrl = stringOf(c, DOWNLOAD_URL);
        app.TrackingUrl = stringOf(c, TRACKING_URL);
        app.ImpressionTrackingURL = stringOf(c, IMPRESSION_TRACKING_URL);
        app.UseInstallerBroadcast = "true".equals(stringOf(c, USE_INSTALLER_BROADCAST));
        app.Hash = stringOf(c, HASH);
        app.processId = stringOf(c, PROCESS_ID);
        app.siteId = stringOf(c, SITE_ID);
        app.campaignId = stringOf(c, CAMPAIGN_ID);
        app.DeviceState = stringOf(c, APP_TYPE);
        app.setDownloaded("true".equals(stringOf(c, IS_DOWNLOADED)));
        app.setInstalled("true".equals(stringOf(c, IS_INSTALLED)));
        app.setFinished("true".equals(stringOf(c, IS_FINISHED)));
        return app;
    }

    /**
     * These readers return null, 0 or 0L both for a column the cursor lacks (index -1) and for SQL
     * NULL.
     */
    private static String stringOf(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static int intOf(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private static long longOf(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0L : c.getLong(index);
    }

    //==============================================================================================
    //  Additional info and events
    //==============================================================================================

    /**
     * @return the stored value of the setting, or null
     */
    public String getDBAdditionalInfoParam(String key) {
        // A null key returns null without a query.
        if (key == null) {
            return null;
        }
        // The key is matched in its encrypted form, so only a row whose stored Key equals
        // Encrypter.encrypt(key) is found. Its value is decrypted, and only the first match is
        // read.
        try (Cursor c = db().rawQuery("SELECT Value FROM " + TBL_ADDITIONAL_INFO + " WHERE Key = ?",
                new String[]{Encrypter.encrypt(key)})) {
            return c.moveToFirst() ? Encrypter.decrypt(c.getString(0)) : null;
        }
    }

    /**
     * Outside a transaction, the delete and the insert in setAdditionalInfo are committed
     * separately.
     */
    public void setDBAdditionalInfoParam(String key, String value) {
        setAdditionalInfo(db(), key, value);
    }

    private static void setAdditionalInfo(SQLiteDatabase db, String key, String value) {
        String[] encrypted = DB.encryptValues(new String[]{key, value}, true);
        // Any row with this stored key is removed first. A null value stops here, so the getter
        // then returns null.
        db.delete(TBL_ADDITIONAL_INFO, "Key = ?", new String[]{encrypted[0]});
        if (value != null) {
            ContentValues values = new ContentValues();
            values.put("Key", encrypted[0]);
            values.put("Value", encrypted[1]);
            db.insert(TBL_ADDITIONAL_INFO, null, values);
        }
    }

    /**
     * Stores a global event for the reporter, under the device's activation id.
     */
    public void reportGlobalEvent(int eventCode) {
        // The activation id from LegacyUUIDHelper is stored encrypted, alongside the event code.
        String uuid = new LegacyUUIDHelper().extractLDActivationGuidFromUuid();
        ContentValues values = new ContentValues();
        values.put(TBL_EVENTS_FIELD_UUID, Encrypter.encrypt(uuid));
        values.put(TBL_EVENTS_FIELD_EVENT_CODE, eventCode);
        db().insert(TBL_EVENTS, null, values);
        Logger.d(TAG + "global event " + eventCode + " stored");
    }
}
