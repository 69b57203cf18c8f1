package com.welsavel.igniteui.util;

import android.os.Build;
import android.text.TextUtils;

import com.welsavel.ignite.logger.Logger;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties is hidden, so it is reached by
 * reflection).
 */
public class ReadSystemPropertiesUtil {

    private static final String TAG = "[ReadSystemPropertiesUtil] ";

    private ReadSystemPropertiesUtil() {
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The property's value, or null when it is not set or can't be read.
     */
    public static String readSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            Logger.d(TAG + "readSystemProperty(" + key + ") failed: " + e);
            return null;
        }
    }
}
