/*
 * Bundles one scheduled broadcast session: its service description, schedule, MPD URL,
 * availability mode and list of files to download. All five values are set by one constructor
 * call. They are public fields and are also returned by getters, so callers can read or replace
 * them directly.
 */
package com.pelvatix.embms;

import java.util.ArrayList;

/**
 * Session entry class for the MSP (Media Service Provider) to send service schedule list.
 */
public class EMBMSSessionEntry {
    public ArrayList<EMBMSFileDescriptor> fileListForDownload;
    public EMBMSServiceDescription service;
    public EMBMSSessionSchedule schedule;
    public EMBMSMpdUrl mpdUrl;
    public EMBMSSessionAvailability availability;

    public EMBMSSessionEntry(EMBMSServiceDescription service, EMBMSSessionSchedule schedule,
                             EMBMSMpdUrl mpdUrl, EMBMSSessionAvailability availability,
                             ArrayList<EMBMSFileDescriptor> fileList) {
        this.service = service;
        this.schedule = schedule;
        this.mpdUrl = mpdUrl;
        this.availability = availability;
        // The list reference is stored as passed, with no copy and no null check. Later changes to
        // the caller's list show through getFileListForDownload, and a null argument comes back as
        // null.
        this.fileListForDownload = fileList;
    }

    public EMBMSSessionAvailability getAvailability() {
        return availability;
    }

    public ArrayList<EMBMSFileDescriptor> getFileListForDownload() {
        return fileListForDownload;
    }

    public EMBMSMpdUrl getMpdUrl() {
        return mpdUrl;
    }

    public EMBMSSessionSchedule getSchedule() {
        return schedule;
    }

    public EMBMSServiceDescription getService() {
        return service;
    }

    /**
     * This is the startup mode of a session. The class only stores it and does not act on either
     * value.
     */
    public enum EMBMSSessionAvailability {
        EMBMS_SESSION_SLOW_START,
        EMBMS_SESSION_QUICK_START;
    }
}
