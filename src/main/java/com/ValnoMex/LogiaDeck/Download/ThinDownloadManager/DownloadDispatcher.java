/*
 * Runs as a thread that blocks on the shared request queue, skips requests canceled before they
 * start and executes the rest one at a time. execute repeats attempt under the request's retry
 * policy and reports size, progress, completion or failure through the delivery. attempt checks
 * the network, opens and pins a connection and chooses append or overwrite from the response code,
 * and transfer streams the body into the file. quit, the request's cancel flag and non-retriable
 * failures end the work, and the request's finish runs however execute ends.
 */
package com.ValnoMex.LogiaDeck.Download.ThinDownloadManager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Pair;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.ValnoMex.LogiaDeck.Networking.DataBucketHelper;
import com.ValnoMex.LogiaDeck.Networking.NetworkHelper;
import com.welsavel.ignite.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.HttpsURLConnection;

/**
 * Worker thread of the thin manager: takes requests from the shared queue and downloads each one
 * over HTTPS through the APN-preferred network helper (pinned), resuming a partial file with a
 * Range request. Outcomes go to the ResponseDelivery.
 */
public class DownloadDispatcher extends Thread {
    public static final String TAG = "[DownloadDispatcher] ";
    private static final int BUFFER_SIZE = 8192;

    private final BlockingQueue<DownloadRequest> queue;
    private final DownloadRequestQueue.ResponseDelivery delivery;
    /**
     * volatile so that a quit set from another thread is seen both by run and by the copy loop in
     * transfer.
     */
    private volatile boolean quit = false;

    /**
     * Failure of one attempt: reason is an HTTP status or a DownloadManager ERROR_* code;
     * retriable failures may be tried again under the request's retry policy.
     */
    static class DownloadFailure extends Exception {
        final int reason;
        final boolean retriable;

        DownloadFailure(int reason, String message, boolean retriable) {
            super(message);
            this.reason = reason;
            this.retriable = retriable;
        }
    }

    /**
     * The request was canceled while downloading.
     */
    static class Canceled extends Exception {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public DownloadDispatcher(BlockingQueue queue, DownloadRequestQueue.ResponseDelivery delivery) {
        this.queue = queue;
        this.delivery = delivery;
    }

    public void quit() {
        quit = true;
        // The interrupt wakes a thread blocked in queue.take, which the flag alone would not do.
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            DownloadRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored, and the loop waits for the next request.
                if (quit) {
                    return;
                }
                continue;
            }
            if (request.isCanceled()) {
                Logger.d(TAG + "skipping canceled download " + request.getDownloadId());
                continue;
            }
            execute(request);
        }
    }

    final void execute(DownloadRequest request) {
        // The tag combines URI and download id and is handed to the network helper with each
        // connection.
        request.setRequestTag(request.getUri().toString() + "#" + request.getDownloadId());
        File file = new File(request.getDestinationURI().getPath());
        RetryPolicy retryPolicy = request.getRetryPolicy();
        int previousTag = TrafficStats.getThreadStatsTag();
        // This thread's traffic is counted under the download data bucket until finally restores
        // the previous tag.
        TrafficStats.setThreadStatsTag(DataBucketHelper.getDownloadBucket().id);
        try {
            while (true) {
                try {
                    // The policy's current timeout, grown by each retry, serves as both the
                    // connect and the read timeout of this attempt.
                    attempt(request, file, retryPolicy.getCurrentTimeout());
                    Logger.d(TAG + "download " + request.getDownloadId() + " complete: " + file);
                    delivery.postComplete(request);
                    return;
                } catch (DownloadFailure failure) {
                    if (!failure.retriable) {
                        fail(request, file, failure.reason, failure.getMessage());
                        return;
                    }
                    try {
                        // retry throws once the policy's retries are used up, which turns the last
                        // retriable failure into a final one.
                        retryPolicy.retry();
                        Logger.d(TAG + "download " + request.getDownloadId() + " retry " + retryPolicy.getCurrentRetryCount()
                                + " after: " + failure.getMessage());
                    } catch (RetryPolicy.RetryError noMore) {
                        fail(request, file, failure.reason, failure.getMessage());
                        return;
                    }
                }
            }
        } catch (Canceled canceled) {
            Logger.d(TAG + "download " + request.getDownloadId() + " canceled");
            // A cancel removes the partial file and posts no outcome to the delivery.
            file.delete();
        } finally {
            TrafficStats.setThreadStatsTag(previousTag);
            // Runs after success, failure and cancel alike.
            request.finish();
        }
    }

    private void fail(DownloadRequest request, File file, int reason, String message) {
        Logger.e(TAG + "download " + request.getDownloadId() + " failed (" + reason + "): " + message);
        // Because the partial file is deleted, a later request for the same file starts from zero
        // instead of resuming.
        file.delete();
        delivery.postFailed(request, reason, message);
    }

    private void attempt(DownloadRequest request, File file, int timeoutMs) throws DownloadFailure, Canceled {
        if (!isNetworkAllowed(request.getAllowedNetworks())) {
            // A missing or disallowed network ends this request without a retry, with the download
            // manager's queued-for-Wi-Fi reason.
            throw new DownloadFailure(DownloadManager.PAUSED_QUEUED_FOR_WIFI, "no allowed network for this download", false);
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new DownloadFailure(DownloadManager.ERROR_FILE_ERROR, "cannot create " + dir, false);
        }
        // Bytes left by an earlier retriable attempt are kept, so the next attempt resumes after
        // them.
        long existing = file.isFile() ? file.length() : 0;
        NetworkHelper networkHelper = AppDataManager.Companion.getInstance().preferApnNetworkHelper();
        HttpsURLConnection connection = null;
        try {
            connection = networkHelper.openUrlConnection(new URL(request.getUri().toString()), request.getRequestTag());
            if (connection == null) {
                // A null connection counts as retriable, like a network error.
                throw new DownloadFailure(DownloadManager.ERROR_UNKNOWN, "no connection", true);
            }
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            List headers = request.getHeaders();
            if (headers != null) {
                for (Object header : headers) {
                    Pair<String, String> pair = (Pair<String, String>) header;
                    connection.setRequestProperty(pair.first, pair.second);
                }
            }
            if (existing > 0) {
                // Asks for the rest of the file; for example, 1000 bytes on disk sends
                // "bytes=1000-".
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            // Pinning may return a different connection object; it replaces the original, so the
            // disconnect in finally closes the one actually used.
            HttpsURLConnection pinned = networkHelper.pinConnection(connection);
            if (pinned == null) {
                throw new DownloadFailure(DownloadManager.ERROR_UNKNOWN, "pinning could not be set up", false);
            }
            connection = pinned;
            int status = connection.getResponseCode();
            boolean append;
            // 206 is accepted only when resuming. 200 means the whole file is being sent, so
            // existing is reset and the file is overwritten. A 5xx status may be retried. Any
            // other status, such as 4xx, 416, or 206 without a partial file, is final, with the
            // status as the reason.
            if (status == HttpsURLConnection.HTTP_PARTIAL && existing > 0) {
                append = true;
            } else if (status == HttpsURLConnection.HTTP_OK) {
                append = false;
                existing = 0;
            } else if (status >= 500) {
                throw new DownloadFailure(status, "server answered " + status, true);
            } else {
                throw new DownloadFailure(status, "server answered " + status, false);
            }
            long length = connection.getContentLengthLong();
            // The total counts the bytes already on disk: existing 1000 with Content-Length 4000
            // gives 5000. An unknown length gives -1.
            long total = length < 0 ? -1 : existing + length;
            delivery.postSize(request, total);
            transfer(request, connection.getInputStream(), file, append, existing, total);
        } catch (IOException e) {
            // Network and file errors are retriable, and since the partial file stays, the retry
            // resumes it. DownloadFailure and Canceled are not IOExceptions and pass through
            // unchanged.
            throw new DownloadFailure(DownloadManager.ERROR_HTTP_DATA_ERROR, e.toString(), true);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void transfer(DownloadRequest request, InputStream body, File file, boolean append, long downloaded, long total)
            throws IOException, DownloadFailure, Canceled {
        try (InputStream in = body; OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked once per chunk of up to BUFFER_SIZE bytes, before the chunk is written,
                // so a cancel or quit takes effect within one read.
                if (request.isCanceled() || quit) {
                    throw new Canceled();
                }
                out.write(buffer, 0, n);
                downloaded += n;
                // The percentage covers the whole file, resumed bytes included: 2500 of 5000 gives
                // 50. It is -1 when the size is unknown.
                int progress = total > 0 ? (int) (downloaded * 100 / total) : -1;
                delivery.postProgress(request, total, downloaded, progress);
            }
        }
        // With a known size, a body that ends early or runs long fails retriably; for example,
        // 4800 of 5000 bytes. The partial file is kept, so the retry resumes it with a Range
        // request.
        if (total >= 0 && downloaded != total) {
            throw new DownloadFailure(DownloadManager.ERROR_HTTP_DATA_ERROR, "got " + downloaded + " of " + total + " bytes", true);
        }
    }

    /**
     * Whether the active network's type is in the DownloadManager.Request NETWORK_* bitmask.
     */
    private static boolean isNetworkAllowed(int allowedNetworks) {
        ConnectivityManager manager = (ConnectivityManager) IgniteCommons.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as no allowed network.
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Wi-Fi and Ethernet both count as NETWORK_WIFI, and every other type counts as
        // NETWORK_MOBILE; for example, a Wi-Fi-only mask on cellular gives false.
        int type = info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET
                ? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_MOBILE;
        return (allowedNetworks & type) != 0;
    }
}
