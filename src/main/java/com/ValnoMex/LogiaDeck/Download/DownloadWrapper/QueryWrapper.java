/*
 * Holds one download filter in two forms: each setter writes both a system DownloadManager.Query
 * and the ids/status fields from which getThinQuery builds a ThinQuery, so both back ends see the
 * same filter.
 */
package com.ValnoMex.LogiaDeck.Download.DownloadWrapper;

import com.ValnoMex.LogiaDeck.Download.ThinDownloadManager.ThinQuery;

public class QueryWrapper {

    public android.app.DownloadManager.Query nativeQuery;
    /**
     * These stay null and -1 until the matching setter is called.
     */
    public long[] ids = null;
    public int status = -1;


    public QueryWrapper(){

        this.nativeQuery = new android.app.DownloadManager.Query();
    }

    public android.app.DownloadManager.Query getNativeQuery(){
        return this.nativeQuery;
    }

    public ThinQuery getThinQuery(){
        return new ThinQuery(this.ids, this.status);
    }

    public QueryWrapper setFilterById(long... ids){
        this.ids = ids;
        this.nativeQuery.setFilterById(ids);
        return this;
    }

    public QueryWrapper setFilterByStatus(int status) {
        this.status = status;
        this.nativeQuery.setFilterByStatus(status);
        return this;
    }
}
