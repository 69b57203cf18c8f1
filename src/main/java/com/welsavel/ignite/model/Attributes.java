/*
 * Keeps a string-keyed map of values that serialises to JSON through Gson and reads back through
 * lenient getters. Those getters accept the boxed type that was put, a Double produced by the JSON
 * round trip, or a numeric or boolean string. The named getters and setters are thin wrappers over
 * that map with fixed keys and their own defaults. The reporting Source is held twice: as a
 * transient object cache and as a plain metadata map under KEY_SOURCE, so only the map survives
 * toJson and getSource rebuilds the object from it on first use.
 */
package com.welsavel.ignite.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.welsavel.ignite.config.CurrentEligibleWizardWindow;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.reporting.SourcesKt;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The key/value bag a task, a report or a request carries along. It is stored inside TaskInfo as
 * JSON ({"dataMap": {...}}), so after a round trip numbers come back as Double: the typed getters
 * convert them back. The named properties are kept under the keys the rest of the app reads
 * directly (for example "keyTriggerSource", "DeviceState", "sessionId").
 */
public class Attributes {

    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_PROCESS_ID = "keyProcessId";
    public static final String KEY_TRIGGER_SOURCE = "keyTriggerSource";
    public static final String KEY_DEVICE_STATE = "DeviceState";
    public static final String KEY_FLOW_TYPE = "flowType";
    public static final String KEY_RECOVERY = "recovery";
    public static final String KEY_NOTIFICATION_TYPE = "notificationType";
    public static final String KEY_NOTIFICATION_ID = "keyNotificationId";
    public static final String KEY_SOURCE = "keySource";
    public static final String KEY_DYNAMIC_RESPONSE_EVENT_CODE = "keyDynamicResponseEventCode";
    public static final String KEY_OPT_IN_FOTA = "keyOptInFota";
    public static final String KEY_SHOW_PROGRESS_NOTIFICATIONS = "keyShowProgressNotifications";
    public static final String KEY_PROGRESS_NOTIFICATION_PRIORITY = "keyProgressNotificationPriority";
    public static final String KEY_TRACKING_URL = "keyTrackingUrl";
    public static final String KEY_IMPRESSION_TRACKING_URL = "keyImpressionTrackingUrl";
    public static final String KEY_REQUEST_TYPE = "keyAttributionRequestType";
    public static final String KEY_REPEAT_INTERVAL = "keyRepeatInterval";
    public static final String KEY_OID = "oid";
    public static final String KEY_APP_LIST_WINDOW = "keyAppListWindow";

    /**
     * One shared Gson instance serves fromJson, toJson and the window conversion; Gson instances
     * can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * A LinkedHashMap keeps insertion order, so toJson and toString list keys in the order they
     * were first put.
     */
    @SerializedName("dataMap")
    private Map<String, Object> data = new LinkedHashMap<>();

    /** Not serialised: the Source object last set; after a JSON round trip it is rebuilt from its metadata. */
    private transient Source source;

    public Attributes() {
    }

    /**
     * Null or empty input gives an empty bag without reaching Gson. Gson itself returns null for
     * input such as the literal null, and data comes back null when the JSON sets dataMap to null,
     * so both cases are normalised here and the caller always receives a bag with a usable map.
     */
    public static Attributes fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return new Attributes();
        }
        Attributes attributes = GSON.fromJson(json, Attributes.class);
        if (attributes == null) {
            return new Attributes();
        }
        if (attributes.data == null) {
            attributes.data = new LinkedHashMap<>();
        }
        return attributes;
    }

    /**
     * The transient source field is skipped, so the Source survives only as its metadata map under
     * KEY_SOURCE.
     */
    public String toJson() {
        return GSON.toJson(this);
    }

    /** A copy whose map can be changed without touching this one (values themselves are shared). */
    public Attributes copy() {
        // The Source object is shared with the copy, not cloned.
        Attributes copy = new Attributes();
        copy.data.putAll(getData());
        copy.source = source;
        return copy;
    }

    /**
     * Re-creates the map lazily, so every accessor works even if deserialisation left the field
     * null.
     */
    public Map<String, Object> getData() {
        if (data == null) {
            data = new LinkedHashMap<>();
        }
        return data;
    }

    // ---- typed bag ----

    public void put(String key, Object value) {
        // A null value still stores the key, so contains(key) is true while every getter returns
        // its default.
        getData().put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    /**
     * Stored as an Integer here, but after toJson and fromJson the same key holds a Double such as
     * 5.0, which is why the readers below accept any Number.
     */
    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    /**
     * A stored null and a missing key both give defaultValue.
     */
    public Object getObject(String key, Object defaultValue) {
        Object value = getData().get(key);
        return value != null ? value : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object value = getData().get(key);
        if (value == null) {
            return defaultValue;
        }
        // A whole Double such as 12345.0 becomes "12345" rather than "12345.0", so ids stored as
        // numbers read back the same before and after JSON. NaN fails the equality test and
        // infinities are excluded, so both fall through to String.valueOf, as does 2.5, giving
        // "2.5".
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            // a whole number that went through JSON
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    /**
     * Only a Boolean or the strings "true" and "false" in any letter case count; a number, "yes"
     * or a missing key gives defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = getData().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) return true;
            if ("false".equalsIgnoreCase((String) value)) return false;
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object value = getData().get(key);
        // Number.intValue truncates toward zero, so a stored 2.7 gives 2. A string goes through
        // Double.parseDouble after trimming, so " 42.0 " gives 42, while "abc" falls through to
        // defaultValue.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException ignored) {
                // fall through
            }
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object value = getData().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            // Long.parseLong is tried first, so a string such as "9007199254740993" keeps all its
            // digits, which a double cannot hold. Only if that fails is the string read as a
            // double, so "1.5E3" gives 1500.
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException ignored) {
                    // fall through
                }
            }
        }
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        Object value = getData().get(key);
        // Any Number widens to double; a trimmed numeric string such as "0.25" is parsed, and
        // anything else gives defaultValue.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException ignored) {
                // fall through
            }
        }
        return defaultValue;
    }

    public boolean contains(String key) {
        return getData().containsKey(key);
    }

    public void remove(String key) {
        getData().remove(key);
    }

    // ---- named properties ----

    /** The id of the session a flow runs in; "" when none was set. */
    public String getSessionId() {
        // Because getString maps a stored null to the default, this getter and getProcessId never
        // return null, even after setSessionId(null); most other string properties default to null
        // instead.
        return getString(KEY_SESSION_ID, "");
    }

    public void setSessionId(String sessionId) {
        put(KEY_SESSION_ID, sessionId);
    }

    /** The id of the process (one run of a flow, shared by its tasks); "" when none was set. */
    public String getProcessId() {
        return getString(KEY_PROCESS_ID, "");
    }

    public void setProcessId(String processId) {
        put(KEY_PROCESS_ID, processId);
    }

    public String getTriggerSource() {
        return getString(KEY_TRIGGER_SOURCE, null);
    }

    public void setTriggerSource(String triggerSource) {
        put(KEY_TRIGGER_SOURCE, triggerSource);
    }

    public String getDeviceState() {
        return getString(KEY_DEVICE_STATE, null);
    }

    public void setDeviceState(String deviceState) {
        put(KEY_DEVICE_STATE, deviceState);
    }

    /** The GetApps flow type, -1 when none was set. */
    public int getFlowType() {
        return getInt(KEY_FLOW_TYPE, -1);
    }

    public void setFlowType(int flowType) {
        putInt(KEY_FLOW_TYPE, flowType);
    }

    public boolean isRecovery() {
        return getBoolean(KEY_RECOVERY, false);
    }

    public String getNotificationType() {
        return getString(KEY_NOTIFICATION_TYPE, null);
    }

    public void setNotificationType(String notificationType) {
        put(KEY_NOTIFICATION_TYPE, notificationType);
    }

    public void removeNotificationType() {
        remove(KEY_NOTIFICATION_TYPE);
    }

    public String getNotificationId() {
        return getString(KEY_NOTIFICATION_ID, null);
    }

    public void setNotificationId(String notificationId) {
        put(KEY_NOTIFICATION_ID, notificationId);
    }

    /** The code of the event to send once a dynamic GetApps response is stored; -1 when unset. */
    public int getDynamicResponseEventCode() {
        return getInt(KEY_DYNAMIC_RESPONSE_EVENT_CODE, -1);
    }

    public void setDynamicResponseEventCode(int eventCode) {
        putInt(KEY_DYNAMIC_RESPONSE_EVENT_CODE, eventCode);
    }

    public boolean getOptInFota() {
        return getBoolean(KEY_OPT_IN_FOTA, false);
    }

    public void setOptInFota(boolean optInFota) {
        putBoolean(KEY_OPT_IN_FOTA, optInFota);
    }

    public boolean getShowProgressNotifications() {
        return getBoolean(KEY_SHOW_PROGRESS_NOTIFICATIONS, false);
    }

    public void setShowProgressNotifications(boolean show) {
        putBoolean(KEY_SHOW_PROGRESS_NOTIFICATIONS, show);
    }

    /** The name of a DynamicProgressNotificationPriority, or null when none was set. */
    public String getProgressNotificationPriority() {
        return getString(KEY_PROGRESS_NOTIFICATION_PRIORITY, null);
    }

    public void setProgressNotificationPriority(String priority) {
        put(KEY_PROGRESS_NOTIFICATION_PRIORITY, priority);
    }

    public String getTrackingUrl() {
        return getString(KEY_TRACKING_URL, "");
    }

    public void setTrackingUrl(String trackingUrl) {
        put(KEY_TRACKING_URL, trackingUrl);
    }

    public String getImpressionTrackingUrl() {
        return getString(KEY_IMPRESSION_TRACKING_URL, "");
    }

    public void setImpressionTrackingUrl(String url) {
        put(KEY_IMPRESSION_TRACKING_URL, url);
    }

    /** The HTTP method of the attribution request (for example "GET" or "POST"), null when unset. */
    public String getRequestType() {
        return getString(KEY_REQUEST_TYPE, null);
    }

    public void setRequestType(String requestType) {
        put(KEY_REQUEST_TYPE, requestType);
    }

    public long getRepeatInterval() {
        return getLong(KEY_REPEAT_INTERVAL, 0L);
    }

    public void setRepeatInterval(long repeatInterval) {
        putLong(KEY_REPEAT_INTERVAL, repeatInterval);
    }

    /** The offer id the flow reports. */
    public String getOid() {
        return getString(KEY_OID, null);
    }

    public void setOid(String oid) {
        put(KEY_OID, oid);
    }

    public CurrentEligibleWizardWindow getAppListWindow() {
        // Before a JSON round trip the bag holds the CurrentEligibleWizardWindow object itself,
        // and it is returned as is. Afterwards the value is a generic map, which is turned back
        // into the type by re-serialising it to a JSON tree and reading that tree as
        // CurrentEligibleWizardWindow, giving a new object on each call.
        Object value = getData().get(KEY_APP_LIST_WINDOW);
        if (value == null) {
            return null;
        }
        if (value instanceof CurrentEligibleWizardWindow) {
            return (CurrentEligibleWizardWindow) value;
        }
        return GSON.fromJson(GSON.toJsonTree(value), CurrentEligibleWizardWindow.class);
    }

    public void setAppListWindow(CurrentEligibleWizardWindow window) {
        put(KEY_APP_LIST_WINDOW, window);
    }

    /** The reporting source of the flow; its metadata travels in the bag. */
    public Source getSource() {
        // A cached Source is returned as long as it is set, so a later put under KEY_SOURCE does
        // not replace it; only setSource does. When nothing is cached, KEY_SOURCE is read, and a
        // value that is not a Map leaves the result null. Entries with a null key or value are
        // dropped and keys are turned into strings before SourcesKt.create builds the Source,
        // which is then cached.
        if (source == null) {
            Object metadata = getData().get(KEY_SOURCE);
            if (metadata instanceof Map) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) metadata).entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        map.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                }
                source = SourcesKt.create(map);
            }
        }
        return source;
    }

    /**
     * Keeps the cached object and the bag entry in step. A null source removes the key, so
     * getSource cannot rebuild the old one later. Otherwise the metadata is copied into a new
     * HashMap held by the bag, separate from the Source's own map.
     */
    public void setSource(Source source) {
        this.source = source;
        if (source == null) {
            remove(KEY_SOURCE);
        } else {
            put(KEY_SOURCE, new HashMap<>(source.getMetadata()));
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Prints as "Attributes" followed by the map, for example Attributes{sessionId=abc,
        // flowType=2}.
        return "Attributes" + getData();
    }

    @Override
    public boolean equals(Object o) {
        // Only the maps are compared and the cached Source is ignored. An Integer 5 and a Double
        // 5.0 are not equal, so a bag built with putInt is not equal to its own JSON round trip.
        return o instanceof Attributes && getData().equals(((Attributes) o).getData());
    }

    @Override
    public int hashCode() {
        // Derived from the map alone, matching equals.
        return getData().hashCode();
    }
}
