package com.welsavel.ignite.helper;

import android.os.Handler;
import android.os.HandlerThread;

import com.welsavel.ignite.logger.Logger;

/**
 * One background thread that runs work in order. Work is posted under an id: while work of an id
 * is still waiting, posting the same id again does not queue it twice.
 */
public class UniqueWorkQueue {

    private final HandlerThread thread;
    private final Handler handler;
    private final String name;
    private final Object waitingMarker = new Object();

    public UniqueWorkQueue(String name) {
        this.name = name;
        thread = new HandlerThread("UniqueWorkQueue-" + name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Queues the runnable unless work with this id is already waiting; returns whether it was queued. */
    public synchronized boolean run(final int uniqueId, final Runnable runnable) {
        if (handler.hasMessages(uniqueId, waitingMarker)) {
            Logger.d("[UniqueWorkQueue " + name + "] work " + uniqueId + " is already waiting");
            return false;
        }
        // An empty message marks the id as waiting until the runnable starts.
        handler.sendMessage(handler.obtainMessage(uniqueId, waitingMarker));
        return handler.post(() -> {
            synchronized (UniqueWorkQueue.this) {
                handler.removeMessages(uniqueId, waitingMarker);
            }
            try {
                runnable.run();
            } catch (RuntimeException e) {
                Logger.e("[UniqueWorkQueue " + name + "] work " + uniqueId + " failed", e);
            }
        });
    }

    /** Stops the thread once the work already queued has run. */
    public void quit() {
        thread.quitSafely();
    }
}
