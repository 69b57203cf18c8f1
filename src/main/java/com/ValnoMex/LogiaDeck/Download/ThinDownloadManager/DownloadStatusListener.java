package com.ValnoMex.LogiaDeck.Download.ThinDownloadManager;

/**
 * Progress and outcome of one thin download, delivered on the manager's handler thread.
 */
public interface DownloadStatusListener {
    void onDownloadComplete(long id);

    void onDownloadFailed(long id, int errorCode, String errorMessage);

    void onDownloadSize(long id, long totalBytes);

    /**
     * progress is the percentage, or -1 when the total size is unknown.
     */
    void onProgress(long id, long totalBytes, long downloadedBytes, int progress);
}
