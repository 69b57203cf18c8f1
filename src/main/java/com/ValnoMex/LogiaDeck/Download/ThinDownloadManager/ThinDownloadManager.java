/*
 * Runs downloads inside the app and records their state in a local database so they can be queried
 * like the system DownloadManager. The constructor creates a DownloadRequestQueue whose callbacks
 * run on a dedicated HandlerThread, and starts it. add gives each request an id from a counter in
 * secure storage, records it, and attaches a listener that writes size, progress and final status
 * to the database. That listener broadcasts ACTION_DOWNLOAD_COMPLETE on both success and failure.
 * release stops the queue and the thread.
 */
package com.ValnoMex.LogiaDeck.Download.ThinDownloadManager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.ignite.storage.IgniteStorage;

public class ThinDownloadManager {


    public DownloadRequestQueue requestQueue;
    public Handler handler;
    public IgniteStorage secureStorage;
    public DownloadDatabaseHelper dbHelper;

    public ThinDownloadManager(Context context, int threadPoolSize) {

        secureStorage = new IgniteSecureStorage(context, "ThinDownloadManager");
        dbHelper = new DownloadDatabaseHelper(context);
        dbHelper.clearAllData();
        // getHandler builds the HandlerThread here, so callbacks have a thread before the queue
        // starts.
        requestQueue = new DownloadRequestQueue(getHandler(), threadPoolSize);
        requestQueue.start();
    }

    public void setAllRunningDownloadsAsFailed(int status){
        dbHelper.setAllRunningDownloadsAsFailed(status);
    }

    public long add(DownloadRequest request, Context context) {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }

        request.setDownloadListener(new DownloadStatusListener(){

            public final String tag = "[DownloadStatusListener]";

            // A new listener is built on every add, so this is per request; starting at -1 makes
            // the first real percent always get written.
            public int lastPercent = -1;

            @Override
            public void onDownloadComplete( long id) {
                Logger.d(tag + " onDownloadComplete: id=" + id);

                ThinDownloadManager.this.dbHelper.updateStatus(id, DownloadManager.STATUS_SUCCESSFUL);

                // Uses the system manager's action and extra, so receivers listening for system
                // downloads also see thin ones.
                Intent dmIntent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                dmIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
                context.sendBroadcast(dmIntent);

            }

            @Override
            public void onDownloadFailed(long id, int errorCode, String errorMessage) {
                Logger.d(tag + " onDownloadFailed: id=" + id);
                ThinDownloadManager.this.dbHelper.updateStatus(id, DownloadManager.STATUS_FAILED, errorCode);

                // Failure sends the same completion broadcast; receivers must read the stored
                // status to tell the two apart.
                Intent dmIntent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                dmIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
                context.sendBroadcast(dmIntent);
            }

            @Override
            public void onDownloadSize( long id, long totalBytes) {
                Logger.d(tag + " onDownloadSize: id=" + id);
                ThinDownloadManager.this.dbHelper.setTotalDownloadSize(id, totalBytes);
            }

            @Override
            public void onProgress( long id, long totalBytes, long downloadedBytes, int progress) {

                // Progress -1 with bytes received only logs. Any other value updates the database
                // only when the percent changes, so repeated callbacks at 42 give one write.
                if(progress == -1 && downloadedBytes > 0){
                    Logger.d("ThinDownloadManager: bytes downloaded: " + downloadedBytes
                            + " for queueId: " + id);
                }else if(lastPercent != progress) {

                    ThinDownloadManager.this.dbHelper.updateProgress(id, DownloadManager.STATUS_RUNNING, downloadedBytes);

                    Logger.d(tag + " onProgress: id=" + id);

                    Logger.d("ThinDownloadManager: bytes downloaded: " + downloadedBytes
                            + " percent downloaded: " + progress + "%"
                            + " for queueId: " + id);

                    lastPercent = progress;
                }
            }
        });

        long downloadId;
        // The read, the insert and the increment share one lock, so two concurrent adds cannot
        // draw the same id. getFileName needs destinationUri, which createThinRequest has already
        // set.
        synchronized(ThinDownloadManager.this) {
            downloadId = secureStorage.getLong("keyDownloadIdBase", 1);
            dbHelper.insert(downloadId, request.getFileName());
            secureStorage.set("keyDownloadIdBase", downloadId+1);
        }

        // The id is set before the request is queued, so a dispatcher never sees it without one.
        request.setDownloadId(downloadId);
        requestQueue.add(request);

        return downloadId;
    }

    /**
     * Returns the same Handler once it exists; its thread runs until release quits the looper.
     */
    public final Handler getHandler() {
        if (handler == null) {
            // Lazily create a Handler on its own background thread
            HandlerThread handlerThread = new HandlerThread("ThinDownloadManager");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }


    /**
     * The database is changed even when the id is not in the queue; the return value reflects only
     * the queue.
     */
    public boolean cancel(long downloadId) {
        dbHelper.remove(downloadId);
        dbHelper.updateStatus(downloadId, 4);
        return requestQueue.cancel(downloadId);
    }

    public void cancelAll() {
        requestQueue.cancelAll();
    }


    public  Cursor query(ThinQuery query) {
        // Answers from the database, not from the live queue.
        return dbHelper.queryDownloads(query.getIds(), query.getFlags());
    }

    public void release(Context context) {

        if (requestQueue != null) {
            // The queue and the handler thread are released. After this, add and cancel cannot be
            // used on this instance.
            requestQueue.release();
            requestQueue = null;
        }

        if (handler != null) {
            // Quitting the looper discards callbacks posted but not yet run.
            handler.getLooper().quit();
            handler = null;
        }

    }

    /**
     * Static access to a manager's database helper.
     */
    public static DownloadDatabaseHelper getDatabaseHelper(ThinDownloadManager manager){
        return manager.dbHelper;
    }

}
