package com.welsavel.ignite.network;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * What a download response says about its body. For a 206 answer with
 * "Content-Range: bytes a-b/total" the range starts at a and the content length is the whole
 * file's length (total); for a 200 answer the range starts at 0 and the length is Content-Length.
 * The length is -1 when the server does not tell it.
 */
public class ContentInfo {

    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)");

    private final long contentLength;
    private final long rangeStart;
    private final boolean rangeSupported;

    public ContentInfo(HttpsURLConnection connection) {
        this(connection.getHeaderField("Content-Range"), connection.getHeaderField("Accept-Ranges"),
                connection.getContentLengthLong(), responseCode(connection));
    }

    ContentInfo(String contentRange, String acceptRanges, long bodyLength, int responseCode) {
        Matcher matcher = contentRange == null ? null : CONTENT_RANGE.matcher(contentRange.trim());
        if (responseCode == HttpURLConnection.HTTP_PARTIAL && matcher != null && matcher.matches()) {
            long start = Long.parseLong(matcher.group(1));
            long end = Long.parseLong(matcher.group(2));
            rangeStart = start;
            contentLength = "*".equals(matcher.group(3)) ? (bodyLength >= 0 ? start + bodyLength : end + 1)
                    : Long.parseLong(matcher.group(3));
            rangeSupported = true;
        } else {
            rangeStart = 0;
            contentLength = bodyLength;
            rangeSupported = acceptRanges != null && acceptRanges.trim().equalsIgnoreCase("bytes");
        }
    }

    private static int responseCode(HttpsURLConnection connection) {
        try {
            return connection.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The length of the whole file, or -1 when unknown. */
    public long getContentLength() {
        return contentLength;
    }

    /** The offset in the file at which the body starts. */
    public long getRangeStart() {
        return rangeStart;
    }

    /** Whether the server answers byte ranges (a valid Content-Range, or Accept-Ranges: bytes). */
    public boolean isRangeSupported() {
        return rangeSupported;
    }

    @Override
    public String toString() {
        return "ContentInfo{contentLength=" + contentLength + ", rangeStart=" + rangeStart
                + ", rangeSupported=" + rangeSupported + "}";
    }
}
