/*
 * A process-wide singleton keeps one failing flag and passes its two changes of state to weakly
 * held listeners. A recovery reported while nothing is failing is ignored, so listeners only ever
 * see failure and recovery alternate. Both notify methods take a snapshot of the listeners under
 * the lock and call them outside it, so a listener may register or unregister from inside its
 * callback.
 */
package com.welsavel.ignite.helper;

import com.welsavel.ignite.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Tells its listeners when the backend's certificate no longer matches the SSL pins
 * (notifySSLFailure) and when a pinned connection works again (notifySSLRecovery). A failure is
 * passed on once until the next recovery.
 */
public class SSLExpirationHelper {

    public interface SSLExpirationListener {
        void onSSLFailure(SSLPeerUnverifiedException exception);

        void onSSLRecovery();
    }

    private static final SSLExpirationHelper INSTANCE = new SSLExpirationHelper();

    /**
     * Weak references let a listener be garbage-collected without unregistering; cleared entries
     * are removed in liveListeners and unregisterCallback.
     */
    private final List<WeakReference<SSLExpirationListener>> listeners = new ArrayList<>();
    private boolean failing;

    public static SSLExpirationHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(SSLExpirationListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public synchronized void unregisterCallback(SSLExpirationListener listener) {
        // Removes every entry for this listener, so one registered twice goes at once, and drops
        // collected entries along the way.
        listeners.removeIf(ref -> ref.get() == null || ref.get() == listener);
    }

    public synchronized boolean isFailing() {
        return failing;
    }

    public void notifySSLFailure(SSLPeerUnverifiedException exception) {
        List<SSLExpirationListener> targets;
        synchronized (this) {
            if (failing) {
                return;
            }
            failing = true;
            targets = liveListeners();
        }
        Logger.w("[SSLExpirationHelper] pinned connection failed: " + exception.getMessage());
        for (SSLExpirationListener listener : targets) {
            listener.onSSLFailure(exception);
        }
    }

    public void notifySSLRecovery() {
        List<SSLExpirationListener> targets;
        synchronized (this) {
            if (!failing) {
                return;
            }
            failing = false;
            targets = liveListeners();
        }
        Logger.d("[SSLExpirationHelper] pinned connection works again");
        for (SSLExpirationListener listener : targets) {
            listener.onSSLRecovery();
        }
    }

    /**
     * Called only with the lock held; returns strong references so no listener can be collected
     * while the notify loop is running.
     */
    private List<SSLExpirationListener> liveListeners() {
        List<SSLExpirationListener> live = new ArrayList<>();
        listeners.removeIf(ref -> ref.get() == null);
        for (WeakReference<SSLExpirationListener> ref : listeners) {
            SSLExpirationListener listener = ref.get();
            if (listener != null) {
                live.add(listener);
            }
        }
        return live;
    }
}
