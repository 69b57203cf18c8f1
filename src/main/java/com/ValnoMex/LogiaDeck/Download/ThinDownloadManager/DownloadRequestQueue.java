/*
 * Runs thin downloads on a fixed set of DownloadDispatcher threads that all take from one
 * PriorityBlockingQueue, while a synchronized set tracks requests that are neither finished nor
 * canceled. add puts a request in both places; cancel and cancelAll flag it and drop it from the
 * set; finish drops it once it ends and asks the network helper to close its connection. Nothing
 * is processed until start runs. ResponseDelivery passes results to listeners by posting onto the
 * given Handler's thread, and release empties and nulls everything after stopping the dispatchers.
 */
package com.ValnoMex.LogiaDeck.Download.ThinDownloadManager;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.ValnoMex.LogiaDeck.Networking.AppDataManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadRequestQueue {

    protected static final int NETWORK_STATE_DISCONNECTED = 0;
    protected static final int NETWORK_STATE_WIFI_ONLY = 1;
    protected static final int NETWORK_STATE_MOBILE_ONLY = 2;
    protected static final int NETWORK_STATE_BOTH = 3;

    /**
     * Raw set of DownloadRequest; every use in this class synchronizes on the set itself.
     */
    public Set activeRequests;
    public PriorityBlockingQueue pendingQueue;
    public DownloadDispatcher[] dispatchers;
    public AtomicLong idGenerator;
    public ResponseDelivery responseDelivery;


    public DownloadRequestQueue(@NonNull Handler handler, int threadPoolSize) {
        activeRequests = new HashSet<>();
        pendingQueue = new PriorityBlockingQueue<DownloadRequest>();
        idGenerator = new AtomicLong();

        // Only 1 to 4 dispatcher threads are accepted, and no thread exists yet when this throws.
        if (threadPoolSize <= 0 || threadPoolSize > 4)
            throw new IllegalArgumentException("Invalid DownloadRequestQueue thread pool size");

        responseDelivery = new ResponseDelivery(handler);
        // Empty slots only; start creates the threads.
        dispatchers = new DownloadDispatcher[threadPoolSize];
    }

    public void add(DownloadRequest request) {
        request.setQueue(this);
        synchronized (activeRequests) {
            activeRequests.add(request);
        }

        // Enqueued outside the lock because PriorityBlockingQueue is thread-safe on its own; a
        // dispatcher may take the request at once, so the queue field and the id must already be
        // set.
        pendingQueue.add(request);
    }

    /**
     * Searches the active set by id; returns false if the id was never added, has finished or was
     * already canceled. The request is flagged but stays in pendingQueue.
     */
    public boolean cancel(long downloadId) {
        synchronized (activeRequests) {
            DownloadRequest request = null;
            Iterator<DownloadRequest> iterator = activeRequests.iterator();
            while (iterator.hasNext()) {
                DownloadRequest candidate = iterator.next();
                if (candidate.getDownloadId() == downloadId) {
                    request = candidate;
                    break;
                }
            }

            if (request != null) {
                activeRequests.remove(request);
                request.cancel();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Flags every active request and empties the set; their pending entries stay queued with the
     * flag set.
     */
    public void cancelAll() {

        synchronized (activeRequests) {
            final Iterator<DownloadRequest> iterator = (Iterator<DownloadRequest>) activeRequests.iterator();

            while (iterator.hasNext()) {
                DownloadRequest request = iterator.next();
                request.cancel();
            }
            activeRequests.clear();
        }

    }

    /**
     * Clears the set under its own lock, drops the pending queue, then has quitDispatchers stop
     * the threads before the slots are nulled, since quitDispatchers reads the array.
     */
    public void release() {
        if (activeRequests != null) {
            synchronized (activeRequests) {
                activeRequests.clear();
                activeRequests = null;
            }
        }
        if (pendingQueue != null) {
            pendingQueue = null;
        }
        if (dispatchers != null) {
            quitDispatchers();
            for (int i = 0; i < dispatchers.length; i++) {
                dispatchers[i] = null;
            }
            dispatchers = null;
        }
    }

    public void finish(final DownloadRequest request) {
        // Reads the field into a local first, so a release that nulls activeRequests turns this
        // call into a no-op instead of locking on null.
        final Set requests = activeRequests;
        if (requests != null) {
            synchronized (requests) {
                requests.remove(request);
                // Closes the connection registered under the request's tag, done while the set's
                // lock is held.
                AppDataManager.Companion.getInstance().preferApnNetworkHelper()
                        .requestCloseUrlConnection(request.getRequestTag());
            }
        }
    }

    public final void quitDispatchers() {
        for (int i = 0; i < dispatchers.length; i++) {
            final DownloadDispatcher dispatcher = dispatchers[i];
            // Slots still empty before the first start are skipped.
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    public void start() {
        // Dispatchers already in the slots are quit before being replaced; the new threads are
        // named DownloadDispatcher-0 to DownloadDispatcher-(n-1).
        quitDispatchers();
        for (int i = 0; i < dispatchers.length; i++) {
            final DownloadDispatcher downloadDispatcher = new DownloadDispatcher(pendingQueue, responseDelivery);
            dispatchers[i] = downloadDispatcher;
            downloadDispatcher.setName("DownloadDispatcher-" + i);
            downloadDispatcher.start();
        }
    }

    /**
     * Moves listener callbacks off the dispatcher threads onto the Handler's looper thread, one
     * handler.post per event. Each request needs a listener, which ThinDownloadManager.add sets.
     */
    public class ResponseDelivery {

        public final Executor executor;

        public ResponseDelivery(final Handler handler) {
            executor = new Executor() {
                @Override
                public void execute(Runnable r) {
                    handler.post(r);
                }
            };
        }

        public void postComplete(final DownloadRequest request) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    request.getDownloadStatusListener().onDownloadComplete(request.getDownloadId());
                }
            });
        }

        public void postFailed(final DownloadRequest request, final int errorCode, final String errorMessage) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    request.getDownloadStatusListener().onDownloadFailed(request.getDownloadId(), errorCode, errorMessage);
                }
            });
        }

        public void postProgress(final DownloadRequest request, final long totalBytes, final long downloadedBytes, final int progress) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    request.getDownloadStatusListener().onProgress(request.getDownloadId(), totalBytes, downloadedBytes, progress);
                }
            });
        }

        public void postSize(final DownloadRequest request, final long totalBytes) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    request.getDownloadStatusListener().onDownloadSize(request.getDownloadId(), totalBytes);
                }
            });
        }
    }


}
