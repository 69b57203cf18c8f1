/*
 * Turns Android network callbacks into delayed, de-duplicated connectivity events for registered
 * listeners. One shared instance registers a network callback in startListening. Its onAvailable
 * and onLost route to postUpNotifications and postDownNotifications, which schedule the three
 * notify runnables on a private background Handler. A loss posts a down event after
 * notificationDelay and an extended-down event after notificationExtendedDelay. A later
 * availability cancels whichever of those has not yet run. Listeners are called on the handler
 * thread while the runnables hold listenersLock, the same lock that guards add and remove.
 */
package com.welsavel.igniteui.notification;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.welsavel.ignite.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityNotificationManager {

    public static final String              TAG                                   = "[" + ConnectivityNotificationManager.class.getSimpleName() + "] ";
    /**
     * Default wait in milliseconds before a loss is reported, so a network that comes back within
     * five seconds produces no down event.
     */
    public static final long                DEFAULT_NOTIFICATION_DELAY            = 5000;
    /**
     * Default wait for the extended-down event, counted from the same loss as the short delay, so
     * with the defaults it fires five seconds after the down event.
     */
    public static final long                DEFAULT_NOTIFICATION_DELAY_LONG       = 10000;
    /**
     * Set lazily by getInstance, or replaced directly by setTestingInstance.
     */
    public static ConnectivityNotificationManager instance                        = null;
    public final        List<ConnectivityEventListener> listeners                     = new ArrayList<>();
    public final        Object                    listenersLock                         = new Object();
    /**
     * Field initializers run before the constructor body, so all three runnables exist before
     * anything can post them.
     */
    public final        Runnable                  downRunnable                          = new DownNotifyRunnable(this);
    public final        Runnable                  upRunnable                            = new UpNotifyRunnable(this);
    public final        Runnable                  extendedDownRunnable                  = new ExtendedDownNotifyRunnable(this);
    public              ConnectivityManager       connectivityManager;
    public              ConnectivityCallback      connectivityCallback;
    public              Context                   appContext;
    public              Handler                   handler;
    public              long                      notificationDelay, notificationExtendedDelay;
    /**
     * True once an up event has been posted. Further up events are skipped until
     * resetConnectionUpCallbackCalled clears it, and down events leave it unchanged.
     */
    public              boolean                   upNotified;

    public ConnectivityNotificationManager(Context context) {
        this.appContext = context.getApplicationContext();
        // Listener callbacks run on this handler's own thread, not on the thread that reported the
        // network change.
        this.handler = createHandler();
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.notificationDelay = DEFAULT_NOTIFICATION_DELAY;
        this.notificationExtendedDelay = DEFAULT_NOTIFICATION_DELAY_LONG;
        this.upNotified = false;

    }

    // Accessors used by the notify runnables and the network callback.
    public static Handler getHandler(ConnectivityNotificationManager manager) {
        return manager.handler;
    }

    /**
     * The runnables lock on this object, so iterating the listeners cannot interleave with
     * addEventListener or removeEventListener.
     */
    public static Object getLock(ConnectivityNotificationManager manager) {
        return manager.listenersLock;
    }

    public static void requestDownNotifications(ConnectivityNotificationManager manager) {
        manager.postDownNotifications();
    }

    public static void requestUpNotifications(ConnectivityNotificationManager manager) {
        manager.postUpNotifications();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static synchronized ConnectivityNotificationManager getInstance(Context context) {
        if (instance == null) instance = new ConnectivityNotificationManager(context);
        return instance;
    }

    @VisibleForTesting
    public static void setTestingInstance(ConnectivityNotificationManager connectivityNotificationManager) {
        instance = connectivityNotificationManager;
    }

    @SuppressWarnings("unused")
    public void addEventListener(ConnectivityEventListener listener) {
        synchronized (listenersLock) {
            this.listeners.add(listener);
        }
    }

    @SuppressWarnings("unused")
    public void removeEventListener(ConnectivityEventListener listener) {
        synchronized (listenersLock) {
            this.listeners.remove(listener);
        }
    }

    public final void postDownNotifications() {
        Logger.d(TAG + "postNotifications: Connection: Down");

        // Earlier posts are not removed here; each runnable's run removes its own remaining
        // copies, so several losses before the delay yield one event. Example: losses at 0 s and 2
        // s queue downRunnable for 5 s and 7 s, and the 5 s run removes the 7 s copy.
        handler.postDelayed(extendedDownRunnable, notificationExtendedDelay);
        handler.postDelayed(downRunnable, notificationDelay);
    }

    public final void postUpNotifications() {
        Logger.d(TAG + "postNotifications: Connection: Up");

        // Cancelling both pending down runnables first means a loss at 0 s followed by
        // availability at 3 s delivers no down or extended-down event at all.
        handler.removeCallbacks(downRunnable);
        handler.removeCallbacks(extendedDownRunnable);
        if (!upNotified) {
            handler.post(upRunnable);

            upNotified = true;
        }

    }

    public final Handler createHandler() {
        // The thread is started before getLooper, which waits until the thread's looper is ready.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public long getNotificationDelay() {
        return notificationDelay;
    }

    public long getNotificationExtendedDelay() {
        return notificationExtendedDelay;
    }

    public boolean isConnected() {
        boolean currentNetworkState = false;
        if (connectivityManager != null) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            // Returns true only when the active network advertises internet capability; with no
            // ConnectivityManager or no capabilities the result stays false.
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                currentNetworkState = true;
            }
            Logger.d(TAG + "isConnected: network state New : " + currentNetworkState);
        }
        return currentNetworkState;
    }

    public void notifyConnectivityDown() {
        // Does not take listenersLock itself; the notify runnables call it while holding that
        // lock.
        for (ConnectivityEventListener listener : listeners) {
            listener.onNotifyConnectivityDown();
        }
    }

    public void notifyConnectivityUp() {
        for (ConnectivityEventListener listener : listeners) {
            listener.onNotifyConnectivityUp();
        }
    }

    public void notifyExtendedConnectivityDown() {
        for (ConnectivityEventListener listener : listeners) {
            listener.onExtendedConnectivityDown();
        }
    }

    public void postNotifications() {
        // Chooses up or down from the current state instead of waiting for a network callback.
        if (isConnected()) {
            postUpNotifications();
        } else {
            postDownNotifications();
        }
    }

    public void resetConnectionUpCallbackCalled() {
        this.upNotified = false;
    }

    @SuppressWarnings("unused")
    public synchronized void startListening() {
        // The null check makes repeated calls harmless: only the first registers a callback and
        // posts the current state.
        if (connectivityCallback == null) {
            connectivityCallback = new ConnectivityCallback(appContext);
            connectivityCallback.enable();
            postNotifications();
            Logger.d(TAG + "startListening: initialized connectivity event receiver!");
        }
    }

    @SuppressWarnings("unused")
    public synchronized void stopListening() {
        if (connectivityCallback != null) {
            connectivityCallback.disable();
            // Clearing the field lets a later startListening register a fresh callback.
            connectivityCallback = null;
            Logger.d(TAG + "stopListening: destroyed connectivity event receiver!");
        }
    }

    public interface ConnectivityEventListener {
        void onNotifyConnectivityDown();

        void onNotifyConnectivityUp();

        void onExtendedConnectivityDown();
    }

    public class OnePostNotifyRunnable implements Runnable {
        @Override
        public void run() {
            // Removing its own queued copies when it runs collapses duplicate posts of the same
            // runnable into one run; each subclass calls super.run first to get this.
            getHandler(ConnectivityNotificationManager.this).removeCallbacks(this);
        }
    }

    public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

        public final Context context;

        public ConnectivityCallback(Context context) {
            this.context = context;
        }

        public void disable() {
            if (context == null) return;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(this);
        }

        public void enable() {
            if (context == null) return;
            // Matches networks that use cellular or Wi-Fi transport. The same object is registered
            // here and unregistered in disable.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerNetworkCallback(request, this);
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            Logger.d(TAG + " Network onAvailable");
            // Pending down events are cancelled, and upRunnable is posted at most once until the
            // flag is reset.
            requestUpNotifications(ConnectivityNotificationManager.this);
        }

        @Override
        public void onLost(@NonNull Network network) {
            Logger.d(TAG + " Network onLost");
            requestDownNotifications(ConnectivityNotificationManager.this);
        }
    }

}
