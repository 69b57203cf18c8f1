/*
 * Holds one decoded backend answer: the top-level status and timing values, the offered
 * applications, the certificate pins and a map of extra service parameters. Gson fills the public
 * fields by their JSON key names. Keys the answer lacks leave numbers at 0, booleans false and
 * references null, so Applications, Certificates and AdditionalInfo can be null. AppData is the
 * element type of Applications and carries each app's download, install, display and tracking
 * data.
 */
package com.ValnoMex.LogiaDeck.DataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Answer of the backend (getApps, validate, getCertKeys, reports), read with Gson. Field names are
 * the backend's JSON keys.
 */
public class ServerResponse {
    public int Result;
    public int ResultCode;
    public String AdListId;
    /**
     * Ad provider of the listed apps; with the first app's siteId it forms the legacy site info.
     */
    public String Provider;
    public int FlowType;
    /**
     * Seconds until the next heartbeat.
     */
    public int ReturnAfter;
    /**
     * Null when the answer has no Applications key; toString then prints "null" through
     * Arrays.toString instead of failing.
     */
    public AppData[] Applications;
    /**
     * Base64 SHA-256 public-key pins (getCertKeys).
     */
    public String[] Certificates;
    /**
     * Service parameters (getApps) kept in tblAdditionalInfo under their keys, e.g. REPORT_TYPE_EVENTS.
     */
    public Map<String, String> AdditionalInfo;

    public String getAdListId() {
        return AdListId;
    }

    @Override
    public String toString() {
        // Only the status, list id, flow type, timing and apps are printed; Provider, Certificates
        // and AdditionalInfo are left out of log output.
        return "ServerResponse{Result=" + Result + ", ResultCode=" + ResultCode + ", AdListId=" + AdListId
                + ", FlowType=" + FlowType + ", ReturnAfter=" + ReturnAfter
                + ", Applications=" + Arrays.toString(Applications) + "}";
    }

    /**
     * One application offered by the backend.
     */
    public static class AppData {
        public int ID;
        public int ApplicationId;
        public int InstallAction;
        public int MaxRetries;
        public int RepeatIntervalSeconds;
        public int SectionType;
        public long APKFileSize;
        public long TransactionId;
        public boolean UseInstallerBroadcast;
        public boolean CreateShortcut;
        public boolean HasIap;
        public boolean HeroEnabled;
        public String AdListId;
        public String APKPackageName;
        public String APKFileName;
        public String APKFileChecksum;
        public String ApplicationName;
        public String ApplicationShortDescription;
        public String ApplicationLongDescription;
        public String Category;
        public String DeviceState;
        public String Developer;
        public String DownloadUrl;
        public String Email;
        public String Hash;
        public String HeaderKey;
        public String HeroBannerUrl;
        public String IconUrl;
        public String ImpressionTrackingURL;
        public String NetworkType;
        public String Rating;
        public String RepeatIntervalType;
        public String Section;
        public String SectionId;
        public String SessionId;
        public String TrackingUrl;
        public String Variant;
        public String Version;
        public String VersionCode;
        public String siteId;
        public String campaignId;
        public String processId;
        public ArrayList<String> TargetApks;
        public String[] ScreenshotUrls;
        public Object PostInstallActions;

        /**
         * The explicit no-argument constructor gives Gson a constructor to create AppData
         * instances with before it sets the fields.
         */
        public AppData() {
        }

        public String getAPKPackageName() {
            return APKPackageName;
        }

        public String getVersionCode() {
            return VersionCode;
        }

        public String getApplicationName() {
            return ApplicationName;
        }

        public long getAPKFileSize() {
            return APKFileSize;
        }

        public String getAdListId() {
            return AdListId;
        }

        public String getSiteId() {
            return siteId;
        }

        /**
         * The only setter: campaignId can be replaced after decoding, while every other field
         * keeps what Gson read.
         */
        public void setCampaignId(String campaignId) {
            this.campaignId = campaignId;
        }

        @Override
        public String toString() {
            // Prints only a subset for logs: ids, name, package, version code, download URL,
            // network type and hash. Descriptions, tracking, screenshot and post-install data are
            // left out.
            return "AppData{ID=" + ID + ", ApplicationId=" + ApplicationId + ", ApplicationName=" + ApplicationName
                    + ", APKPackageName=" + APKPackageName + ", VersionCode=" + VersionCode
                    + ", DownloadUrl=" + DownloadUrl + ", NetworkType=" + NetworkType + ", Hash=" + Hash + "}";
        }
    }
}
