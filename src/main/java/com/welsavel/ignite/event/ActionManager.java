package com.welsavel.ignite.event;

import com.welsavel.ignite.logger.Logger;

/**
 * Passes triggered actions to the registered listeners, on the thread that triggers them.
 */
public class ActionManager extends ListenerManager<ActionCallback> {

    public void triggerAction(int actionCode) {
        Logger.d("[ActionManager] triggerAction: " + actionCode);
        tellEach("action " + actionCode, callback -> callback.onActionTrigger(actionCode));
    }
}
