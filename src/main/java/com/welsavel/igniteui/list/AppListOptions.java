/*
 * Holds the app-list config as plain fields that Gson fills by their SerializedName keys, with
 * getters and a few setters for values the app overrides. Field initializers supply the defaults
 * for keys the JSON leaves out: Gson builds the object through the public no-argument constructor
 * before setting only the keys it finds. Objects compare by value: equals covers every field,
 * including the app-set config flag, while hashCode uses a subset.
 */
package com.welsavel.igniteui.list;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * How the app list is shown: the options of the app-list config the backend sends (parsed from its
 * JSON with Gson, keys as the backend names them), with the values the app sets from its own
 * resources. The colours and texts of the list screens are read from here by AppListResources;
 * a missing value falls back to the app's resources.
 */
public class AppListOptions implements Serializable {

    /**
     * Gson reads this from the AppCardType string by constant name, so the JSON must spell it
     * exactly as declared; a string matching neither constant gives null.
     */
    public enum AppCardType {
        CARD_TYPE_SELECTABLE,
        CARD_TYPE_SINGLE_INSTALL
    }

    /**
     * Three separate opt-in switches; each is false when its key is absent.
     */
    @SerializedName("OptInEnabled")
    private boolean optInEnabled;
    @SerializedName("OptInEnabledAppList")
    private boolean optInEnabledAppList;
    @SerializedName("OptInEnabledInterstitial")
    private boolean optInEnabledInterstitial;
    /**
     * Defaults to true, unlike the other flags, so notifications stay on when the config omits the
     * key; with no setter, only the JSON can turn them off.
     */
    @SerializedName("AppListNotificationsEnabled")
    private boolean appListNotificationsEnabled = true;
    @SerializedName("HasSelectAllHeader")
    private boolean hasSelectAllHeader;
    @SerializedName("HasSelectAllFooter")
    private boolean hasSelectAllFooter;
    /** 1: a list, 2: a grid. */
    @SerializedName("ListDisplayType")
    private int listDisplayType = 1;
    @SerializedName("PreselectAllItems")
    private boolean preselectAllItems;
    /**
     * The selectable card is kept only when the key is absent; an explicit JSON null or an unknown
     * name replaces it with null, which getAppCardType then returns.
     */
    @SerializedName("AppCardType")
    private AppCardType appCardType = AppCardType.CARD_TYPE_SELECTABLE;
    @SerializedName("SuppressSIMLessDevices")
    private boolean suppressSIMLessDevices;
    @SerializedName("IsShowIntervalWizardOptOutMenu")
    private boolean isShowIntervalWizardOptOutMenu;
    @SerializedName("AppListWebViewEnabled")
    private boolean appListWebViewEnabled;
    /**
     * Stays null when its key is absent.
     */
    @SerializedName("AppListWebViewBaseUrl")
    private String appListWebViewBaseUrl;
    @SerializedName("ShowCTAForDownloadNotification")
    private boolean showCTAForDownloadNotification;

    /**
     * Colours are kept as the backend's strings and are not parsed here; each stays null when its
     * key is absent.
     */
    @SerializedName("ColorAccent")
    private String colorAccent;
    @SerializedName("ButtonTextColor")
    private String buttonTextColor;
    @SerializedName("AppListScreenBackgroundColor")
    private String appListScreenBackgroundColor;
    @SerializedName("CustomerNameColor")
    private String customerNameColor;
    @SerializedName("WelcomeScreenBackgroundColor")
    private String welcomeScreenBackgroundColor;
    @SerializedName("WelcomeScreenTitleTextColor")
    private String welcomeScreenTitleTextColor;
    @SerializedName("WelcomeScreenBodyTextColor")
    private String welcomeScreenBodyTextColor;
    @SerializedName("WelcomeScreenImageUrl")
    private String welcomeScreenImageUrl;
    /** Position of the welcome title below the bar, as a fraction of the screen height. */
    @SerializedName("WelcomeScreenTitleAlignFromTop")
    private Float welcomeScreenTitleAlignFromTop;
    /**
     * Boxed Float rather than float, so an absent key stays null and can be told apart from an
     * alignment of 0.
     */
    @SerializedName("WelcomeScreenBodyAlignFromTop")
    private Float welcomeScreenBodyAlignFromTop;

    /** Set by the app when the options come from a received config; not part of the JSON. */
    private transient boolean isConfigReceived;

    /**
     * Options the app builds itself start from here as well: all flags false except notifications,
     * a list display and selectable cards.
     */
    public AppListOptions() {
    }

    public boolean getOptInEnabled() {
        return optInEnabled;
    }

    public void setOptInEnabled(boolean optInEnabled) {
        this.optInEnabled = optInEnabled;
    }

    public boolean getOptInEnabledAppList() {
        return optInEnabledAppList;
    }

    public void setOptInEnabledAppList(boolean optInEnabledAppList) {
        this.optInEnabledAppList = optInEnabledAppList;
    }

    public boolean getOptInEnabledInterstitial() {
        return optInEnabledInterstitial;
    }

    public void setOptInEnabledInterstitial(boolean optInEnabledInterstitial) {
        this.optInEnabledInterstitial = optInEnabledInterstitial;
    }

    public boolean isAppListNotificationsEnabled() {
        return appListNotificationsEnabled;
    }

    public boolean getHasSelectAllHeader() {
        return hasSelectAllHeader;
    }

    public void setHasSelectAllHeader(boolean hasSelectAllHeader) {
        this.hasSelectAllHeader = hasSelectAllHeader;
    }

    public boolean getHasSelectAllFooter() {
        return hasSelectAllFooter;
    }

    public void setHasSelectAllFooter(boolean hasSelectAllFooter) {
        this.hasSelectAllFooter = hasSelectAllFooter;
    }

    /**
     * Returns whatever number the JSON held, unchecked; 1 when the key is absent.
     */
    public int getListDisplayType() {
        return listDisplayType;
    }

    public void setListDisplayType(int listDisplayType) {
        this.listDisplayType = listDisplayType;
    }

    /**
     * Never read from or written to JSON, and being transient it is not kept by Java serialization
     * either, so a deserialized copy reads false until the app sets it again.
     */
    public boolean getIsConfigReceived() {
        return isConfigReceived;
    }

    public void setIsConfigReceived(boolean isConfigReceived) {
        this.isConfigReceived = isConfigReceived;
    }

    /**
     * No setter: only the JSON turns preselection on.
     */
    public boolean getPreselectAllItems() {
        return preselectAllItems;
    }

    public AppCardType getAppCardType() {
        return appCardType;
    }

    public void setAppCardType(AppCardType appCardType) {
        this.appCardType = appCardType;
    }

    public boolean getSuppressSIMLessDevices() {
        return suppressSIMLessDevices;
    }

    public void setSuppressSIMLessDevices(boolean suppressSIMLessDevices) {
        this.suppressSIMLessDevices = suppressSIMLessDevices;
    }

    public boolean getIsShowIntervalWizardOptOutMenu() {
        return isShowIntervalWizardOptOutMenu;
    }

    public void setIsShowIntervalWizardOptOutMenu(boolean isShowIntervalWizardOptOutMenu) {
        this.isShowIntervalWizardOptOutMenu = isShowIntervalWizardOptOutMenu;
    }

    public boolean isAppListWebViewEnabled() {
        return appListWebViewEnabled;
    }

    public String getAppListWebViewBaseUrl() {
        return appListWebViewBaseUrl;
    }

    public boolean shouldShowCTAForDownloadNotification() {
        return showCTAForDownloadNotification;
    }

    public String getColorAccent() {
        return colorAccent;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getAppListScreenBackgroundColor() {
        return appListScreenBackgroundColor;
    }

    public String getCustomerNameColor() {
        return customerNameColor;
    }

    public String getWelcomeScreenBackgroundColor() {
        return welcomeScreenBackgroundColor;
    }

    public String getWelcomeScreenTitleTextColor() {
        return welcomeScreenTitleTextColor;
    }

    public String getWelcomeScreenBodyTextColor() {
        return welcomeScreenBodyTextColor;
    }

    public String getWelcomeScreenImageUrl() {
        return welcomeScreenImageUrl;
    }

    /**
     * Null when the key is absent, so unboxing must wait for a null check.
     */
    public Float getWelcomeScreenTitleAlignFromTop() {
        return welcomeScreenTitleAlignFromTop;
    }

    public Float getWelcomeScreenBodyAlignFromTop() {
        return welcomeScreenBodyAlignFromTop;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // AppListOptions.
        if (o == null || getClass() != o.getClass()) return false;
        AppListOptions that = (AppListOptions) o;
        // Primitives and the enum compare with ==, objects with Objects.equals so two nulls count
        // as equal. isConfigReceived is included, so a received config and an app-built one with
        // the same values are unequal.
        return optInEnabled == that.optInEnabled
                && optInEnabledAppList == that.optInEnabledAppList
                && optInEnabledInterstitial == that.optInEnabledInterstitial
                && appListNotificationsEnabled == that.appListNotificationsEnabled
                && hasSelectAllHeader == that.hasSelectAllHeader
                && hasSelectAllFooter == that.hasSelectAllFooter
                && listDisplayType == that.listDisplayType
                && preselectAllItems == that.preselectAllItems
                && suppressSIMLessDevices == that.suppressSIMLessDevices
                && isShowIntervalWizardOptOutMenu == that.isShowIntervalWizardOptOutMenu
                && appListWebViewEnabled == that.appListWebViewEnabled
                && showCTAForDownloadNotification == that.showCTAForDownloadNotification
                && isConfigReceived == that.isConfigReceived
                && appCardType == that.appCardType
                && Objects.equals(appListWebViewBaseUrl, that.appListWebViewBaseUrl)
                && Objects.equals(colorAccent, that.colorAccent)
                && Objects.equals(buttonTextColor, that.buttonTextColor)
                && Objects.equals(appListScreenBackgroundColor, that.appListScreenBackgroundColor)
                && Objects.equals(customerNameColor, that.customerNameColor)
                && Objects.equals(welcomeScreenBackgroundColor, that.welcomeScreenBackgroundColor)
                && Objects.equals(welcomeScreenTitleTextColor, that.welcomeScreenTitleTextColor)
                && Objects.equals(welcomeScreenBodyTextColor, that.welcomeScreenBodyTextColor)
                && Objects.equals(welcomeScreenImageUrl, that.welcomeScreenImageUrl)
                && Objects.equals(welcomeScreenTitleAlignFromTop, that.welcomeScreenTitleAlignFromTop)
                && Objects.equals(welcomeScreenBodyAlignFromTop, that.welcomeScreenBodyAlignFromTop);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares. Equal objects still get equal hashes,
        // since every field used here is also compared there, but two options differing only in
        // buttonTextColor, for example, get the same hash.
        return Objects.hash(optInEnabled, optInEnabledAppList, optInEnabledInterstitial,
                appListNotificationsEnabled, hasSelectAllHeader, hasSelectAllFooter, listDisplayType,
                preselectAllItems, appCardType, suppressSIMLessDevices, isShowIntervalWizardOptOutMenu,
                appListWebViewEnabled, appListWebViewBaseUrl, showCTAForDownloadNotification,
                isConfigReceived, colorAccent, welcomeScreenImageUrl);
    }
}
