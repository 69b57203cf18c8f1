/*
 * Logs the outcome of each icon download and otherwise leaves the download to the downloader base
 * class.
 */
package com.welsavel.igniteui.extension;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.network.DownloaderTaskInfo;
import com.welsavel.ignite.network.DownloaderTaskWorker;

import java.io.File;

/**
 * Downloads the icon of a smart-folder app (IgniteConnector.downloadBitmap) to the file the folder
 * reads it from.
 */
public class FolderIconDownloadTaskWorker extends DownloaderTaskWorker {

    private static final String TAG = "[" + FolderIconDownloadTaskWorker.class.getSimpleName() + "] ";

    @Override
    protected void onDownloadSucceeded(DownloaderTaskInfo info, File file) {
        Logger.d(TAG + "icon " + info.getRemoteUrl() + " saved to " + file);
        // After the log line, the base class's own success handling still runs.
        super.onDownloadSucceeded(info, file);
    }

    @Override
    protected void onDownloadFailed(DownloaderTaskInfo info, Exception failure, boolean willRetry) {
        // There is no super call here, so a failed icon download is only logged.
        Logger.d(TAG + "icon " + info.getRemoteUrl() + " failed: " + failure + ", retry: " + willRetry);
    }
}
