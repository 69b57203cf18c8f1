package com.welsavel.ignite.logger.logcat;

import android.util.Log;

import com.welsavel.ignite.logger.AbstractLogger;

/**
 * Writes each message to logcat under the logger's tag. Logcat cuts entries at about 4000
 * characters, so longer messages go out in several entries.
 */
public class LogcatLogger extends AbstractLogger {

    static final int MAX_ENTRY_LENGTH = 4000;

    @Override
    public void log(long threadId, int priority, String message, Throwable t) {
        String text = handlePossibleNull(message);
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        for (int start = 0; start < text.length() || start == 0; start += MAX_ENTRY_LENGTH) {
            int end = Math.min(text.length(), start + MAX_ENTRY_LENGTH);
            Log.println(priority, logTag, text.substring(start, end));
        }
    }
}
