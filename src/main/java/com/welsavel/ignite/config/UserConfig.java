package com.welsavel.ignite.config;

import android.content.Context;

import androidx.collection.ArraySet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.ignite.storage.IgniteStorage;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The engine's per-device state that outlives a run: the configuration JSON last received from the
 * backend, the SSL pins in use, the self-update download, hibernation and the user's consents.
 * Kept in the secure store "UserConfig".
 */
public class UserConfig {

    public static final String STORAGE_NAME = "UserConfig";

    static final String KEY_IGNITE_CONFIG_JSON = "keyIgniteConfigJsonString";
    static final String KEY_SSL_PINS = "keySslPins";
    static final String KEY_NO_VALID_PINS_SSL_VERSION = "keyNoValidPinsSslVersion";
    static final String KEY_SELF_UPDATE_SHA2 = "keySelfUpdateSha2";
    static final String KEY_SELF_UPDATE_DOWNLOAD_QUEUE_ID = "keySelfUpdateDownloadQueueId";
    static final String KEY_DEVICE_HIBERNATE_WAKEUP_TIME = "keyDeviceHibernateWakeupTime";
    static final String KEY_TERMS_AND_CONDITIONS_ACCEPTED = "keyTermsAndConditionAccepted";
    static final String KEY_PERMANENT_OPT_OUT = "keyPermanentOptOut";

    private final IgniteStorage storage;
    private final Gson gson = new Gson();

    public UserConfig(Context context) {
        this(new IgniteSecureStorage(context, STORAGE_NAME));
    }

    public UserConfig(IgniteStorage storage) {
        this.storage = storage;
    }

    /** The configuration JSON last received from the backend, or null when none was received. */
    public String getIgniteConfigJsonString() {
        String json = storage.getString(KEY_IGNITE_CONFIG_JSON, null);
        return json == null || json.isEmpty() ? null : json;
    }

    public void setIgniteConfigJsonString(String json) {
        storage.setSync(KEY_IGNITE_CONFIG_JSON, json);
    }

    // ---- SSL pins ----

    public boolean isSSLPinsInfoExist() {
        return storage.contains(KEY_SSL_PINS);
    }

    public void setSSLPins(Set<String> pins) {
        storage.setSync(KEY_SSL_PINS, gson.toJson(pins));
    }

    /** The stored pins (empty when none are stored). */
    public Set<String> getSSLPins() {
        Set<String> pins = new ArraySet<>();
        String json = storage.getString(KEY_SSL_PINS, null);
        if (json != null) {
            Collection<String> stored = gson.fromJson(json, new TypeToken<List<String>>() { }.getType());
            if (stored != null) {
                pins.addAll(stored);
            }
        }
        return pins;
    }

    /**
     * The pin-list version for which no valid pin was left, 0 when the pins are fine. While it is
     * above 0 only the SSL revival task may run.
     */
    public int getNoValidPinsSSLVersion() {
        return storage.getInt(KEY_NO_VALID_PINS_SSL_VERSION, 0);
    }

    public void setNoValidPinsSSLVersion(int version) {
        storage.set(KEY_NO_VALID_PINS_SSL_VERSION, version);
    }

    // ---- self update ----

    public String getSelfUpdateSha2() {
        return storage.getString(KEY_SELF_UPDATE_SHA2, null);
    }

    public void setSelfUpdateSha2(String sha2) {
        storage.set(KEY_SELF_UPDATE_SHA2, sha2);
    }

    /** The download-manager id of the running self-update download, -1 when there is none. */
    public long getSelfUpdateDownloadQueueId() {
        return storage.getLong(KEY_SELF_UPDATE_DOWNLOAD_QUEUE_ID, -1L);
    }

    public void setSelfUpdateDownloadQueueId(long id) {
        storage.set(KEY_SELF_UPDATE_DOWNLOAD_QUEUE_ID, id);
    }

    // ---- hibernation and consents ----

    /** Epoch millis until which the engine hibernates, 0 when it does not. */
    public long getDeviceHibernateWakeupTime() {
        return storage.getLong(KEY_DEVICE_HIBERNATE_WAKEUP_TIME, 0L);
    }

    public void setDeviceHibernateWakeupTime(long time) {
        storage.set(KEY_DEVICE_HIBERNATE_WAKEUP_TIME, time);
    }

    public boolean getTermsAndConditionAccepted() {
        return storage.getBoolean(KEY_TERMS_AND_CONDITIONS_ACCEPTED, false);
    }

    public void setTermsAndConditionAccepted(boolean accepted) {
        storage.set(KEY_TERMS_AND_CONDITIONS_ACCEPTED, accepted);
    }

    public boolean getPermanentOptOut() {
        return storage.getBoolean(KEY_PERMANENT_OPT_OUT, false);
    }

    public void setPermanentOptOut(boolean optOut) {
        storage.set(KEY_PERMANENT_OPT_OUT, optOut);
    }
}
