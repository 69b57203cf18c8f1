/*
 * Keeps one SQLite row per thin download, keyed by the caller's download id. insert creates a row
 * as pending, the update methods record status, reason, size and progress, and remove or
 * clearAllData drop rows. queryDownloads returns a cursor over these rows, filtered by id and
 * status bits, that callers read like platform download-manager results. Every write also
 * refreshes the last-modified timestamp.
 */
package com.ValnoMex.LogiaDeck.Download.ThinDownloadManager;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ValnoMex.LogiaDeck.IgniteCommons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the thin downloads. Rows use android.app.DownloadManager's column names, so a query
 * cursor reads like one of the platform manager.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ThinDownloads.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE = "downloads";

    public DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + DownloadManager.COLUMN_ID + " INTEGER PRIMARY KEY, "
                + DownloadManager.COLUMN_TITLE + " TEXT, "
                + DownloadManager.COLUMN_LOCAL_URI + " TEXT, "
                + DownloadManager.COLUMN_LOCAL_FILENAME + " TEXT, "
                + DownloadManager.COLUMN_STATUS + " INTEGER, "
                + DownloadManager.COLUMN_REASON + " INTEGER, "
                + DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR + " INTEGER, "
                + DownloadManager.COLUMN_TOTAL_SIZE_BYTES + " INTEGER, "
                + DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema change discards all stored downloads rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void clearAllData() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Marks every pending, running or paused download as failed with the given reason.
     */
    public void setAllRunningDownloadsAsFailed(int reason) {
        ContentValues values = new ContentValues();
        // Only rows whose status is pending, running or paused change; successful and already
        // failed rows keep their status, reason and timestamp.
        values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
        values.put(DownloadManager.COLUMN_REASON, reason);
        values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        getWritableDatabase().update(TABLE, values, DownloadManager.COLUMN_STATUS + " IN (?, ?, ?)", new String[]{
                String.valueOf(DownloadManager.STATUS_PENDING), String.valueOf(DownloadManager.STATUS_RUNNING),
                String.valueOf(DownloadManager.STATUS_PAUSED)});
    }

    /**
     * New pending download of the file name, placed in IgniteCommons' storage directory.
     */
    public void insert(long id, String fileName) {
        // The file always lands in the Ignite storage directory. The name becomes the title, and
        // the path is stored both as a file URI and as an absolute filename.
        File file = new File(IgniteCommons.getIgniteStorageDirectory(), fileName);
        ContentValues values = new ContentValues();
        values.put(DownloadManager.COLUMN_ID, id);
        values.put(DownloadManager.COLUMN_TITLE, fileName);
        values.put(DownloadManager.COLUMN_LOCAL_URI, Uri.fromFile(file).toString());
        values.put(DownloadManager.COLUMN_LOCAL_FILENAME, file.getAbsolutePath());
        values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
        values.put(DownloadManager.COLUMN_REASON, 0);
        values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, 0L);
        // -1 marks the size as unknown until setTotalDownloadSize records it.
        values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, -1L);
        values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        // CONFLICT_REPLACE makes a repeated id reset its row to pending with zero bytes, instead
        // of failing on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(long id) {
        getWritableDatabase().delete(TABLE, DownloadManager.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void updateStatus(long id, int status) {
        update(id, DownloadManager.COLUMN_STATUS, status);
    }

    public void updateStatus(long id, int status, int reason) {
        update(id, DownloadManager.COLUMN_STATUS, status, DownloadManager.COLUMN_REASON, reason);
    }

    public void setTotalDownloadSize(long id, long totalBytes) {
        update(id, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, totalBytes);
    }

    public void updateProgress(long id, int status, long downloadedBytes) {
        update(id, DownloadManager.COLUMN_STATUS, status, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, downloadedBytes);
    }

    /**
     * Sets the given column/number pairs of the download's row.
     */
    private void update(long id, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Arguments alternate a column name and a number, and each number is stored as a long.
            // For example, update(7, COLUMN_STATUS, 2, COLUMN_BYTES_DOWNLOADED_SO_FAR, 4096L) sets
            // status 2 and 4096 bytes on row 7.
            values.put((String) columnsAndValues[i], ((Number) columnsAndValues[i + 1]).longValue());
        }
        values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        // An id with no row matches nothing and changes nothing.
        getWritableDatabase().update(TABLE, values, DownloadManager.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Rows of the given ids (all when null) whose status is in the flags bitmask (-1 = any).
     */
    public Cursor queryDownloads(long[] ids, int flags) {
        // The always-true "1" lets each optional filter be appended with AND, whichever filters
        // are present.
        StringBuilder where = new StringBuilder("1");
        List<String> args = new ArrayList<>();
        if (ids != null) {
            where.append(" AND ").append(DownloadManager.COLUMN_ID).append(" IN (");
            // One placeholder per id keeps the ids as bound arguments; for example, ids {3, 5}
            // give "_id IN (?, ?)" with the arguments "3" and "5".
            for (int i = 0; i < ids.length; i++) {
                where.append(i == 0 ? "?" : ", ?");
                args.add(String.valueOf(ids[i]));
            }
            where.append(")");
        }
        if (flags != -1) {
            where.append(" AND (").append(DownloadManager.COLUMN_STATUS).append(" & ?) != 0");
            args.add(String.valueOf(flags));
        }
        // Returns all columns, ordered by id; the caller owns the cursor and has to close it.
        return getReadableDatabase().query(TABLE, null, where.toString(), args.toArray(new String[0]), null, null,
                DownloadManager.COLUMN_ID);
    }
}
