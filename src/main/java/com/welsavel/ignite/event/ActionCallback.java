package com.welsavel.ignite.event;

/**
 * Told of every action triggered through the {@link ActionManager}.
 */
public interface ActionCallback {
    void onActionTrigger(int actionCode);
}
