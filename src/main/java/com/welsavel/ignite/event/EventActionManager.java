package com.welsavel.ignite.event;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the engines that map events to actions.
 */
public class EventActionManager extends ListenerManager<EventActionEngine> {

    /**
     * @return the actions every registered engine gives for the event, each once, in order
     */
    public int[] actionsForEvent(int eventCode) {
        Set<Integer> actions = new LinkedHashSet<>();
        tellEach("actionsForEvent(" + eventCode + ")", engine -> {
            int[] engineActions = engine.actionsForEvent(eventCode);
            if (engineActions != null) {
                for (int action : engineActions) {
                    actions.add(action);
                }
            }
        });
        int[] result = new int[actions.size()];
        int i = 0;
        for (int action : actions) {
            result[i++] = action;
        }
        return result;
    }
}
