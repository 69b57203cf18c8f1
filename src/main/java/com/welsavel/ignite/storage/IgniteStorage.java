package com.welsavel.ignite.storage;

/**
 * A persistent key-value store of the engine. Getters give the default when the key is absent or
 * its value can't be read as the asked type.
 */
public interface IgniteStorage {

    /** The string stored under key, or "" when there is none. */
    String getString(String key);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    /** The boolean stored under key, or false when there is none. */
    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Stores a String, Boolean, Integer, Long, Float or Double (anything else is stored as its
     * toString()); a null value removes the key. The write goes to disk in the background.
     */
    boolean set(String key, Object value);

    /** Stores a string and waits until it is on disk; false when the write failed. */
    boolean setSync(String key, String value);

    void remove(String key);

    boolean contains(String key);

    void clear();
}
