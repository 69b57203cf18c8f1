package com.welsavel.ignite.event;

import com.welsavel.ignite.logger.Logger;

/**
 * Sends events to the registered listeners and then triggers the actions the event-action
 * engines map the event to, all on the sender's thread.
 */
public class EventManager extends ListenerManager<EventCallback> {

    private final EventActionManager eventActionManager;
    private final ActionManager actionManager;

    public EventManager(EventActionManager eventActionManager, ActionManager actionManager) {
        this.eventActionManager = eventActionManager;
        this.actionManager = actionManager;
    }

    public void sendEvent(int eventCode) {
        Logger.d("[EventManager] sendEvent: " + eventCode);
        tellEach("event " + eventCode, callback -> callback.onEvent(eventCode));
        if (eventActionManager != null && actionManager != null) {
            for (int action : eventActionManager.actionsForEvent(eventCode)) {
                actionManager.triggerAction(action);
            }
        }
    }
}
