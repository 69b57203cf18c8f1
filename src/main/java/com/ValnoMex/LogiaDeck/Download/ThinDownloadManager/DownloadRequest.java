/*
 * Describes one download for the thin queue: source URI, destination under the app storage
 * directory, priority, id, header list and listener. ThinDownloadManager assigns the id and
 * listener, DownloadRequestQueue sets itself as the queue on add, and dispatchers take requests in
 * compareTo order. cancel only raises a flag, read through isCanceled. finish returns the request
 * to its queue so it leaves the active set.
 */
package com.ValnoMex.LogiaDeck.Download.ThinDownloadManager;

import android.net.Uri;
import android.util.Pair;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.welsavel.ignite.logger.Logger;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class DownloadRequest implements Comparable<DownloadRequest> {

    /**
     * Priority levels; higher numbers leave the queue first, as compareTo orders them.
     */
    public static final int LOW = 0;
    public static final int NORMAL = 1;
    public static final int HIGH = 2;
    public static final int IMMEDIATE = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {}


    public int status;

    public String requestTag;

    /**
     * Modes 0 to 3 as read by the show methods: 0 shows progress only, 1 shows progress and
     * completion, 2 shows neither, 3 shows completion only.
     */
    public int notificationVisibility = 0;
    public Uri uri;
    public Uri destinationUri;
    public int priority = NORMAL;
    public RetryPolicy retryPolicy;
    public DownloadStatusListener downloadStatusListener;
    public long downloadId;
    public int allowedNetworks = android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE;
    public String mimeType;
    public ArrayList headers;

    public DownloadRequestQueue queue;

    /**
     * Set by cancel; the request is not taken out of the pending queue, so whatever runs it must
     * check isCanceled.
     */
    public boolean canceled = false;

    public DownloadRequest(Uri downloadUri){
        if (downloadUri == null) {
            throw new NullPointerException();
        }
        this.status = 1;
        this.uri = downloadUri;
    }

    public void cancel() {
        canceled = true;
    }

    public void finish() {
        // Needs setQueue to have run first, which DownloadRequestQueue.add does.
        queue.finish(this);
    }

    public DownloadStatusListener getDownloadStatusListener() {
        return downloadStatusListener;
    }

    public ArrayList getHeaders(){
        return this.headers;
    }

    final public long getDownloadId() {
        return downloadId;
    }

    /**
     * Needs destinationUri, so setDestinationURI must run first; for /data/files/report.pdf this
     * returns report.pdf.
     */
    public String getFileName(){

        String fileName = this.destinationUri.getPath().toString();
        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

    /**
     * Returns everything before the last slash, so /data/files/report.pdf gives /data/files.
     */
    public String getFilePath(){

        String filePath = this.destinationUri.getPath().toString();
        return filePath.substring(0,filePath.lastIndexOf('/'));
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public int getNotificationVisibility() {
        return this.notificationVisibility;
    }

    public int getPriority() {
        return priority;
    }

    public String getRequestTag(){
        return requestTag;
    }

    public RetryPolicy getRetryPolicy() {
        // Without an explicit policy, a new DefaultRetryPolicy is built on every call rather than
        // stored.
        return retryPolicy == null ? new DefaultRetryPolicy() : retryPolicy;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationUri;
    }

    public int getAllowedNetworks(){
        return this.allowedNetworks;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setAllowedNetworks(int networks){
        this.allowedNetworks = networks;
    }

    public void setHeaders(ArrayList<Pair<String, String>> headers){
        this.headers = headers;
    }

    public final void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setNotificationVisibility(int notificationVisibility) {
        this.notificationVisibility = notificationVisibility;
    }

    public void setQueue(DownloadRequestQueue queue) {
        this.queue = queue;
    }

    public void setRequestTag(String tag){ requestTag = tag; }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * The path is joined as a child of the storage directory and saved as a URI parsed from the
     * absolute path, with no scheme; for storage directory D and report.pdf the result is
     * D/report.pdf.
     */
    public DownloadRequest setDestinationURI(String path) {

        Uri uri = null;

        File destinationFile = new File(IgniteCommons.getIgniteStorageDirectory());
        destinationFile =  new File(destinationFile, path);
        uri = Uri.parse(destinationFile.getAbsolutePath());

        this.destinationUri = uri;

        Logger.d("DownloadRequest: setDestinationURI: " + this.destinationUri);
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.downloadStatusListener = listener;
        return this;
    }

    public DownloadRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setUri(Uri uri){
        this.uri = uri;
        return this;
    }

    public boolean showNotificationComplete() {
        return (notificationVisibility == 1
                || notificationVisibility == 3);
    }

    public boolean showNotificationProgress() {
        return (notificationVisibility == 0
                || notificationVisibility == 1);
    }

    /**
     * Higher priority sorts first, because right - left is negative when this priority is larger
     * (HIGH 2 against NORMAL 1 gives -1). Equal priorities fall back to ascending download id, so
     * earlier ids come out first.
     */
    @Override
    public int compareTo(DownloadRequest other) {
        int left = this.getPriority();
        int right = other.getPriority();
        return left == right ? (int) (this.downloadId - other.downloadId) : right - left;
    }

    public void setVisibleInDownloadsUi(boolean visibleInDownloadsUi) {
    }
}
