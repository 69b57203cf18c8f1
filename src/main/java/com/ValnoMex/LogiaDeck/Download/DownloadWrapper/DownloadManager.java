/*
 * Puts two download back ends behind one API: Android's system DownloadManager, or the in-process
 * ThinDownloadManager, chosen by the static managerType. initializeManager must run before
 * enqueue, query, remove or shutdown, because it settles the back end and creates the object for
 * it. Every later call branches on that same static flag. Requests and queries arrive as
 * RequestWrapper and QueryWrapper, which build the matching native or thin object when asked.
 */
package com.ValnoMex.LogiaDeck.Download.DownloadWrapper;

import android.content.Context;
import android.database.Cursor;

import com.ValnoMex.LogiaDeck.Download.ThinDownloadManager.ThinDownloadManager;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DownloadManager {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadManagerType{}

    /**
     * Shared instance, created lazily by getDownloadManager.
     */
    public static DownloadManager instance = null;
    public static final int NATIVE_DOWNLOAD_MANAGER = 0;
    public static final int THIN_DOWNLOAD_MANAGER = 1;
    /**
     * Static, so the choice is shared by every DownloadManager object; it starts on the thin back
     * end and only initializeManager switches it to native.
     */
    public static int managerType =  THIN_DOWNLOAD_MANAGER;
    public android.app.DownloadManager nativeManager;
    public com.ValnoMex.LogiaDeck.Download.ThinDownloadManager.ThinDownloadManager thinManager = null;

    /**
     * Status given to downloads still recorded as running when the thin manager is first created.
     */
    public static final int STATUS_UNKNOWN_ERROR = 520;

    public static DownloadManager getDownloadManager() {
        if( instance == null ) {
            instance = new DownloadManager();
        }
        return instance;
    }


    public long enqueue(RequestWrapper request, Context context){

        long id = -1;

        if(managerType == NATIVE_DOWNLOAD_MANAGER){
            // The native request is allowed over roaming only when the config's roaming check
            // returns false.
            id = nativeManager.enqueue(request.createNativeRequest(!Ignite.getDefaultController().getIgniteConfig().checkRoaming()));
        }else{
            // Thin ids come from a counter that ThinDownloadManager keeps in secure storage,
            // starting at 1.
            id = thinManager.add(request.createThinRequest(), context);
        }

        return id;

    }

    public void initializeManager(Context context){

        // Nothing in this class sets managerType back to thin, so once native is chosen it stays
        // chosen.
        if (AppDataManager.Companion.getInstance().preferApnNetworkHelper().useDefaultNetworking())
             managerType = NATIVE_DOWNLOAD_MANAGER;

        // Each back end is created only once; repeat calls keep the existing object.
        if(managerType == NATIVE_DOWNLOAD_MANAGER) {
            Logger.d("We are using native download manager");
            if (nativeManager == null)
                nativeManager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }else{
            Logger.d("We are using thin download manager");
            if (thinManager == null) {
                thinManager = new com.ValnoMex.LogiaDeck.Download.ThinDownloadManager.ThinDownloadManager(
                        context, THIN_DOWNLOAD_MANAGER);

                // Runs only when the thin manager is first built, marking leftover running
                // downloads as failed with 520.
                thinManager.setAllRunningDownloadsAsFailed(STATUS_UNKNOWN_ERROR);
            }
        }
    }

    public Cursor query(QueryWrapper query){

        Cursor cursor;

        if(managerType == NATIVE_DOWNLOAD_MANAGER){
            cursor = nativeManager.query(query.getNativeQuery());
        }else{
            cursor = thinManager.query(query.getThinQuery());
        }

        return cursor;
    }

    /**
     * Returns how many downloads were removed. For native, the system supplies the count; for
     * thin, each id counts when cancel finds it in the queue, so ids {5, 9} with only 5 queued
     * give 1.
     */
    public int remove(long... longs){

        int result = 0;

        if(managerType == NATIVE_DOWNLOAD_MANAGER){
            result = nativeManager.remove(longs);
        }else{
            for(int i=0; i<longs.length; i++) {
                if(thinManager.cancel(longs[i]))
                    result++;
            }
        }

        return result;
    }

    /**
     * Only the thin back end owns a queue and a thread to release.
     */
    public void shutdown(Context context){
        if(managerType != NATIVE_DOWNLOAD_MANAGER)
            thinManager.release(context);
    }
}
