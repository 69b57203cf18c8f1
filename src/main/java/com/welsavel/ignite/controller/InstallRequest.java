/*
 * Collects the options for one install in a single object that only the nested Builder can fill,
 * and the getters read them back. The Builder writes straight into one private InstallRequest
 * instance, and build() returns that same instance once it has checked that an app was set and
 * filled in empty Attributes if none were given. Because the Builder keeps a reference to the
 * object it returned, setters called after build() still change that request, and repeated build()
 * calls on one Builder return the same object. Unset fields keep the Java defaults (false, 0,
 * null), except showDefaultNotifications.
 */
package com.welsavel.ignite.controller;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.network.DownloaderRetryPolicy;

/**
 * What {@link IgniteEngineController#install(InstallRequest)} is asked to download and install,
 * and how.
 */
public class InstallRequest {

    private ServerResponse.AppData appInfo;
    private boolean forceSelect;
    private int installDelay;
    private String deviceState;
    private boolean forceDefaultApn;
    private int allowedConnectionTypes;
    /**
     * Starts true, so a request whose builder never calls setShowDefaultNotifications shows the
     * default notifications; every other flag starts false.
     */
    private boolean showDefaultNotifications = true;
    private boolean trueSti;
    private boolean stiAppShouldUpdate;
    /**
     * Unlike attributes, build() does not replace this, so it stays null when the builder never
     * sets it.
     */
    private DownloaderRetryPolicy downloaderRetryPolicy;
    private boolean suppressHeadsUpNotification;
    private Attributes attributes;

    /**
     * Private, so the only way to get an instance is through Builder and the checks in build().
     */
    private InstallRequest() {
    }

    public ServerResponse.AppData getAppInfo() {
        return appInfo;
    }

    public boolean isForceSelect() {
        return forceSelect;
    }

    /** Seconds to wait before the install starts. */
    public int getInstallDelay() {
        return installDelay;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public boolean isForceDefaultApn() {
        return forceDefaultApn;
    }

    /** ReachabilityManager network flags the download may use; 0 means the configured default. */
    public int getAllowedConnectionTypes() {
        return allowedConnectionTypes;
    }

    public boolean isShowDefaultNotifications() {
        return showDefaultNotifications;
    }

    public boolean isTrueSti() {
        return trueSti;
    }

    public boolean isStiAppShouldUpdate() {
        return stiAppShouldUpdate;
    }

    public DownloaderRetryPolicy getDownloaderRetryPolicy() {
        return downloaderRetryPolicy;
    }

    public boolean isSuppressHeadsUpNotification() {
        return suppressHeadsUpNotification;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance, and build() hands it out as is rather than
         * copying it.
         */
        private final InstallRequest request = new InstallRequest();

        public Builder setAppInfo(ServerResponse.AppData appInfo) {
            request.appInfo = appInfo;
            return this;
        }

        public Builder setForceSelect(boolean forceSelect) {
            request.forceSelect = forceSelect;
            return this;
        }

        public Builder setInstallDelay(int installDelay) {
            request.installDelay = installDelay;
            return this;
        }

        public Builder setDeviceState(String deviceState) {
            request.deviceState = deviceState;
            return this;
        }

        public Builder setForceDefaultApn(boolean forceDefaultApn) {
            request.forceDefaultApn = forceDefaultApn;
            return this;
        }

        public Builder setAllowedConnectionTypes(int allowedConnectionTypes) {
            request.allowedConnectionTypes = allowedConnectionTypes;
            return this;
        }

        public Builder setShowDefaultNotifications(boolean showDefaultNotifications) {
            request.showDefaultNotifications = showDefaultNotifications;
            return this;
        }

        public Builder setTrueSti(boolean trueSti) {
            request.trueSti = trueSti;
            return this;
        }

        public Builder setStiAppShouldUpdate(boolean stiAppShouldUpdate) {
            request.stiAppShouldUpdate = stiAppShouldUpdate;
            return this;
        }

        public Builder setDownloaderRetryPolicy(DownloaderRetryPolicy downloaderRetryPolicy) {
            request.downloaderRetryPolicy = downloaderRetryPolicy;
            return this;
        }

        public Builder setSuppressHeadsUpNotification(boolean suppressHeadsUpNotification) {
            request.suppressHeadsUpNotification = suppressHeadsUpNotification;
            return this;
        }

        public Builder setAttributes(Attributes attributes) {
            request.attributes = attributes;
            return this;
        }

        public InstallRequest build() {
            // appInfo is the only required value. Leaving it out fails here with
            // IllegalStateException instead of later, during the install.
            if (request.appInfo == null) {
                throw new IllegalStateException("An install request needs the app to install");
            }
            // A missing value, or an explicit setAttributes(null), is replaced with a fresh empty
            // Attributes, so a built request never returns null from getAttributes().
            if (request.attributes == null) {
                request.attributes = new Attributes();
            }
            return request;
        }
    }
}
