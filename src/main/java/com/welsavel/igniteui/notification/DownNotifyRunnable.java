/*
 * On the manager's handler thread after the short delay, drops its other queued copies, then
 * reports connectivity loss to listeners under the listener lock.
 */
package com.welsavel.igniteui.notification;

public class DownNotifyRunnable extends ConnectivityNotificationManager.OnePostNotifyRunnable {
    public final ConnectivityNotificationManager manager;

    public DownNotifyRunnable(ConnectivityNotificationManager manager) {
        manager.super();
        this.manager = manager;
    }

    @Override
    public void run() {
        super.run();
        synchronized (ConnectivityNotificationManager.getLock(manager)) {
            manager.notifyConnectivityDown();
        }
    }
}
