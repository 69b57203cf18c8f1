package com.welsavel.ignite.helper;

import android.content.Context;

import com.welsavel.ignite.storage.IgniteSecureStorage;

/**
 * The engine's own preferences (registration ids, first-launch flags, ...), kept in the secure
 * store named "IgnitePreferences".
 */
public class IgnitePreferences extends IgniteSecureStorage {

    public static final String NAME = "IgnitePreferences";

    public IgnitePreferences(Context context) {
        super(context, NAME);
    }
}
