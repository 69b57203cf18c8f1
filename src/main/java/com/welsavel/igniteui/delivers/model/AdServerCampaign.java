package com.welsavel.igniteui.delivers.model;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One campaign of the ad server's answer (Gson names as the server sends them): the app it
 * promotes (its backend app data, with download, tracking and impression URLs), how the offer is
 * shown (web app-details page, full screen, auto launch) and its companion apps.
 */
public class AdServerCampaign {

    public String appId;
    public String packageName;
    /** Gson reads a number sent here as its text too. */
    public String campaignId;
    public String siteId;
    public int billingTypeId;
    public String reqId;
    /** The click (tracking) URL of the campaign. */
    public String clickProxyURL;
    /** The STI app-details page; empty or null means the native app details are shown. */
    public String appDetailsWebViewUrl;
    public boolean appDetailsIsFullScreen;
    public boolean enablePostInstallAutoLaunch;
    public String screenName;
    public String stiType;
    public String galleryAssetType;
    public int installDelay;
    public String dtPrivacyPolicyUrl;
    public String developerName;
    public boolean useInstallerBroadcast;
    public boolean stiEnabled;
    public boolean tstiEligible;
    /** The promoted app as the backend describes it (package, APK, icon, texts, tracking URLs). */
    public ServerResponse.AppData app;
    public List<CompanionApp> companionApps;

    /**
     * An app installed together with the promoted one.
     */
    public static class CompanionApp {
        public String companionAppId;
        public ExternalMetadata externalMetadata;
        public List<Apk> apks;
    }

    /**
     * One APK a companion app can be installed from.
     */
    public static class Apk {
        public String packageName;
        public long fileSize;
        public String version;
        /** -1 when the server gives none. */
        public int versionCode = -1;
        public String title;
        public String fileName;
        public String sha2;
        public String url;
        public String networkType;
        public ArrayList<String> targetApks;
        public String variantSegmentName;
    }
}
