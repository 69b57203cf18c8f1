/*
 * Keeps the engine's key-value data in a named private SharedPreferences file, each value turned
 * into text of the form type char, colon, value and then encrypted, so stored entries are Base64
 * strings of IV followed by cipher text. Writes go set/setSync, then encode, then encrypt, then
 * the editor. Reads go through decrypt, then decode for the typed get/getAll, or through rawText
 * for the typed interface getters. The AES key is a static shared by every instance whatever its
 * file name, and encrypt/decrypt need it, so a constructor must have run before any of them.
 */
package com.welsavel.ignite.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welsavel.ignite.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * IgniteStorage over the app's private SharedPreferences, with every value encrypted
 * (AES-256/GCM, a fresh IV per value). Keys stay readable so that contains() and getAll() work.
 * The AES key is made on first use and kept in a private preferences file of its own.
 * Each value remembers its type, so getAll() and get() give back what was stored.
 */
public class IgniteSecureStorage implements IgniteStorage {

    public static final String DEFAULT_STORAGE_NAME = "IgniteSecureStorage";
    /**
     * The key lives in a file apart from the value files, so clear() on a storage leaves the key
     * in place and later writes stay readable.
     */
    static final String KEY_STORE_NAME = "IgniteSecureStorageKey";
    private static final String KEY_ALIAS = "aesKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Every stored blob starts with these 12 IV bytes, and decrypt reads exactly this many back
     * off the front.
     */
    private static final int IV_LENGTH = 12;
    /**
     * GCM appends a 16-byte tag, so "I:5" (3 bytes) becomes 12 + 3 + 16 = 31 bytes, or 44 Base64
     * characters.
     */
    private static final int TAG_BITS = 128;

    /**
     * Volatile so the unlocked null check in the constructor sees a key set by loadKey on another
     * thread.
     */
    private static volatile SecretKey secretKey;

    private final SharedPreferences preferences;

    public IgniteSecureStorage(Context context) {
        this(context, DEFAULT_STORAGE_NAME);
    }

    public IgniteSecureStorage(Context context, String name) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Unlocked fast path; loadKey checks again under its class lock, so only one thread loads
        // or creates the key.
        if (secretKey == null) {
            loadKey(appContext);
        }
    }

    private static synchronized void loadKey(Context context) {
        if (secretKey != null) {
            return;
        }
        SharedPreferences keyPrefs = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        String encoded = keyPrefs.getString(KEY_ALIAS, null);
        // Reusing the stored key keeps values written in earlier runs readable; a new key would
        // make decrypt fail and drop them.
        if (encoded != null) {
            secretKey = new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            // commit writes the key synchronously before secretKey is published for use.
            keyPrefs.edit().putString(KEY_ALIAS, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            secretKey = key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    // ---- encoding: "<type char>:<value>" encrypted, then IV + cipher text in Base64 ----

    private static String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call, so the same value stored twice gives different text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not encrypt a value", e);
        }
    }

    private static String decrypt(String stored) {
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is taken from the first IV_LENGTH bytes of the decoded data and the rest is
            // cipher text plus tag.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.w("[IgniteSecureStorage] unreadable value dropped: " + e);
            return null;
        }
    }

    /**
     * Short and Byte are tagged 'I' and so come back as Integer; anything unlisted is tagged 'S'
     * as its toString(), e.g. 42L gives "L:42" and true gives "B:true".
     */
    static String encode(Object value) {
        char type;
        if (value instanceof Boolean) {
            type = 'B';
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            type = 'I';
        } else if (value instanceof Long) {
            type = 'L';
        } else if (value instanceof Float) {
            type = 'F';
        } else if (value instanceof Double) {
            type = 'D';
        } else {
            type = 'S';
        }
        return type + ":" + value;
    }

    static Object decode(String encoded) {
        // Also takes the null that decrypt returns, and text without the "x:" prefix.
        if (encoded == null || encoded.length() < 2 || encoded.charAt(1) != ':') {
            return null;
        }
        String text = encoded.substring(2);
        try {
            switch (encoded.charAt(0)) {
                case 'B': return Boolean.parseBoolean(text);
                case 'I': return Integer.parseInt(text);
                case 'L': return Long.parseLong(text);
                case 'F': return Float.parseFloat(text);
                case 'D': return Double.parseDouble(text);
                // 'S' and any unknown type char give the text as a String.
                default: return text;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Drops the type char, so the typed getters read any stored kind, e.g. getString on "L:42"
     * gives "42".
     */
    private String rawText(String key) {
        String stored = key == null ? null : preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        String plain = decrypt(stored);
        return plain == null || plain.length() < 2 ? null : plain.substring(2);
    }

    // ---- IgniteStorage ----

    /** The typed value stored under key, or defaultValue. */
    public Object get(String key, Object defaultValue) {
        String stored = key == null ? null : preferences.getString(key, null);
        Object value = stored == null ? null : decode(decrypt(stored));
        return value != null ? value : defaultValue;
    }

    /** Every readable entry, with its stored type. */
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Only String entries are read, as this class never writes any other kind.
            if (entry.getValue() instanceof String) {
                Object value = decode(decrypt((String) entry.getValue()));
                if (value != null) {
                    all.put(entry.getKey(), value);
                }
            }
        }
        return all;
    }

    @Override
    public String getString(String key) {
        return getString(key, "");
    }

    @Override
    public String getString(String key, String defaultValue) {
        String text = rawText(key);
        return text != null ? text : defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // Reading through getLong accepts both 'I' and 'L' values; 3000000000 is outside int range
        // and gives defaultValue.
        long value = getLong(key, defaultValue);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String text = rawText(key);
        try {
            return text != null ? Long.parseLong(text) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String text = rawText(key);
        // Case is ignored, so "TRUE" counts; a numeric or unreadable value gives defaultValue.
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return defaultValue;
    }

    @Override
    public boolean set(String key, Object value) {
        if (value == null) {
            remove(key);
            return true;
        }
        // apply() queues the disk write and returns at once, so true does not mean the value is on
        // disk.
        preferences.edit().putString(key, encrypt(encode(value))).apply();
        return true;
    }

    @Override
    public boolean setSync(String key, String value) {
        if (value == null) {
            return preferences.edit().remove(key).commit();
        }
        // Tagged 'S' like any string, so get() later returns it as a String.
        return preferences.edit().putString(key, encrypt(encode(value))).commit();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public boolean contains(String key) {
        // Checks only that the key exists; a value that can't be decrypted still counts here while
        // the getters return their default.
        return key != null && preferences.contains(key);
    }

    @Override
    public void clear() {
        preferences.edit().clear().apply();
    }
}
