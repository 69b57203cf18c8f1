package com.welsavel.ignite.model;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;

/**
 * An app of the backend's list as the engine's database keeps it: the backend's data plus how far
 * its delivery got (downloaded, finished, installed).
 */
public class AppInfo extends ServerResponse.AppData {

    private boolean downloaded;
    private boolean finished;
    private boolean installed;

    public AppInfo() {
    }

    /** Whether the APK is downloaded (the install may still be pending). */
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** Whether the delivery ended, successfully or not. */
    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
