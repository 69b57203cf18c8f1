package com.ValnoMex.LogiaDeck.Download.ThinDownloadManager;

/**
 * Filter of a thin-manager query: the download ids (null = all) and a bitmask of
 * android.app.DownloadManager STATUS_* values (-1 = any status).
 */
public class ThinQuery {
    private final long[] ids;
    private final int flags;

    public ThinQuery(long[] ids, int statusFlags) {
        this.ids = ids;
        this.flags = statusFlags;
    }

    public long[] getIds() {
        return ids;
    }

    public int getFlags() {
        return flags;
    }
}
