/*
 * Holds the properties of one app as shown and installed by the UI: store texts, links, section
 * placement, flags and install progress. Most members only store and return a field, but the two
 * description getters depend on deviceState: for four listed states both return one merged text
 * built from description and additionalInformation. Progress is kept as a raw int and reduced to
 * one of the PROGRESS_ constants by getProgressState on each read. appOrder uses -1 to mean that
 * no order was set.
 */
package com.welsavel.igniteui.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welsavel.ignite.config.CurrentEligibleWizardWindow;
import com.welsavel.igniteui.delivers.model.ExternalMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * POJO class to store app related properties; id, name etc.
 */

public class App {
    private ArrayList<String> screenshotUrls;
    private String iconUrl;
    private String heroBannerUrl;
    private String accentColor;
    private String email;
    private String developer;
    private String name;
    private String category;
    private String description;
    private String versionName;
    private String packageName;
    private String playStoreLinkUrl;
    private String developerLinkUrl;
    private String numberOfDownloads;
    private long size;
    private String rating;
    private String termsOfUseUrl;
    private String developerPrivacyPolicyLinkUrl;
    private String additionalInformation;
    private String section;
    private int sectionType;
    private String sectionId;
    private String adListId;
    private String processId;
    private String poweredByImageUrl;
    private boolean isSelected;
    private String metadata;
    private String poweredByLinkUrl;
    private String impressionUrl;
    private String notificationType;
    private String notificationId;
    /**
     * When this equals one of the four values in deviceStateUsesCommonAppDescription,
     * getDescription and getAdditionalInformation return the same merged text; null or empty keeps
     * the two texts apart.
     */
    @Nullable
    private String deviceState;
    /**
     * Permission details keyed by String, stored as passed to setPermissions; null until set.
     */
    private HashMap<String, ExternalMetadata.PermissionDetails> permissions;
    private boolean stiEnabled;
    private boolean stiAppShouldUpdate;
    private boolean trueSti;
    private boolean hasIap;
    private boolean heroEnabled;
    /**
     * Three states: null means not set, and the getter returns null as it is, so callers must not
     * unbox it without a check.
     */
    private Boolean enableAutoLaunch = null;
    private Boolean enablePostInstallAutoLaunch = null;
    private boolean reclickAttribution;
    /**
     * Starts true, so only an explicit setUseInstallerBroadcast(false) turns it off.
     */
    private boolean useInstallerBroadcast = true;
    /**
     * -1 marks "no order"; isValidAppOrder compares against exactly -1, so setAppOrder(-1) makes
     * the order invalid again.
     */
    private int appOrder = -1;

    /**
     * Stays null until setWindow is called, and callers of getWindow must handle null.
     */
    private @Nullable
    CurrentEligibleWizardWindow window = null;

    /**
     * Ordered thresholds from -200 up to 200; getProgressState compares a raw progress against
     * them to pick a state.
     */
    public static final int PROGRESS_NOT_DOWNLOADING = -1;
    public static final int PROGRESS_DOWNLOADING = 0;
    public static final int PROGRESS_DONE_DOWNLOADING = 100;
    public static final int PROGRESS_DONE_INSTALLING = 200;
    public static final int PROGRESS_ERROR_INSTALLING = -200;

    /**
     * Raw progress value, which may be any int; a new App reads as not downloading.
     */
    private int progress = PROGRESS_NOT_DOWNLOADING;
    private int installDelay;

    public App() {

    }

    public App(String deviceState) {
        this.deviceState = deviceState;
    }

    public String getAppName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRating() {
        return rating;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setNumberOfDownloads(String numberOfDownloads) {
        this.numberOfDownloads = numberOfDownloads;
    }

    public void setDeveloperPrivacyPolicyLinkUrl(String developerPrivacyPolicyLinkUrl) {
        this.developerPrivacyPolicyLinkUrl = developerPrivacyPolicyLinkUrl;
    }

    public void setTermsOfUseUrl(String termsOfUseUrl) {
        this.termsOfUseUrl = termsOfUseUrl;
    }

    public void setDeveloperLinkUrl(String developerLinkUrl) {
        this.developerLinkUrl = developerLinkUrl;
    }

    public void setPlayStoreLinkUrl(String playStoreLinkUrl) {
        this.playStoreLinkUrl = playStoreLinkUrl;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAppOrder(int order) {
        appOrder = order;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setAdListId(String adListId) {
        this.adListId = adListId;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSectionType(int type) {
        this.sectionType = type;
    }

    public void setProcessId(String journeyId) {
        this.processId = journeyId;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setHeroBannerUrl(String heroBannerUrl) {
        this.heroBannerUrl = heroBannerUrl;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setScreenshotUrls(ArrayList<String> screenshotUrls) {
        this.screenshotUrls = screenshotUrls;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setPoweredByImageUrl(String poweredByImageUrl) {
        this.poweredByImageUrl = poweredByImageUrl;
    }

    public void setPoweredByLinkUrl(String poweredByLinkUrl) {
        this.poweredByLinkUrl = poweredByLinkUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * Exact, case-sensitive matches; deviceState must be non-null here, which
     * shouldUseCommonAppDescription ensures.
     */
    private boolean deviceStateUsesCommonAppDescription(String deviceState) {
        return deviceState.equals("smart_folder")
                ||  deviceState.equals("app_list")
                || deviceState.equals("delivers")
                || deviceState.equals("customNotification");
    }

    /**
     * Checks null and empty first so equals is never called on null; either case gives false and
     * the separate texts.
     */
    private boolean shouldUseCommonAppDescription(String deviceState) {
        return deviceState != null && deviceState.length() > 0 && deviceStateUsesCommonAppDescription(deviceState);
    }

    public void setEnableAutoLaunch(Boolean enableAutoLaunch) {
        this.enableAutoLaunch = enableAutoLaunch;
    }

    public void setEnablePostInstallAutoLaunch(Boolean enablePostInstallAutoLaunch) {
        this.enablePostInstallAutoLaunch = enablePostInstallAutoLaunch;
    }

    public void setHasIap(boolean hasIap) {
        this.hasIap = hasIap;
    }

    public void setUseInstallerBroadcast(boolean useInstallerBroadcastCmd) {
        this.useInstallerBroadcast = useInstallerBroadcastCmd;
    }

    public void setInstallDelay(int installDelay) {
        this.installDelay = installDelay;
    }

    public void setStiAppShouldUpdate(boolean stiAppShouldUpdate) {
        this.stiAppShouldUpdate = stiAppShouldUpdate;
    }

    public void setPermissions(HashMap<String, ExternalMetadata.PermissionDetails> permissions) {
        this.permissions = permissions;
    }

    public void setReclickAttribution(boolean reclickAttribution) {
        this.reclickAttribution = reclickAttribution;
    }

    public void setTrueSti(boolean trueSti) {
        this.trueSti = trueSti;
    }

    public void setStiEnabled(boolean stiEnabled) {
        this.stiEnabled = stiEnabled;
    }

    public void setHeroEnabled(boolean heroEnabled) {
        this.heroEnabled = heroEnabled;
    }

    /**
     * Picks the highest threshold the value reaches, e.g. 250 gives 200, 100 gives 100, 42 or 0
     * gives 0, and -1 gives -1. Any value at or below -1, including -200, falls through to
     * PROGRESS_NOT_DOWNLOADING, so this method never returns PROGRESS_ERROR_INSTALLING.
     */
    public static int getProgressState(int progress) {
        if(progress >= PROGRESS_DONE_INSTALLING) {
            return PROGRESS_DONE_INSTALLING;
        } else if (progress >= PROGRESS_DONE_DOWNLOADING) {
            return PROGRESS_DONE_DOWNLOADING;
        } else if (progress > PROGRESS_NOT_DOWNLOADING) {
            return PROGRESS_DOWNLOADING;
        }

        return PROGRESS_NOT_DOWNLOADING;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public String getCategory() {
        return category;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getAdListId() {
        return adListId;
    }

    public String getSection() {
        return section;
    }

    public int getSectionType() {
        return sectionType;
    }

    public String getProcessId() {
        return processId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getHeroBannerUrl() {
        return heroBannerUrl;
    }

    public String getAccentColor() {
        return accentColor;
    }

    /**
     * In the four listed states this returns the merged text; otherwise it returns description,
     * with null turned into "".
     */
    public String getDescription() {
        if (shouldUseCommonAppDescription(deviceState)) {
            return getCommonAppDescription();
        }
        return Objects.toString(description, "");
    }

    /**
     * Same rule as getDescription, so in the listed states both getters return the same string.
     */
    public String getAdditionalInformation() {
        if (shouldUseCommonAppDescription(deviceState)) {
            return getCommonAppDescription();
        }
        return Objects.toString(additionalInformation, "");
    }

    /**
     * TextUtils.isEmpty treats null as empty. If only one text is present it is returned alone; if
     * neither is, "". The last check runs only when both are non-empty, so startsWith never sees
     * null: description "Fast" and additionalInformation "Fast and light" gives "Fast and light",
     * while "Fast" and "Light" gives "Fast", a blank line, then "Light".
     */
    private String getCommonAppDescription() {
        if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(additionalInformation)) {
            return additionalInformation;
        } else if (TextUtils.isEmpty(additionalInformation) && !TextUtils.isEmpty(description)) {
            return description;
        } else if (TextUtils.isEmpty(description) && TextUtils.isEmpty(additionalInformation)) {
            return "";
        } else if (additionalInformation.startsWith(description)) { // NOSONAR
            return additionalInformation;
        }
        return description + "\n\n"
                + additionalInformation;
    }

    /**
     * Follows getDescription, so in the listed states it reads the merged text.
     */
    public String getLongDescriptionForAccessibility() {
        return getDescription();
    }

    /**
     * Uses the raw description field, never the merged text, with null turned into "".
     */
    public String getShortDescriptionForAccessibility() {
        return Objects.toString(description, "");
    }

    public String getDeviceState() {
        return deviceState;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getEnableAutoLaunch() {
        return enableAutoLaunch;
    }

    public Boolean getEnablePostInstallAutoLaunch() {
        return enablePostInstallAutoLaunch;
    }

    public boolean getHasIap() {
        return hasIap;
    }

    public boolean getUseInstallerBroadcast() {
        return useInstallerBroadcast;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNumberOfDownloads() {
        return numberOfDownloads;
    }

    /**
     * Returns the stored long size widened to double; getAppSizeBytes returns the same value as a
     * long.
     */
    public double getSize() {
        return size;
    }

    public int getInstallDelay() {
        return installDelay;
    }


    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this App.
     */
    public ArrayList<String> getScreenshotUrls() {
        return screenshotUrls;
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    public String getDeveloperPrivacyPolicyLinkUrl() {
        return developerPrivacyPolicyLinkUrl;
    }

    public String getDeveloperLinkUrl() {
        return developerLinkUrl;
    }

    public String getPlayStoreLinkUrl() {
        return playStoreLinkUrl;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getPoweredByImageUrl() {
        return poweredByImageUrl;
    }

    public String getPoweredByLinkUrl() {
        return poweredByLinkUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public HashMap<String, ExternalMetadata.PermissionDetails> getPermissions() {
        return permissions;
    }

    public boolean getReclickAttribution() {
        return reclickAttribution;
    }

    public boolean isStiEnabled() {
        return stiEnabled;
    }

    public boolean getStiAppShouldUpdate() {
        return stiAppShouldUpdate;
    }

    public boolean isTrueSti() {
        return trueSti;
    }

    public boolean isHeroEnabled() {
        return heroEnabled;
    }

    public boolean isValidAppOrder() {
        return appOrder != -1;
    }

    public int getAppOrder() {
        return appOrder;
    }

    @Nullable
    public CurrentEligibleWizardWindow getWindow() {
        return window;
    }

    @Nullable
    public void setWindow(CurrentEligibleWizardWindow window) {
        this.window = window;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Reduces the current raw progress with the static mapping above.
     */
    public int getProgressState() {
        return getProgressState(progress);
    }

    /**
     * No range check; any int is stored, and the state is worked out only when it is read.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getAppSizeBytes() {
        return size;
    }
}
