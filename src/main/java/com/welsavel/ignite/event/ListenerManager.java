package com.welsavel.ignite.event;

import com.welsavel.ignite.logger.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Listeners kept by strong reference until removed; they are told on the caller's thread, and a
 * listener may remove itself (or another) while it is told. A failing listener does not keep the
 * others from being told.
 */
public class ListenerManager<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void registerCallback(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallback(T listener) {
        listeners.remove(listener);
    }

    protected void tellEach(String what, Consumer<T> call) {
        for (T listener : listeners) {
            if (!listeners.contains(listener)) {
                continue;
            }
            try {
                call.accept(listener);
            } catch (Exception e) {
                Logger.e("[" + getClass().getSimpleName() + "] " + what + " failed in " + listener.getClass().getName(), e);
            }
        }
    }
}
