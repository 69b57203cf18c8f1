package com.welsavel.igniteui.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.model.AppList;

/**
 * The last app list fetched for each list type, kept in memory for a while (resource
 * app_list_cache_validity_seconds) so the screens of one session don't ask the backend again.
 * A change of the app-list config invalidates it.
 */
public class AppListRequestCache {

    private static final String TAG = "[AppListRequestCache] ";

    private static final class Entry {
        final AppList appList;
        final long storedAt;

        Entry(AppList appList, long storedAt) {
            this.appList = appList;
            this.storedAt = storedAt;
        }
    }

    private final SparseArray<Entry> entries = new SparseArray<>();
    private final long validityMillis;

    public AppListRequestCache(Context context) {
        this.validityMillis = context.getResources().getInteger(R.integer.app_list_cache_validity_seconds) * 1000L;
    }

    /**
     * A copy of the list cached for this list type, or null when there is none or it is too old.
     */
    public synchronized AppList getIfValid(int listType) {
        Entry entry = entries.get(listType);
        if (entry == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() - entry.storedAt > validityMillis) {
            Logger.d(TAG + "cached list of type " + listType + " expired");
            entries.remove(listType);
            return null;
        }
        return entry.appList.clone();
    }

    public synchronized void put(int listType, AppList appList) {
        if (appList == null) {
            entries.remove(listType);
            return;
        }
        entries.put(listType, new Entry(appList.clone(), SystemClock.elapsedRealtime()));
    }

    public synchronized void invalidate() {
        entries.clear();
    }
}
