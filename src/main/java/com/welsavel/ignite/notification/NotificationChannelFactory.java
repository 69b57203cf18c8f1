/*
 * Holds a fixed table of Ignite channel ids with their importance and creates the system
 * notification channels from it. initializeAllChannelsWithLocale walks the table in insertion
 * order, then any extra ids in the caller's name map. ensureChannel creates a channel only when it
 * is missing. Both go through createChannel, which picks the name from the given one, then the
 * existing one, then the id. It takes the importance from importanceOf, where the promotional
 * channel can take its level from the Ignite configuration.
 */
package com.welsavel.ignite.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates Ignite's notification channels, named in the user's language.
 */
public class NotificationChannelFactory {

    private static final String TAG = "[" + NotificationChannelFactory.class.getSimpleName() + "] ";

    public static final String CHANNEL_PROMOTIONAL = "ignite_promotional_channel_id";
    public static final String CHANNEL_HEADS_UP_LOW = "com_dti_app_heads_up_low";

    /** The known channels and their importance. */
    public static final Map<String, Integer> CHANNELS;

    static {
        // LinkedHashMap keeps insertion order, so channels are created in the order listed.
        Map<String, Integer> channels = new LinkedHashMap<>();
        channels.put("com_dti_app_recommendations", NotificationManager.IMPORTANCE_DEFAULT);
        channels.put("com_dti_app_reminders", NotificationManager.IMPORTANCE_DEFAULT);
        channels.put("com_dti_app_actions_importance_low", NotificationManager.IMPORTANCE_LOW);
        channels.put("com_dti_app_actions_importance_min", NotificationManager.IMPORTANCE_MIN);
        channels.put("com_dti_app_actions_importance_default", NotificationManager.IMPORTANCE_DEFAULT);
        channels.put("com_dti_app_privacy_disclosure", NotificationManager.IMPORTANCE_DEFAULT);
        channels.put("com_dti_app_heads_up_default", NotificationManager.IMPORTANCE_HIGH);
        // High importance, but createChannel removes its sound.
        channels.put(CHANNEL_HEADS_UP_LOW, NotificationManager.IMPORTANCE_HIGH);
        channels.put(CHANNEL_PROMOTIONAL, NotificationManager.IMPORTANCE_DEFAULT);
        channels.put("com_dti_app_install_silent", NotificationManager.IMPORTANCE_LOW);
        CHANNELS = Collections.unmodifiableMap(channels);
    }

    /**
     * Creates every known channel (and every other channel in the map), or renames it if it
     * exists, with the name the map gives for its id (the id itself without one).
     */
    public static void initializeAllChannelsWithLocale(Context context, Map<String, String> channelNames) {
        // A null map counts as empty, so each table channel keeps its existing name or, when new,
        // is named after its id.
        Map<String, String> names = channelNames == null ? Collections.emptyMap() : channelNames;
        for (String channelId : CHANNELS.keySet()) {
            createChannel(context, channelId, names.get(channelId));
        }
        // Ids in the name map but not in the table are created too; importanceOf gives them
        // IMPORTANCE_DEFAULT.
        for (Map.Entry<String, String> entry : names.entrySet()) {
            if (!CHANNELS.containsKey(entry.getKey())) {
                createChannel(context, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Creates the channel if it does not exist yet.
     */
    public static void ensureChannel(Context context, String channelId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // An existing channel is left untouched here, so its name is not replaced by the id.
        if (manager == null || channelId == null || manager.getNotificationChannel(channelId) != null) {
            return;
        }
        createChannel(context, channelId, null);
    }

    private static void createChannel(Context context, String channelId, String name) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null || channelId == null) {
            return;
        }
        NotificationChannel existing = manager.getNotificationChannel(channelId);
        // Example: with no name given and an existing channel named "Reminders", that name is
        // kept; with neither, the id becomes the name.
        String channelName = name != null && !name.isEmpty() ? name
                : existing != null ? existing.getName().toString() : channelId;
        // For an id that already exists, the system updates the channel instead of adding one;
        // this is how a new locale renames channels.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importanceOf(channelId));
        if (CHANNEL_HEADS_UP_LOW.equals(channelId)) {
            // A null sound makes this high-importance channel silent.
            channel.setSound(null, null);
        }
        manager.createNotificationChannel(channel);
        Logger.d(TAG + "channel " + channelId + " \"" + channelName + "\"");
    }

    private static int importanceOf(String channelId) {
        // The configured level applies only within IMPORTANCE_MIN..IMPORTANCE_HIGH. For example,
        // IMPORTANCE_MAX or IMPORTANCE_NONE falls back to the table's IMPORTANCE_DEFAULT.
        if (CHANNEL_PROMOTIONAL.equals(channelId) && Ignite.isInitialized()) {
            int level = Ignite.getDefaultController().getIgniteConfig().ignitePromotionsNotificationImportanceLevel();
            if (level >= NotificationManager.IMPORTANCE_MIN && level <= NotificationManager.IMPORTANCE_HIGH) {
                return level;
            }
        }
        Integer importance = CHANNELS.get(channelId);
        // Ids outside the table get IMPORTANCE_DEFAULT.
        return importance != null ? importance : NotificationManager.IMPORTANCE_DEFAULT;
    }
}
