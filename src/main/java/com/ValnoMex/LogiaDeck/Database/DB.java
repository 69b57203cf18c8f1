package com.ValnoMex.LogiaDeck.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.VisibleForTesting;

import com.ValnoMex.LogiaDeck.Encryption.Encrypter;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the legacy Ignite database (IgniteDatabaseOpenHelper's tables): the AES
 * conversion steps and the queries of the legacy services. Booleans are stored as the text "true".
 */
public class DB {
    public static final String TAG = "[DB] ";
    /**
     * Not "IgniteDB": a file of that name is the pre-AES database the open helper converts and
     * deletes.
     */
    public static final String DATABASE_NAME = "IgniteDBAES";
    public static final int DATABASE_VERSION = 39;
    public static final String ENCRYPTION_AES = "AES";
    static final String KEY_DB_CONVERTED = "DB_CONVERTED";

    private static IgniteDatabaseOpenHelper openHelper;

    private DB() {
    }

    /**
     * The process's helper for DATABASE_NAME, created on first use.
     */
    public static synchronized IgniteDatabaseOpenHelper getOpenHelper(Context context) {
        if (openHelper == null) {
            Encrypter.init(context);
            openHelper = new IgniteDatabaseOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }
        return openHelper;
    }

    /**
     * Closes and forgets the helper, as the end of the process would.
     */
    @VisibleForTesting
    public static synchronized void release() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    public static SQLiteDatabase getDatabase() {
        return getOpenHelper(IgniteCommons.getInstance().getContext()).getWritableDatabase();
    }

    // ---- conversion to AES ----

    public static boolean isDBAlreadyConverted() {
        return IgniteCommons.getInstance().getStorage().getBoolean(KEY_DB_CONVERTED, false);
    }

    public static boolean isDBEncryptedWithAES(SQLiteDatabase db) {
        return ENCRYPTION_AES.equals(encryptionTool(db));
    }

    /**
     * True when tblEncryption names any encryption tool.
     */
    public static boolean isDBEncrypted(SQLiteDatabase db) {
        return encryptionTool(db) != null;
    }

    private static String encryptionTool(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT " + IgniteDatabaseOpenHelper.ENCRYPTION_TOOL_NAME + " FROM tblEncryption LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Copies tblAdditionalInfo of oldDb (of newDb when oldDb is null, the upgrade path) into
     * newDb's tblAdditionalInfoBackup as plain values. With plain false the source is known to be
     * unencrypted and is copied as it is.
     */
    public static void convertAdditionalInfo(SQLiteDatabase oldDb, SQLiteDatabase newDb, boolean plain) {
        copyTable(oldDb == null ? newDb : oldDb, "tblAdditionalInfo", newDb, "tblAdditionalInfoBackup", new String[]{"Key", "Value"}, plain);
    }

    public static void convertDownloadApps(SQLiteDatabase oldDb, SQLiteDatabase newDb, boolean plain) {
        copyTable(oldDb == null ? newDb : oldDb, "tblDownloadApps", newDb, "tblDownloadAppsBackup", null, plain);
    }

    public static void convertEvents(SQLiteDatabase oldDb, SQLiteDatabase newDb, boolean plain) {
        copyTable(oldDb == null ? newDb : oldDb, "tblEvents", newDb, "tblEventsBackup", null, plain);
    }

    /**
     * Copies the backup rows back with Key and Value AES-encrypted, and marks the database as AES
     * encrypted.
     */
    public static void copyDataFromOldDBToEncryptedDBforAdditionalInfoTable(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT Key, Value FROM tblAdditionalInfoBackup", null)) {
            while (c.moveToNext()) {
                String[] encrypted = encryptValues(new String[]{c.getString(0), c.getString(1)}, true);
                db.execSQL("INSERT INTO tblAdditionalInfo (Key, Value) VALUES (?, ?)", new Object[]{encrypted[0], encrypted[1]});
            }
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS tblEncryption (" + IgniteDatabaseOpenHelper.ENCRYPTION_TOOL_NAME + " TEXT);");
        db.execSQL("DELETE FROM tblEncryption");
        db.execSQL("INSERT INTO tblEncryption (" + IgniteDatabaseOpenHelper.ENCRYPTION_TOOL_NAME + ") VALUES (?)", new Object[]{ENCRYPTION_AES});
    }

    public static void copyDataFromOldDBToEncryptedDBforDownloadAppTable(SQLiteDatabase db) {
        copyTable(db, "tblDownloadAppsBackup", db, "tblDownloadApps", null, false);
    }

    public static void copyDataFromOldDBToEncryptedDBforEventsTable(SQLiteDatabase db) {
        copyTable(db, "tblEventsBackup", db, "tblEvents", null, false);
    }

    /**
     * Copies the given columns (all columns the target also has, when null) row by row; with
     * decrypt every text value goes through Encrypter.decrypt. A missing source table copies nothing.
     */
    private static void copyTable(SQLiteDatabase from, String fromTable, SQLiteDatabase to, String toTable, String[] columns, boolean decrypt) {
        List<String> targetColumns = columnsOf(to, toTable);
        try (Cursor c = from.query(fromTable, columns, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String column = c.getColumnName(i);
                    if (!targetColumns.contains(column)) {
                        continue;
                    }
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            values.putNull(column);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(column, c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(column, c.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(column, c.getBlob(i));
                            break;
                        default:
                            values.put(column, decrypt ? Encrypter.decrypt(c.getString(i)) : c.getString(i));
                    }
                }
                to.insert(toTable, null, values);
            }
        } catch (SQLiteException e) {
            Logger.e(TAG + "copy " + fromTable + " -> " + toTable + " failed", e);
        }
    }

    private static List<String> columnsOf(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return columns;
    }

    /**
     * A copy of values, each AES-encrypted when encrypt is set and no conversion is running; null
     * elements stay null.
     */
    public static String[] encryptValues(String[] values, boolean encrypt) {
        Encrypter.init(IgniteCommons.getInstance().getContext());
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = encrypt ? Encrypter.encrypt(values[i]) : values[i];
        }
        return out;
    }

    // ---- queries of the legacy services ----

    /**
     * App id (AppData.ID) of the download with this download-manager queue id, -1 when none.
     */
    public static int getIdFromQueueId(long queueId) {
        return queryInt("SELECT " + IgniteDatabaseOpenHelper.APPLICATION_ID + " FROM tblDownloadApps WHERE "
                + IgniteDatabaseOpenHelper.DM_QUEUE_ID + " = ?", String.valueOf(queueId));
    }

    /**
     * App id of the package, -1 when none.
     */
    public static int getIdForPackageName(String packageName) {
        if (packageName == null) {
            return -1;
        }
        return queryInt("SELECT " + IgniteDatabaseOpenHelper.APPLICATION_ID + " FROM tblDownloadApps WHERE "
                + IgniteDatabaseOpenHelper.APK_PACKAGE_NAME + " = ?", packageName);
    }

    /**
     * Package name of the app id, null when none.
     */
    public static String getPackageNameForId(int appId) {
        try (Cursor c = getDatabase().rawQuery("SELECT " + IgniteDatabaseOpenHelper.APK_PACKAGE_NAME + " FROM tblDownloadApps WHERE "
                + IgniteDatabaseOpenHelper.APPLICATION_ID + " = ?", new String[]{String.valueOf(appId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static int queryInt(String sql, String arg) {
        try (Cursor c = getDatabase().rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /**
     * Installation time (epoch ms) of the app, 0 when unknown.
     */
    public static long getAppInstallationTime(int appId) {
        try (Cursor c = getDatabase().rawQuery("SELECT " + IgniteDatabaseOpenHelper.INSTALLATION_TIME + " FROM tblDownloadApps WHERE "
                + IgniteDatabaseOpenHelper.APPLICATION_ID + " = ?", new String[]{String.valueOf(appId)})) {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    /**
     * Ids (Integer) of the installed, not uninstalled apps that were never opened, oldest first.
     */
    public static ArrayList getNotOpenedAppsForNotifications() {
        ArrayList<Integer> ids = new ArrayList<>();
        String sql = "SELECT " + IgniteDatabaseOpenHelper.APPLICATION_ID + " FROM tblDownloadApps WHERE "
                + IgniteDatabaseOpenHelper.IS_INSTALLED + " = 'true' AND IFNULL(" + IgniteDatabaseOpenHelper.WAS_OPENED + ", '') != 'true' AND IFNULL("
                + IgniteDatabaseOpenHelper.UNINSTALLED + ", '') != 'true' ORDER BY " + IgniteDatabaseOpenHelper.INSTALLATION_TIME;
        try (Cursor c = getDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    /**
     * Records that the app of the package was opened; answers whether a row matched.
     */
    public static boolean markAppOpened(String packageName) {
        ContentValues values = new ContentValues();
        values.put(IgniteDatabaseOpenHelper.WAS_OPENED, "true");
        return getDatabase().update("tblDownloadApps", values, IgniteDatabaseOpenHelper.APK_PACKAGE_NAME + " = ?", new String[]{packageName}) > 0;
    }

    /**
     * One stored event of tblEvents, as sent in the events report.
     */
    public static class Event {
        public final transient long rowId;
        public final String UUID;
        public final int EventCode;

        public Event(long rowId, String uuid, int eventCode) {
            this.rowId = rowId;
            this.UUID = uuid;
            this.EventCode = eventCode;
        }
    }

    public static List<Event> getEvents() {
        List<Event> events = new ArrayList<>();
        try (Cursor c = getDatabase().rawQuery("SELECT " + IgniteDatabaseOpenHelper.PRIMARY_KEY_ID + ", " + IgniteDatabaseOpenHelper.TBL_EVENTS_FIELD_UUID
                + ", " + IgniteDatabaseOpenHelper.TBL_EVENTS_FIELD_EVENT_CODE + " FROM tblEvents ORDER BY " + IgniteDatabaseOpenHelper.PRIMARY_KEY_ID, null)) {
            while (c.moveToNext()) {
                events.add(new Event(c.getLong(0), Encrypter.decrypt(c.getString(1)), c.getInt(2)));
            }
        }
        return events;
    }

    public static void deleteEvents(List<Event> events) {
        SQLiteDatabase db = getDatabase();
        for (Event event : events) {
            db.delete("tblEvents", IgniteDatabaseOpenHelper.PRIMARY_KEY_ID + " = ?", new String[]{String.valueOf(event.rowId)});
        }
    }
}
