package com.ValnoMex.LogiaDeck.Encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of database values. Encryption is deterministic (the IV is derived from the value
 * with HMAC-SHA256), so encrypted keys can be looked up with WHERE Key=?. Encrypted values carry
 * the "AES:" prefix; anything else is taken as a plain (legacy) value.
 */
public class Encrypter {
    public static final String PREFIX = "AES:";
    private static final String PREFS = "IgniteEncrypter";
    private static final String PREF_KEY = "key";

    /**
     * While set (during a database conversion), encrypt returns values unchanged so the backup
     * tables hold plain values; they are encrypted when copied back.
     */
    public static boolean conversionMode = false;

    private static byte[] key;

    private Encrypter() {
    }

    /**
     * Loads the app's key, creating it on first use.
     */
    public static synchronized void init(Context context) {
        if (key != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREF_KEY, null);
        if (stored == null) {
            byte[] fresh = new byte[32];
            new SecureRandom().nextBytes(fresh);
            stored = Base64.encodeToString(fresh, Base64.NO_WRAP);
            prefs.edit().putString(PREF_KEY, stored).commit();
        }
        key = Base64.decode(stored, Base64.NO_WRAP);
    }

    public static String encrypt(String value) {
        if (value == null || conversionMode || value.startsWith(PREFIX)) {
            return value;
        }
        try {
            byte[] plain = value.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key(), "HmacSHA256"));
            byte[] iv = Arrays.copyOf(mac.doFinal(plain), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return PREFIX + Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /**
     * Plain text of an encrypted value; a value without the prefix is returned unchanged.
     */
    public static String decrypt(String value) {
        if (value == null || !value.startsWith(PREFIX)) {
            return value;
        }
        try {
            byte[] in = Base64.decode(value.substring(PREFIX.length()), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("AES decryption failed", e);
        }
    }

    private static synchronized byte[] key() {
        if (key == null) {
            throw new IllegalStateException("Encrypter.init(Context) has not run");
        }
        return key;
    }
}
