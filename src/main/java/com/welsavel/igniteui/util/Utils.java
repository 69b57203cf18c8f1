package com.welsavel.igniteui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.welsavel.ignite.util.DeviceInfoUtils;

/**
 * Small checks the UI shares.
 */
public class Utils {

    private Utils() {
    }

    /**
     * True once the device has finished its setup wizard.
     */
    public static boolean isDeviceProvisioned(Context context) {
        return DeviceInfoUtils.isDeviceProvisioned(context);
    }

    /**
     * True when the running version of the app replaced the one preloaded in the firmware, i.e. it
     * was installed by the app's self update over the system image's copy.
     */
    public static boolean isCurrentIgniteVersionInstalledBySelfUpdate(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * True for null, an empty text and a text that holds no printable character (only white space
     * and control or format characters).
     */
    public static boolean isTextEmptyPrintable(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) {
                continue;
            }
            int type = Character.getType(codePoint);
            if (type == Character.CONTROL || type == Character.FORMAT || type == Character.UNASSIGNED) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * The url with https as its scheme: http is replaced and a url with no scheme gets one. Null
     * and empty urls are returned as they are.
     */
    public static String ensureUrlIsHttps(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        String scheme = Uri.parse(trimmed).getScheme();
        if (scheme == null) {
            return "https://" + (trimmed.startsWith("//") ? trimmed.substring(2) : trimmed);
        }
        if (scheme.equalsIgnoreCase("http")) {
            return "https" + trimmed.substring(scheme.length());
        }
        return trimmed;
    }
}
