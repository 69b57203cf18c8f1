package com.ValnoMex.LogiaDeck.DataModel;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.helper.IgnitePreferences;

import java.util.UUID;

/**
 * The legacy device UUID ("LD activation GUID"): made once and kept in the preferences. Fresh
 * UUIDs for new processes and sessions come from getUUID(true).
 */
public class LegacyUUIDHelper {
    public static final String KEY_LEGACY_UUID = "keyLegacyUuid";

    private final IgnitePreferences preferences;

    public LegacyUUIDHelper() {
        this(Ignite.getDefaultController().getPreferences());
    }

    public LegacyUUIDHelper(IgnitePreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A new random UUID when fresh is set; otherwise the device's persistent one.
     */
    public String getUUID(boolean fresh) {
        if (fresh) {
            return UUID.randomUUID().toString();
        }
        return extractLDActivationGuidFromUuid();
    }

    /**
     * The persistent activation GUID, created and stored on first use.
     */
    public String extractLDActivationGuidFromUuid() {
        synchronized (LegacyUUIDHelper.class) {
            return storedUuid();
        }
    }

    private String storedUuid() {
        String stored = preferences.getString(KEY_LEGACY_UUID);
        if (stored == null || stored.isEmpty()) {
            stored = UUID.randomUUID().toString();
            preferences.set(KEY_LEGACY_UUID, stored);
        }
        return stored;
    }
}
