/*
 * Stand-in for Google Play services' advertising id client (play-services-ads-identifier), which can't be had here.
 * Like the device's ad id service it keeps one random advertising id per device (created on first read) and the
 * user's "limit ad tracking" choice; here both live in the stand-in's own preferences file, where a reset of the id
 * (a new value) or the choice can be written.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /** Preferences file of the stand-in: "advertising_id" (String) and "limit_ad_tracking" (boolean). */
    public static final String PREFERENCES = "com.google.android.gms.ads.identifier";

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /** Must not be called on the main thread, like the real client. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = prefs.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            if (!prefs.edit().putString("advertising_id", id).commit()) throw new IOException("Advertising id not stored");
        }
        return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
    }
}
