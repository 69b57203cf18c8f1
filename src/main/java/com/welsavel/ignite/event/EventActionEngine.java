package com.welsavel.ignite.event;

/**
 * Maps an event to the actions it triggers.
 */
public interface EventActionEngine {
    /**
     * @return the actions to trigger for the event, or null for none
     */
    int[] actionsForEvent(int eventCode);
}
