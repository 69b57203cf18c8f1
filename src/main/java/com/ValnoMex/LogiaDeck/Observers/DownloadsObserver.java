package com.ValnoMex.LogiaDeck.Observers;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.ValnoMex.LogiaDeck.Database.DB;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl;

/**
 * DownloadsObserver is responsible for observing for download events and fetch progresses for them
 */
public class DownloadsObserver extends ContentObserver {
    /**
     * The callbacks for the downloads observer
     */
    public DownloadObserverCallbacks callbacks;

    /**
     * Current Application instance
     */
    public IgniteCommons commons;

    /**
     * Queue id of the observed download
     */
    public long downloadId;

    /**
     * Instances initialization and generation
     *
     * @param callbacks callbacks implementation of this class
     * @param id        queue id of the observed download
     * @param handler   handler instance
     */
    public DownloadsObserver(DownloadObserverCallbacks callbacks, long id, Handler handler) {
        super(handler);
        this.callbacks = callbacks;
        this.downloadId = id;
        commons = IgniteCommons.getInstance();
    }

    /**
     * Runs update routine on current thread, typically used for
     * a multi-threading scenario
     *
     * @param observer observer instance
     */
    public static void runUpdate(DownloadsObserver observer) {
        observer.queryDownloadStatus();
    }

    /**
     * Reads the current row for downloadId, reports progress or a pause, and may stop observing.
     * It runs on whichever thread calls it.
     */
    public final void queryDownloadStatus() {
        Cursor cursor = ApplicationManagerImpl.Companion.getDownloadManagerCursorById(downloadId);
        // No cursor means there is nothing to report for this id.
        if (cursor == null) {
            return;
        }
        // An empty cursor means the download manager has no row for this id, and nothing is
        // reported.
        if (cursor.moveToFirst()) {

            final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            final int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

            if (status == DownloadManager.STATUS_RUNNING) {
                long lBytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long totalBytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                cursor.close();

                long tempProgress = 0;
                try {
                    // Multiplying by 100 before dividing keeps integer precision. For example,
                    // 2500 of 10000 bytes gives 25, where dividing first would give 0.
                    tempProgress = ((100 * lBytesDownloaded) / totalBytesDownloaded);
                    // negative progress is reported as 0
                    if (tempProgress < 0) {
                        tempProgress = 0;
                    }
                } catch (Exception ex) {
                    // total size still 0: progress stays 0
                }

                callbacks.onProgressChanged(downloadId, tempProgress, lBytesDownloaded);
                Logger.d("getDownloadProgress() -- " + tempProgress + "% downloaded for queueId: " + downloadId);
                // Progress is narrowed to int for display. The value normally falls in 0..100.
                commons.displayAppsProgress(DB.getIdFromQueueId(downloadId), (int) tempProgress, 1);
            } else if (status == DownloadManager.STATUS_PAUSED) {
                // Only these two pause reasons reach onPaused; other paused states are ignored.
                if (reason == DownloadManager.PAUSED_WAITING_TO_RETRY
                        || reason == DownloadManager.PAUSED_UNKNOWN) {
                    if (callbacks != null) {
                        callbacks.onPaused(downloadId);
                    }
                }
            }
            cursor.close();

            if (reason == 500) {
                //stop tracking this download
                Context context = IgniteCommons.getInstance().getContext();
                // After unregistering, no further onChange calls arrive for this download.
                context.getContentResolver().unregisterContentObserver(this);
            }
        } else {
            cursor.close();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // The cursor query runs off the handler thread. Each change starts its own thread, so
        // several updates can run at once and callbacks may arrive out of order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadsObserver.runUpdate(DownloadsObserver.this);
            }
        }).start();
        super.onChange(selfChange);
    }

    /**
     * DownloadObserverCallbacks is deployed to notify the system about updates
     * on the download manager callbacks
     */
    public interface DownloadObserverCallbacks {
        /**
         * @param id            id of updated download
         * @param progressCount current progress
         * @param bytesCount    amount of bytes download so far
         */
        public void onProgressChanged(long id, long progressCount, long bytesCount);

        /**
         * @param id id of paused download
         */
        public void onPaused(long id);
    }
}
