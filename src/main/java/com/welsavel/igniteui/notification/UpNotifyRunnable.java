/*
 * Runs on the handler thread once connectivity returns, drops its other queued copies, then
 * reports the up event to listeners under the listener lock.
 */
package com.welsavel.igniteui.notification;

public class UpNotifyRunnable extends ConnectivityNotificationManager.OnePostNotifyRunnable {
    public final ConnectivityNotificationManager manager;

    public UpNotifyRunnable(ConnectivityNotificationManager manager) {
        manager.super();
        this.manager = manager;
    }

    @Override
    public void run() {
        super.run();
        synchronized (ConnectivityNotificationManager.getLock(manager)) {
            manager.notifyConnectivityUp();
        }
    }
}
