package com.welsavel.ignitefolder.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Process and session ids that follow a smart-folder start through its persistent requests (as
 * the requests' metadata, in JSON).
 */
public class TrackingInfo {
    public final String processId;
    public final String sessionId;

    public TrackingInfo(String processId, String sessionId) {
        this.processId = processId;
        this.sessionId = sessionId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Parses what toString wrote; null when the text is not such JSON.
     */
    public static TrackingInfo fromString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(text, TrackingInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
