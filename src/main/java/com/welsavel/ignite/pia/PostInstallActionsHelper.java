package com.welsavel.ignite.pia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the post-install actions (reclicks and other work scheduled after an app install).
 */
public final class PostInstallActionsHelper {

    private PostInstallActionsHelper() {
    }

    /**
     * Milliseconds since the epoch as UTC date and time, for example "1970-01-01 00:10:00.000 UTC"
     * for 600000 (which also reads as a delay of ten minutes).
     */
    public static String convertEpochToDisplayTime(long epochMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS 'UTC'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(epochMillis));
    }
}
