package com.welsavel.igniteui.delivers.model;

/**
 * A deep link ("delivers" link) as the deep-link screen parsed it from its VIEW intent: the link
 * itself (with the https scheme) and its query parameters. It travels as Gson JSON to the
 * resolver and back in the handled broadcast, so its fields are plain public strings.
 */
public class DeliversDeepLink {

    public String url;
    public String campaignId;
    public String siteId;
    public String sessionId;
    public String triggerSource;
    public String notificationId;
    public String notificationType;
    /** "true" when an installed but older app may be updated; read with Boolean.parseBoolean. */
    public String updateApp;
    /** "true" when the link asks for a true single-tap install (straight to install). */
    public String tsti;
    public String apDts;
    public String enablePostInstallAutoLaunch;

    public DeliversDeepLink() {
    }

    /**
     * A true single-tap link goes straight to the install and shows no app details: its tsti
     * parameter is exactly "true".
     */
    public boolean isBypassAppDetails() {
        return "true".equals(tsti);
    }
}
