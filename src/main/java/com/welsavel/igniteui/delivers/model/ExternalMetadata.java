package com.welsavel.igniteui.delivers.model;

import java.util.HashMap;

/**
 * Store metadata of an app the ad server sends with a campaign's companion app (Gson names as the
 * server sends them).
 */
public class ExternalMetadata {

    public String title;
    public String category;
    public String description;
    public String icon_url;
    public String rating_count;
    public String rating;
    public String email;
    public String market_url;
    public String website_url;
    public Boolean has_iap;
    /** Permission name to its description, as shown in the app details. */
    public HashMap<String, PermissionDetails> permissions;

    /**
     * One permission the app asks for: its label and what it allows.
     */
    public static class PermissionDetails {
        public String title;
        public String description;
    }
}
