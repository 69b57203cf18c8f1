package com.welsavel.ignite.event;

/**
 * Told of every event sent through the {@link EventManager}.
 */
public interface EventCallback {
    void onEvent(int eventCode);
}
