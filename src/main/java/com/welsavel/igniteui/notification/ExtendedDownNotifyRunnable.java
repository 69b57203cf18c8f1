/*
 * After the longer delay, drops its other queued copies, then reports extended loss to listeners
 * on the handler thread while holding the listener lock.
 */
package com.welsavel.igniteui.notification;

public class ExtendedDownNotifyRunnable extends ConnectivityNotificationManager.OnePostNotifyRunnable {
    public final ConnectivityNotificationManager manager;

    public ExtendedDownNotifyRunnable(ConnectivityNotificationManager manager) {
        manager.super();
        this.manager = manager;
    }

    @Override
    public void run() {
        super.run();
        synchronized (ConnectivityNotificationManager.getLock(manager)) {
            manager.notifyExtendedConnectivityDown();
        }
    }
}
