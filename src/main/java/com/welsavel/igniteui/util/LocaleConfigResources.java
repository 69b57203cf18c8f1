/*
 * Supplies the user-facing strings, URLs and notification layouts the UI shows. Config values come
 * from a received LocaleConfigItemOptions, and the app's bundled string resources are the
 * fallback. Nearly every getter applies one rule, either inline or through getStringOrDefault: use
 * the config value only when isLocalConfigOptionsValid() holds and the value is non-empty,
 * otherwise read a resource through context. A few getters return null or an empty string instead
 * of a resource, and a few read options with no received check at all. The spannable builders turn
 * underlined runs of the opt-in text into ClickableSpans that call caller-supplied Runnables, and
 * getWindow picks one of twelve configured key-value maps or a default map built from resources.
 * No result is cached, so replacing options through the setter or the public field changes every
 * later call.
 */
package com.welsavel.igniteui.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;

import com.welsavel.igniteui.R;
import com.welsavel.igniteui.list.LocaleConfigItemOptions;
import com.welsavel.igniteui.view.util.ViewSetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the two inputs that every getter reads on each call: the Context whose resources supply
 * defaults and the options object with received config values. Both fields are public and mutable,
 * so a caller can swap either one between calls and the next getter sees the change.
 */
public class LocaleConfigResources {
    /**
     * Source of every fallback string; each fallback goes through context.getResources() at call
     * time rather than using a stored copy.
     */
    public Context context;
    /**
     * May be null. isLocalConfigOptionsValid treats null as not received, so the validity-gated
     * getters then fall back to resources. Getters that read it without that gate need it to be
     * non-null.
     */
    public LocaleConfigItemOptions options;

    /**
     * Stores both references as given, with no checks. Null options is accepted; the gated getters
     * then return bundled defaults until options are set.
     */
    public LocaleConfigResources(Context context, LocaleConfigItemOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Builds a fresh six-entry map on every call from bundled resources, under the keys Title,
     * Description, Image, LargeIcon, Action and Action2. Because each map is new, a caller that
     * edits it affects no other caller. getWindow returns this map whenever no usable configured
     * window exists.
     */
    public final Map<String, String> getDefaultWindow() {
        Map<String, String> defaultWindow = new HashMap<>();
        defaultWindow.put("Title", context.getResources().getString(R.string.window_interval_wizard_notification_title));
        defaultWindow.put("Description", context.getResources().getString(R.string.window_interval_wizard_notification_description));
        // Image and LargeIcon are read as URL strings from string resources, not as drawables, so
        // every value in the map is a String.
        defaultWindow.put("Image", context.getResources().getString(R.string.window_url_interval_wizard_notification_image));
        defaultWindow.put("LargeIcon", context.getResources().getString(R.string.window_url_interval_wizard_notification_largeIcon));
        defaultWindow.put("Action", context.getResources().getString(R.string.window_interval_wizard_notification_action));
        defaultWindow.put("Action2", context.getResources().getString(R.string.window_interval_wizard_notification_action2));
        return defaultWindow;

    }

    /**
     * Maps a string resource id to its entry name through Resources.getResourceEntryName, which
     * throws Resources.NotFoundException for an id the resources do not contain. It is static, so
     * tests can call it with any Context and no instance.
     */
    @VisibleForTesting
    public static String getResourceEntryName(Context context, @StringRes int resId) {
        return context.getResources().getResourceEntryName(resId);
    }

    /**
     * Gate for nearly every getter: true only when options is non-null and its received flag is
     * set. Each caller evaluates it first, so && short-circuiting skips the later options.getX()
     * call when options is null or not yet received.
     */
    public boolean isLocalConfigOptionsValid() {
        return options != null && options.getIsLocaleConfigReceived();
    }

    /**
     * Replaces the options object. No strings are cached, so every getter called afterwards reads
     * from the new object, and passing null sends the gated getters back to resources.
     */
    public void setLocaleConfigItemOptions(LocaleConfigItemOptions options) {
        this.options = options;
    }

    /**
     * Returns the same reference the field holds, so changes made through it show up in later
     * getter results.
     */
    public LocaleConfigItemOptions getLocaleConfigItemOptions() {
        return this.options;
    }

    /**
     * The shared fallback rule: return valueFromOptions when config is received and the value is
     * non-empty, otherwise the resource string for defaultStringValueId. TextUtils.isEmpty treats
     * null and "" alike, so both fall back, while a single space counts as non-empty and is
     * returned as is. Example: with received config, "Go" returns "Go", while "" returns the
     * resource text. The caller computes the value argument before this method checks validity.
     */
    public final String getStringOrDefault(String valueFromOptions, @StringRes int defaultStringValueId) {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(valueFromOptions)) {
            return valueFromOptions;
        } else {
            return context.getResources().getString(defaultStringValueId);
        }
    }

    /**
     * Back button of the app list. The fallback reuses the navigation bar back string, so the two
     * labels match unless config sets this one.
     */
    public String getResButtonTextAppListLeft() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppListButtonLeftText())) {
            return options.getAppListButtonLeftText();
        } else {
            return context.getResources().getString(R.string.navigation_bar_back);
        }
    }

    /**
     * Right button of the app list without a counter. getResButtonTextAppListRightWithCounter
     * reads the same config field, so a configured label is shared by both forms.
     */
    public String getResButtonTextAppListRight() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppListButtonRightText())) {
            return options.getAppListButtonRightText();
        } else {
            return context.getResources().getString(R.string.navigation_bar_install);
        }
    }

    /**
     * Appends the count in parentheses straight after the configured text, with no space: text
     * "Install" and count 3 give "Install(3)", and count 0 gives "Install(0)". Without usable
     * config, the count is passed as the format argument of the install_with_counter resource, so
     * spacing and placement then come from that resource. The config getter is called twice, once
     * for the check and once for the builder.
     */
    public String getResButtonTextAppListRightWithCounter(int installedAppsCount) {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppListButtonRightText())) {
            return new StringBuilder(options.getAppListButtonRightText())
                    .append("(")
                    .append(installedAppsCount)
                    .append(")")
                    .toString();
        }
        return context.getResources().getString(R.string.install_with_counter, installedAppsCount);
    }

    /**
     * Message shown when an app is already being downloaded; the fallback comes from the
     * app-details resources.
     */
    public String getResMsgAppAlreadyDownloading() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgAppAlreadyDownloading())) {
            return options.getMsgAppAlreadyDownloading();
        } else {
            return context.getResources().getString(R.string.app_details_activity_already_in_progress);
        }
    }

    /**
     * Middle button of the app list; the fallback is the navigation bar skip string.
     */
    public String getResButtonTextAppListMiddle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppListButtonMiddleText())) {
            return options.getAppListButtonMiddleText();
        } else {
            return context.getResources().getString(R.string.navigation_bar_skip);
        }
    }

    /**
     * Retry message. Its fallback is the description string of the manual-restart download-failure
     * pair, while getResMsgDownloadFailed falls back to the title string of that pair.
     */
    public String getResMsgAppDownloadFailedRetry() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgAppDownloadFailedRetry())) {
            return options.getMsgAppDownloadFailedRetry();
        } else {
            return context.getResources().getString(R.string.notification_download_failed_manual_restart_description);
        }
    }

    /**
     * Text for an empty app list; the configured value is used only when received and non-empty.
     */
    public String getResMsgAppListEmpty() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgAppListEmpty())) {
            return options.getMsgAppListEmpty();
        } else {
            return context.getResources().getString(R.string.app_list_empty_view_text);
        }
    }

    /**
     * Right button of the list variant named GMBA. It has its own config field and resource,
     * separate from getResButtonTextAppListRight.
     */
    public String getResButtonTextAppListGMBARight() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppListGMBAButtonRightText())) {
            return options.getAppListGMBAButtonRightText();
        } else {
            return context.getResources().getString(R.string.applist_gmba_button_right_text);
        }
    }


    /**
     * App title. It reads the same config field as getResAppTitleOutOfBox and differs only in the
     * resource it falls back to.
     */
    public String getResAppTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppTitle())) {
            return options.getAppTitle();
        } else {
            return context.getResources().getString(R.string.toolbarTitle);
        }
    }

    /**
     * A configured title overrides both this method and getResAppTitle. Only without config do the
     * two differ, because this one falls back to the out-of-box toolbar resource.
     */
    public String getResAppTitleOutOfBox() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppTitle())) {
            return options.getAppTitle();
        } else {
            return context.getResources().getString(R.string.toolbarTitleOutOfBox);
        }
    }


    /**
     * Welcome screen left button; the fallback is the skip resource of the welcome screen.
     */
    public String getResButtonTextWelcomeLeft() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getWelcomeScreenButtonLeftText())) {
            return options.getWelcomeScreenButtonLeftText();
        } else {
            return context.getResources().getString(R.string.ws_btn_skip);
        }
    }

    /**
     * Welcome screen right button; the fallback is the continue resource of the welcome screen.
     */
    public String getResButtonTextWelcomeRight() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getWelcomeScreenButtonRightText())) {
            return options.getWelcomeScreenButtonRightText();
        } else {
            return context.getResources().getString(R.string.ws_btn_continue);
        }
    }

    /**
     * Falls back to the same cancel resource as getResTitleCancel, but each method reads its own
     * config field, so config can label the two differently.
     */
    public String getResOptOutDialogCancelButton() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getOptOutDialogCancel())) {
            return options.getOptOutDialogCancel();
        } else {
            return context.getResources().getString(R.string.cancel);
        }
    }

    /**
     * Confirm button of the opt-out dialog; the fallback is the confirm-and-exit resource.
     */
    public String getResOptOutDialogConfirmButton() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getOptOutDialogConfirm())) {
            return options.getOptOutDialogConfirm();
        } else {
            return context.getResources().getString(R.string.opt_out_dialog_button_confirm_and_exit);
        }
    }

    /**
     * Body of the opt-out dialog. A configured value is returned unformatted, just as the resource
     * text is.
     */
    public String getResOptOutDialogBody() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getOptOutDialogBody())) {
            return options.getOptOutDialogBody();
        } else {
            return context.getResources().getString(R.string.opt_out_dialog_message);
        }
    }

    /**
     * Title of the opt-out dialog; same config-then-resource rule as the other dialog parts.
     */
    public String getResOptOutDialogTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getOptOutDialogTitle())) {
            return options.getOptOutDialogTitle();
        } else {
            return context.getResources().getString(R.string.opt_out_dialog_title);
        }
    }

    /**
     * Customer name, falling back to the resource named company.
     */
    public String getResCustomerName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getCustomerName())) {
            return options.getCustomerName();
        } else {
            return context.getResources().getString(R.string.company);
        }
    }

    /**
     * Developer label of the app details screen, falling back to the developer resource of the
     * details activity.
     */
    public String getResDeveloper() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDeveloper())) {
            return options.getDeveloper();
        } else {
            return context.getResources().getString(R.string.app_details_activity_developer);
        }
    }

    /**
     * Category, size and price below all fall back to resources of the app-details parameter
     * group.
     */
    public String getResCategory() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getCategory())) {
            return options.getCategory();
        } else {
            return context.getResources().getString(R.string.app_details_activity_parameter_category);
        }
    }

    public String getResSize() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSize())) {
            return options.getSize();
        } else {
            return context.getResources().getString(R.string.app_details_activity_parameter_size);
        }
    }

    /**
     * Price text is passed through as configured, with no number or currency formatting applied
     * here.
     */
    public String getResPrice() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getPrice())) {
            return options.getPrice();
        } else {
            return context.getResources().getString(R.string.app_details_activity_parameter_price);
        }
    }

    /**
     * Screenshots heading, falling back to the screenshots title resource of the details screen.
     */
    public String getResScreenshots() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getScreenshots())) {
            return options.getScreenshots();
        } else {
            return context.getResources().getString(R.string.app_details_activity_title_screenshots);
        }
    }

    /**
     * Forms a toggle pair with getResShowLess. getSeeMoreLink falls back to the same resource but
     * reads a different config field.
     */
    public String getResShowMore() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getShowMore())) {
            return options.getShowMore();
        } else {
            return context.getResources().getString(R.string.app_details_activity_button_show_additional_information);
        }
    }

    /**
     * Counterpart of getResShowMore, falling back to the hide-additional-information resource.
     */
    public String getResShowLess() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getShowLess())) {
            return options.getShowLess();
        } else {
            return context.getResources().getString(R.string.app_details_activity_button_hide_additional_information);
        }
    }

    /**
     * Select and deselect labels form a pair, falling back to the check and uncheck action
     * resources.
     */
    public String getResSelectToInstall() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSelectToInstall())) {
            return options.getSelectToInstall();
        } else {
            return context.getResources().getString(R.string.app_details_activity_button_action_to_check);
        }
    }

    public String getResDeselect() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDeselect())) {
            return options.getDeselect();
        } else {
            return context.getResources().getString(R.string.app_details_activity_button_action_to_uncheck);
        }
    }

    /**
     * In-app purchases label; getOffersInAppPurchases reads a different field and resource.
     */
    public String getResIap() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInAppPurchases())) {
            return options.getInAppPurchases();
        } else {
            return context.getResources().getString(R.string.app_details_activity_iap);
        }
    }

    /**
     * Label for free apps, falling back to the free resource of the details screen.
     */
    public String getResFree() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getFree())) {
            return options.getFree();
        } else {
            return context.getResources().getString(R.string.app_details_activity_free);
        }
    }

    /**
     * Returns a URL string rather than display text. The configured value is passed on without any
     * URL check.
     */
    public String getResTermsAndConditionsUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getTermsAndConditionsUrl())) {
            return options.getTermsAndConditionsUrl();
        } else {
            return context.getResources().getString(R.string.terms_url);
        }
    }

    /**
     * Display text for terms and privacy, falling back to the terms-of-use resource of the details
     * screen.
     */
    public String getResTermsAndPrivacy() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getTermsAndPrivacy())) {
            return options.getTermsAndPrivacy();
        } else {
            return context.getResources().getString(R.string.app_details_activity_terms_of_use);
        }
    }

    /**
     * Installed label for cards, falling back to card_installed; getAppInstalled reads a separate
     * field and resource.
     */
    public String getResInstalled() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstalled())) {
            return options.getInstalled();
        } else {
            return context.getResources().getString(R.string.card_installed);
        }
    }

    /**
     * Message for a missing network connection. getResDialogNetworkError is a separate dialog text
     * with its own field and resource.
     */
    public String getResMessageNoNetwork() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgNoNetwork())) {
            return options.getMsgNoNetwork();
        } else {
            return context.getResources().getString(R.string.no_network_connection);
        }
    }

    public String getResDialogNetworkError() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDialogNetworkError())) {
            return options.getDialogNetworkError();
        } else {
            return context.getResources().getString(R.string.dialog_network_error);
        }
    }

    /**
     * Button text while an install is in progress. getResMsgInstalling reads a different field and
     * falls back to a notification resource.
     */
    public String getResInstalling() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstalling())) {
            return options.getInstalling();
        } else {
            return context.getResources().getString(R.string.app_details_activity_button_in_progress);
        }
    }

    /**
     * Disclaimer about rates and charges, falling back to the data-usage disclaimer resource of
     * the details screen.
     */
    public String getResMsgRatesAndChargesApply() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgRatesAndChargesApply())) {
            return options.getMsgRatesAndChargesApply();
        } else {
            return context.getResources().getString(R.string.app_details_data_usage_disclaimer);
        }
    }

    /**
     * Download-queued confirmation. The error variant below reads its own field and falls back to
     * the network error resource for enqueueing.
     */
    public String getResMsgYourAppEnqueued() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgYourAppEnqueued())) {
            return options.getMsgYourAppEnqueued();
        } else {
            return context.getResources().getString(R.string.app_details_activity_download_will_begin_shortly);
        }
    }

    public String getResMsgYourAppEnqueuedError() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgYourAppEnqueuedError())) {
            return options.getMsgYourAppEnqueuedError();
        } else {
            return context.getResources().getString(R.string.download_enqueued_network_error);
        }
    }

    /**
     * Text shown while an instant download is processing, falling back to the loading resource of
     * the details screen.
     */
    public String getResMsgInstantDownloadProcessing() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgInstantDownloadProcessing())) {
            return options.getMsgInstantDownloadProcessing();
        } else {
            return context.getResources().getString(R.string.app_details_activity_loading);
        }
    }

    /**
     * Open and install buttons of the details screen. The install page has its own pair in
     * getResInstallPageOpen and getResInstallPageInstall.
     */
    public String getResOpenApp() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getOpenApp())) {
            return options.getOpenApp();
        } else {
            return context.getResources().getString(R.string.app_details_activity_button_open_app);
        }
    }

    public String getResInstantInstall() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstantInstall())) {
            return options.getInstantInstall();
        } else {
            return context.getResources().getString(R.string.app_details_activity_button_install);
        }
    }

    /**
     * Install-failure notification text, falling back to notification_install_failed.
     */
    public String getResMsgInstallFailed() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgInstallFailed())) {
            return options.getMsgInstallFailed();
        } else {
            return context.getResources().getString(R.string.notification_install_failed);
        }
    }

    /**
     * Toast message shown on install, falling back to the install toast resource of the details
     * screen.
     */
    public String getResInstallToastMessage() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstallToastMessage())) {
            return options.getInstallToastMessage();
        } else {
            return context.getResources().getString(R.string.app_details_activity_install_toast_message);
        }
    }

    /**
     * Download-failed title; it falls back to the title of the manual-restart pair whose
     * description getResMsgDownloadFailedRetry uses.
     */
    public String getResMsgDownloadFailed() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgDownloadFailed())) {
            return options.getMsgDownloadFailed();
        } else {
            return context.getResources().getString(R.string.notification_download_failed_manual_restart_title);
        }
    }

    /**
     * Notification status texts from here through getResMsgTapToLaunch each pair one config field
     * with one notification resource.
     */
    public String getResMsgDownloadPending() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgDownloadPending())) {
            return options.getMsgDownloadPending();
        } else {
            return context.getResources().getString(R.string.notification_download_pending);
        }
    }

    public String getResMsgDownloading() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgDownloading())) {
            return options.getMsgDownloading();
        } else {
            return context.getResources().getString(R.string.notification_downloading);
        }
    }

    public String getResMsgGeneralError() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgGeneralError())) {
            return options.getMsgGeneralError();
        } else {
            return context.getResources().getString(R.string.app_details_activity_something_went_wrong);
        }
    }

    public String getResMsgPending() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgPending())) {
            return options.getMsgPending();
        } else {
            return context.getResources().getString(R.string.notification_pending);
        }
    }

    public String getResMsgGoToPlayStore() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgGoToPlayStore())) {
            return options.getMsgGoToPlayStore();
        } else {
            return context.getResources().getString(R.string.notification_goto_play_store);
        }
    }

    public String getResMsgInstalling() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgInstalling())) {
            return options.getMsgInstalling();
        } else {
            return context.getResources().getString(R.string.notification_installing);
        }
    }

    /**
     * Tap-to-launch text, falling back to the successfully-installed notification resource.
     */
    public String getResMsgTapToLaunch() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgTapToLaunch())) {
            return options.getMsgTapToLaunch();
        } else {
            return context.getResources().getString(R.string.notification_successfully_installed);
        }
    }
    /**
     * Config text is used as a String.format template with appName as its only argument, formatted
     * in the default locale. Example: template "No room for %s" and appName "Maps" give "No room
     * for Maps". A template without a specifier drops appName, and one needing more arguments
     * throws MissingFormatArgumentException. The fallback formats the not_enough_space_details
     * resource with the same argument.
     */
    public String getResMsgNotEnoughSpaceBodyApp(String appName){
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgNotEnoughSpaceBodyApp())) {
            return String.format(options.getMsgNotEnoughSpaceBodyApp(), appName);
        } else {
            return context.getResources().getString(R.string.not_enough_space_details, appName);
        }
    }

    /**
     * Variant for selecting all apps. It takes no app name and does no formatting of a configured
     * value.
     */
    public String getResMsgNotEnoughSpaceBodyAllApps(){
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgNotEnoughSpaceBodyAllApps())) {
            return options.getMsgNotEnoughSpaceBodyAllApps();
        } else {
            return context.getResources().getString(R.string.not_enough_space_details_for_selecting_all);
        }
    }
    /**
     * Title shared by the not-enough-space messages, falling back to the not_enough_space
     * resource.
     */
    public String getResMsgNotEnoughSpaceTitle(){
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgNotEnoughSpaceTitle())) {
            return options.getMsgNotEnoughSpaceTitle();
        } else {
            return context.getResources().getString(R.string.not_enough_space);
        }
    }

    /**
     * Slogan text, falling back to the sloganText resource.
     */
    public String getResSloganText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSloganText())) {
            return options.getSloganText();
        } else {
            return context.getResources().getString(R.string.sloganText);
        }
    }

    /**
     * Footer for the single-tap view. Its privacy and terms URLs come from
     * getSingleTapPrivacyPolicyUrl and getSingleTapTermsOfUseUrl.
     */
    public String getSingleTapFooter() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSingleTapFooter())) {
            return options.getSingleTapFooter();
        } else {
            return context.getResources().getString(R.string.sti_footer_text);
        }
    }

    /**
     * Plural is chosen for any count other than 1, so 0, 2 and negative counts all take the plural
     * text. Example: count 0 with config returns the configured plural title.
     */
    public String getResInstallPageTitle(int installedAppsCount) {
        boolean isPlural = installedAppsCount != 1;
        // Config is used only when both singular and plural are non-empty. If only one is set,
        // both come from resources, so the two forms never mix sources.
        if (isLocalConfigOptionsValid() &&
                !TextUtils.isEmpty(options.getInstallPageTitleSingularText()) &&
                !TextUtils.isEmpty(options.getInstallPageTitlePluralText())) {
            return isPlural ?
                    options.getInstallPageTitlePluralText() :
                    options.getInstallPageTitleSingularText();
        }
        // Here context.getString reads the same resources as context.getResources().getString
        // would.
        return isPlural ?
                context.getString(R.string.app_list_install_page_title_plural) :
                context.getString(R.string.app_list_install_page_title_singular);
    }

    /**
     * Body text of the install page, falling back to ip_body_text, which the interval wizard
     * variant shares.
     */
    public String getResInstallPageBodyText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstallPageBodyText())) {
            return options.getInstallPageBodyText();
        } else {
            return context.getResources().getString(R.string.ip_body_text);
        }
    }

    /**
     * Button of the install page, falling back to ip_btn_close, which the interval wizard variant
     * shares.
     */
    public String getResInstallPageButtonText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstallPageButtonText())) {
            return options.getInstallPageButtonText();
        } else {
            return context.getResources().getString(R.string.ip_btn_close);
        }
    }

    /**
     * About entry name and URL form a pair; each falls back on its own, so a configured name can
     * sit with the bundled URL.
     */
    public String getResAboutName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAboutName())) {
            return options.getAboutName();
        } else {
            return context.getResources().getString(R.string.about);
        }
    }

    public String getResAboutUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAboutUrl())) {
            return options.getAboutUrl();
        } else {
            return context.getResources().getString(R.string.about_url);
        }
    }

    /**
     * Consent settings entry name, falling back to the consent_settings resource.
     */
    public String getResConsentSettingsName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getConsentSettingsName())) {
            return options.getConsentSettingsName();
        } else {
            return context.getResources().getString(R.string.consent_settings);
        }
    }

    /**
     * Terms and conditions entry name; the URL comes from getResTermsAndConditionsUrl.
     */
    public String getResTermsAndConditionsName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getTermsAndConditionsName())) {
            return options.getTermsAndConditionsName();
        } else {
            return context.getResources().getString(R.string.terms_and_conditions);
        }
    }

    /**
     * Falls back to the same resource as getMsgInLifeNotificationDescription while reading a
     * different config field.
     */
    public String getResMsgNewApps() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgNewApps())) {
            return options.getMsgNewApps();
        } else {
            return context.getResources().getString(R.string.lifecycle_notification_description);
        }
    }

    /**
     * These four interval wizard getters fall back to the same resources as the install page.
     * Unlike getResInstallPageTitle, singular and plural fall back independently, so a config with
     * only the plural set yields the configured plural and the bundled singular. options is read
     * while the argument is built, so it must be set before these are called.
     */
    public String getResIntervalWizardInstallPageTitleSingularText() {
        return getStringOrDefault(options.getIntervalWizardInstallPageTitleSingularText(),
                R.string.app_list_install_page_title_singular);
    }

    public String getResIntervalWizardInstallPageTitlePluralText() {
        return getStringOrDefault(options.getIntervalWizardInstallPageTitlePluralText(),
                R.string.app_list_install_page_title_plural);
    }

    public String getResIntervalWizardInstallPageBodyText() {
        return getStringOrDefault(options.getIntervalWizardInstallPageBodyText(),
                R.string.ip_body_text);
    }

    public String getResIntervalWizardInstallPageButtonText() {
        return getStringOrDefault(options.getIntervalWizardInstallPageButtonText(),
                R.string.ip_btn_close);
    }

    /**
     * Per-app action texts of the install page: open, install, downloading and cancel, each with
     * its own field and resource.
     */
    public String getResInstallPageOpen() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstallPageOpen())) {
            return options.getInstallPageOpen();
        } else {
            return context.getResources().getString(R.string.app_list_install_page_open);
        }
    }

    public String getResInstallPageInstall() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstallPageInstall())) {
            return options.getInstallPageInstall();
        } else {
            return context.getResources().getString(R.string.app_list_install_page_install);
        }
    }

    public String getResInstallPageDownloading() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstallPageDownloading())) {
            return options.getInstallPageDownloading();
        } else {
            return context.getResources().getString(R.string.app_list_install_page_downloading);
        }
    }

    public String getResInstallPageCancel() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getInstallPageCancel())) {
            return options.getInstallPageCancel();
        } else {
            return context.getResources().getString(R.string.app_list_install_page_cancel);
        }
    }

    /**
     * Privacy policy label of the developer section. getPrivacyPolicyLink falls back to the same
     * resource through a different field.
     */
    public String getResAppPrivacyPolicy() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppPrivacyPolicy())) {
            return options.getAppPrivacyPolicy();
        } else {
            return context.getResources().getString(R.string.app_details_activity_developer_privacy_policy);
        }
    }

    /**
     * Play store label of the details screen, falling back to app_details_activity_play_store.
     */
    public String getResAppPlayStore() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppPlayStore())) {
            return options.getAppPlayStore();
        } else {
            return context.getResources().getString(R.string.app_details_activity_play_store);
        }
    }

    /**
     * URL opened from the single-tap footer; it is returned as a string without any check.
     */
    public String getSingleTapPrivacyPolicyUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSingleTapPrivacyPolicyUrl())) {
            return options.getSingleTapPrivacyPolicyUrl();
        } else {
            return context.getResources().getString(R.string.sti_privacy_url);
        }
    }

    /**
     * Terms URL for the single-tap footer, falling back to sti_terms_url.
     */
    public String getSingleTapTermsOfUseUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSingleTapTermsOfUseUrl())) {
            return options.getSingleTapTermsOfUseUrl();
        } else {
            return context.getResources().getString(R.string.sti_terms_url);
        }
    }

    /**
     * Footer and its two URLs for the smart folder follow the same pattern as the single-tap
     * footer, with their own fields and resources.
     */
    public String getSmartFolderFooter() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSmartFolderFooter())) {
            return options.getSmartFolderFooter();
        } else {
            return context.getResources().getString(R.string.smart_folder_footer_text);
        }
    }

    public String getSmartFolderPrivacyPolicyUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSmartFolderPrivacyPolicyUrl())) {
            return options.getSmartFolderPrivacyPolicyUrl();
        } else {
            return context.getResources().getString(R.string.smart_folder_privacy_url);
        }
    }

    public String getSmartFolderTermsOfUseUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getSmartFolderTermsOfUseUrl())) {
            return options.getSmartFolderTermsOfUseUrl();
        } else {
            return context.getResources().getString(R.string.smart_folder_terms_url);
        }
    }

    /**
     * The silent-install notification texts read the config fields named MBA2, falling back to the
     * silent-install notification resources.
     */
    public String getResMsgSilentAppInstallNotificationTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgMBA2NotificationTitle())) {
            return options.getMsgMBA2NotificationTitle();
        } else {
            return context.getResources().getString(R.string.notification_silent_install_title);
        }
    }

    public String getResMsgSilentAppInstallNotificationDesc() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgMBA2NotificationDescription())) {
            return options.getMsgMBA2NotificationDescription();
        } else {
            return context.getResources().getString(R.string.notification_silent_install_desc);
        }
    }

    /**
     * First action of the silent-install notification; the second action is in
     * getResMsgSilentAppInstallNotificationActionClose.
     */
    public String getResMsgSilentAppInstallNotificationActionMoreInfo() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgMBA2NotificationAction())) {
            return options.getMsgMBA2NotificationAction();
        } else {
            return context.getResources().getString(R.string.notification_silent_install_action_more_info);
        }
    }

    /**
     * Name of the custom notification channel, falling back to notification_channel_custom.
     */
    public String getNotificationChannelCustom() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelCustom())) {
            return options.getNotificationChannelCustom();
        } else {
            return context.getResources().getString(R.string.notification_channel_custom);
        }
    }

    /**
     * Returns null instead of a resource string when config is not received or
     * Utils.isTextEmptyPrintable reports the value empty, so callers must handle null. Its check
     * is Utils.isTextEmptyPrintable, not the TextUtils.isEmpty test the neighbouring getters use.
     */
    public String getResMsgSilentAppInstallNotificationActionClose() {
        if (isLocalConfigOptionsValid() && !Utils.isTextEmptyPrintable(options.getMsgMBA2NotificationAction2())) {
            return options.getMsgMBA2NotificationAction2();
        } else {
            return null;
        }
    }

    /**
     * Falls back to an empty string, not a resource and not null, so callers get "" when no image
     * URL is configured.
     */
    public String getResMsgSilentAppInstallNotificationImageUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgMBA2NotificationImageUrl())) {
            return options.getMsgMBA2NotificationImageUrl();
        } else {
            return "";
        }
    }

    /**
     * Opt-in text. getTcAndPrivacySpannablePair reads it through this method, and
     * getTcAndPrivacySpannable repeats the same selection inline.
     */
    public String getResOptInText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getOptInText())) {
            return options.getOptInText();
        } else {
            return context.getResources().getString(R.string.app_list_opt_in_text);
        }
    }

    // The first underlined part runs the first action, every further one the second action
    public Spannable getTcAndPrivacySpannable(Runnable runnable1, Runnable runnable2) {
        // The same selection as getResOptInText: config text when received and non-empty, else the
        // bundled opt-in resource.
        String requiredText;
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getOptInText())) {
            requiredText = options.getOptInText();
        } else {
            requiredText = context.getString(R.string.app_list_opt_in_text);
        }
        // ViewSetter.setHtmlText turns the text into a Spanned. Its UnderlineSpan runs are what
        // become clickable below, so only underlined parts respond to taps.
        Spanned html = ViewSetter.setHtmlText(requiredText);
        // Copying into a SpannableStringBuilder gives a mutable text that keeps every span of html
        // and accepts the new spans set below.
        SpannableStringBuilder str = new SpannableStringBuilder(html);
        // The copy has the same length as html, so this range covers the whole text. An empty
        // array leaves the loop unrun and returns the text with no click actions.
        UnderlineSpan[] spans = str.getSpans(0, html.length(), UnderlineSpan.class);
        for (int i = 0; i < spans.length; i++) {
            UnderlineSpan span = spans[i];
            int start = str.getSpanStart(span);
            int end = str.getSpanEnd(span);
            int flags = str.getSpanFlags(span);
            // Position in the array returned by getSpans decides the action, not position in the
            // text. Example: with three underlined runs, element 0 calls runnable1 and elements 1
            // and 2 call runnable2, while a single run leaves runnable2 unused.
            ClickableSpan clickable = (i == 0) ? new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The Runnables are captured here and run on each tap, not when the spannable
                    // is built.
                    runnable1.run();
                }
            } : new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    runnable2.run();
                }
            };
            // Uses the underline's own start, end and flags, so the clickable covers exactly the
            // same characters. The UnderlineSpan stays attached, and the run remains underlined.
            str.setSpan(clickable, start, end, flags);
        }
        return str;
    }

    // Splits the opt-in text at its first period: the first sentence and the rest become separate spannables
    @Nullable
    public Pair<Spannable, Spannable> getTcAndPrivacySpannablePair(Runnable runnable1, Runnable runnable2) {
        // The text is cut at every period, not only the first. The first piece becomes part1 and
        // all later pieces are joined with a period between them. Example: "A <u>x</u>. B
        // <u>y</u>. C" gives "A <u>x</u>" and " B <u>y</u>. C".
        String actual = getResOptInText();
        // split takes a regex, hence the escaped period. Trailing empty pieces are dropped, so a
        // final period adds no piece: "A. B." splits into "A" and " B". Periods inside markup,
        // such as in a link target, also count as cut points.
        String[] parts = actual.split("\\.");
        // A text with no period, or with one only at its end, gives one piece, and no pair is
        // built.
        if (parts.length < 2) {
            return null;
        }
        // split removes the period itself, so part1 ends without it.
        String part1 = parts[0];
        StringBuilder part2 = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            // Puts back a period only between pieces. A period that ended the whole text is not
            // restored: "A. B. C." gives part2 " B. C". Consecutive periods leave an empty piece,
            // so "A..B" gives part2 ".B".
            if (i > 1) {
                part2.append('.');
            }
            part2.append(part);
        }
        // Each half is converted on its own, so markup opened in part1 and closed in part2 is
        // handled by two separate conversions. Every underline in part1 runs runnable1, and every
        // underline in part2 runs runnable2.
        Spannable spannable1 = createClickableHtml(runnable1, part1);
        Spannable spannable2 = createClickableHtml(runnable2, part2.toString());
        return Pair.create(spannable1, spannable2);
    }

    /**
     * Same conversion as getTcAndPrivacySpannable but with one action: every UnderlineSpan in the
     * converted text gets a ClickableSpan over the same range with the same flags, and each calls
     * runnable. Text without underlines comes back with no click handling.
     */
    public final Spannable createClickableHtml(Runnable runnable, String text) {
        Spanned html = ViewSetter.setHtmlText(text);
        SpannableStringBuilder str = new SpannableStringBuilder(html);
        int length = html.length();
        UnderlineSpan[] spans = str.getSpans(0, length, UnderlineSpan.class);
        for (UnderlineSpan span : spans) {
            int start = str.getSpanStart(span);
            int end = str.getSpanEnd(span);
            int flags = str.getSpanFlags(span);
            // A new ClickableSpan is made per underline, because setting one span object again on
            // a Spannable moves it rather than adding a second range.
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }
            };
            // The underline's flags are reused, so the clickable grows or shrinks with later edits
            // exactly as the underline does.
            str.setSpan(clickable, start, end, flags);
        }
        return str;
    }

    /**
     * Reminder notification image URL; this and the large icon URL below fall back to URL
     * resources, not to empty values.
     */
    public String getStringReminderNotificationImageUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlReminderNotificationImage())) {
            return options.getUrlReminderNotificationImage();
        } else {
            return context.getResources().getString(R.string.reminder_notification_image_url);
        }
    }

    /**
     * Title, description and actions of the reminder notification each pair one config field with
     * one resource.
     */
    public String getMsgReminderNotificationTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgReminderNotificationTitle())) {
            return options.getMsgReminderNotificationTitle();
        } else {
            return context.getResources().getString(R.string.reminder_notification_title);
        }
    }

    public String getMsgReminderNotificationDescription() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgReminderNotificationDescription())) {
            return options.getMsgReminderNotificationDescription();
        } else {
            return context.getResources().getString(R.string.reminder_notification_description);
        }
    }

    /**
     * Like the other second-action getters, it returns null rather than a resource whenever config
     * is missing or Utils.isTextEmptyPrintable reports the value empty.
     */
    public String getOptOutNotificationAction2() {
        if (isLocalConfigOptionsValid() && !Utils.isTextEmptyPrintable(options.getMsgOptOutNotificationAction2())) {
            return options.getMsgOptOutNotificationAction2();
        } else {
            return null;
        }
    }

    /**
     * First action of the opt-out notification, falling back to the first-boot opt-out action
     * resource.
     */
    public String getOptOutNotificationAction() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgOptOutNotificationAction())) {
            return options.getMsgOptOutNotificationAction();
        } else {
            return context.getResources().getString(R.string.first_boot_opt_out_action_text);
        }
    }

    /**
     * Second reminder action: null when config is missing or the value is empty by
     * Utils.isTextEmptyPrintable, so no bundled fallback exists for it.
     */
    public String getMsgReminderNotificationAction2() {
        if (isLocalConfigOptionsValid() && !Utils.isTextEmptyPrintable(options.getMsgReminderNotificationAction2())) {
            return options.getMsgReminderNotificationAction2();
        } else {
            return null;
        }
    }

    /**
     * First reminder action, always backed by the reminder_notification_action resource when
     * config gives nothing.
     */
    public String getMsgReminderNotificationAction() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgReminderNotificationAction())) {
            return options.getMsgReminderNotificationAction();
        } else {
            return context.getResources().getString(R.string.reminder_notification_action);
        }
    }

    public String getStringReminderNotificationLargeIconUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlReminderNotificationLargeIcon())) {
            return options.getUrlReminderNotificationLargeIcon();
        } else {
            return context.getResources().getString(R.string.reminder_notification_large_icon_url);
        }
    }

    /**
     * The lifecycle notification texts and URLs below follow the config-then-resource rule, one
     * field and one resource each.
     */
    public String getMsgInLifeNotificationTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgInLifeNotificationTitle())) {
            return options.getMsgInLifeNotificationTitle();
        } else {
            return context.getResources().getString(R.string.lifecycle_notification_title);
        }
    }

    /**
     * Falls back to the same resource as getResMsgNewApps, so without config both return identical
     * text.
     */
    public String getMsgInLifeNotificationDescription() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgInLifeNotificationDescription())) {
            return options.getMsgInLifeNotificationDescription();
        } else {
            return context.getResources().getString(R.string.lifecycle_notification_description);
        }
    }

    public String getMsgInLifeNotificationAction() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgInLifeNotificationAction())) {
            return options.getMsgInLifeNotificationAction();
        } else {
            return context.getResources().getString(R.string.lifecycle_notification_action);
        }
    }

    public String getStringInLifeNotificationImageUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlInLifeNotificationImage())) {
            return options.getUrlInLifeNotificationImage();
        } else {
            return context.getResources().getString(R.string.lifecycle_notification_image_url);
        }
    }

    public String getStringInLifeNotificationLargeIconUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlInLifeNotificationLargeIcon())) {
            return options.getUrlInLifeNotificationLargeIcon();
        } else {
            return context.getResources().getString(R.string.lifecycle_notification_large_icon_url);
        }
    }

    /**
     * Title of the opt-out notification, falling back to the first-boot opt-out title resource.
     */
    public String getOptOutNotificationTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgOptOutNotificationTitle())) {
            return options.getMsgOptOutNotificationTitle();
        } else {
            return context.getResources().getString(R.string.first_boot_opt_out_title_text);
        }
    }

    /**
     * A configured description is returned unformatted. The fallback fills the description
     * resource's format argument with the company string of the first-boot opt-out resources.
     */
    public String getOptOutNotificationDescription() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgOptOutNotificationDescription())) {
            return options.getMsgOptOutNotificationDescription();
        } else {
            return context.getResources().getString(R.string.first_boot_opt_out_description_text,
                    context.getResources().getString(R.string.first_boot_opt_out_company));
        }
    }

    /**
     * Privacy policy name, URL and text come from three separate fields, and each one falls back
     * on its own.
     */
    public String getResPrivacyPolicyName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getPrivacyPolicyName())) {
            return options.getPrivacyPolicyName();
        } else {
            return context.getResources().getString(R.string.privacy_policy);
        }
    }

    public String getResPrivacyPolicyUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getPrivacyPolicyUrl())) {
            return options.getPrivacyPolicyUrl();
        } else {
            return context.getResources().getString(R.string.privacy_url);
        }
    }

    public String getResPrivacyPolicyText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getPrivacyPolicyText())) {
            return options.getPrivacyPolicyText();
        } else {
            return context.getResources().getString(R.string.ws_privacy_policy_text);
        }
    }

    /**
     * Terms text of the welcome screen; getTermsOfUse and getResTermsAndPrivacy read other fields.
     */
    public String getTermsAndConditionsText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getTermsAndConditionsText())) {
            return options.getTermsAndConditionsText();
        } else {
            return context.getResources().getString(R.string.ws_terms_and_conditions_text);
        }
    }

    /**
     * Title and body of the welcome screen, falling back to the ws_ resources like its buttons.
     */
    public String getResWelcomeScreenTitleText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getWelcomeScreenTitleText())) {
            return options.getWelcomeScreenTitleText();
        } else {
            return context.getResources().getString(R.string.ws_title_text);
        }
    }

    public String getResWelcomeScreenBodyText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getWelcomeScreenBodyText())) {
            return options.getWelcomeScreenBodyText();
        } else {
            return context.getResources().getString(R.string.ws_body_text);
        }
    }


    /**
     * Settings title, falling back to the settings resource.
     */
    public String getResTitleSettings() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getTitleSettings())) {
            return options.getTitleSettings();
        } else {
            return context.getResources().getString(R.string.settings);
        }
    }

    /**
     * Shares the cancel resource with getResOptOutDialogCancelButton but reads its own config
     * field.
     */
    public String getResTitleCancel() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getTitleCancel())) {
            return options.getTitleCancel();
        } else {
            return context.getResources().getString(R.string.cancel);
        }
    }

    /**
     * OK title, falling back to the ok resource.
     */
    public String getResTitleOk() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getTitleOk())) {
            return options.getTitleOk();
        } else {
            return context.getResources().getString(R.string.ok);
        }
    }

    /**
     * Name for cancelling recommendations, falling back to the unsubscribe resource.
     */
    public String getResCancelRecommendationsName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getCancelRecommendationsName())) {
            return options.getCancelRecommendationsName();
        } else {
            return context.getResources().getString(R.string.unsubscribe);
        }
    }

    /**
     * Title of the loading screen, falling back to ignite_loading_screen_title.
     */
    public String getIgniteLoadingScreenTitleText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getIgniteLoadingScreenTitleText())) {
            return options.getIgniteLoadingScreenTitleText();
        } else {
            return context.getResources().getString(R.string.ignite_loading_screen_title);
        }
    }

    /**
     * Suffix and name of the provider that the MBA app info shows; each has its own field and
     * resource.
     */
    public String getResMsgMBAAppInfoProviderSuffix() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgMBAAppInfoProviderSuffix())) {
            return options.getMsgMBAAppInfoProviderSuffix();
        } else {
            return context.getResources().getString(R.string.mba_provider_suffix_text);
        }
    }

    public String getResMsgMBAAppInfoProviderName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMsgMBAAppInfoProviderName())) {
            return options.getMsgMBAAppInfoProviderName();
        } else {
            return context.getResources().getString(R.string.mba_provider_name_text);
        }
    }

    /**
     * Header text of the list, falling back to the select-all header resource.
     */
    public String getResListHeaderText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getListHeaderText())) {
            return options.getListHeaderText();
        } else {
            return context.getResources().getString(R.string.select_all_header_text);
        }
    }

    /**
     * Title of the UI named GMBA, read from the config field named GmbaUITitle.
     */
    public String getGMBATitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getGmbaUITitle())) {
            return options.getGmbaUITitle();
        } else {
            return context.getResources().getString(R.string.mba_ui_title);
        }
    }

    /**
     * The texts from here through getAppInstallNotice fall back to the resources prefixed dd_.
     */
    public String getTermsOfUse() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getTermsOfUse())) {
            return options.getTermsOfUse();
        } else {
            return context.getResources().getString(R.string.dd_app_TermsOfUse);
        }
    }

    public String getAppInstalled() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppInstalled())) {
            return options.getAppInstalled();
        } else {
            return context.getResources().getString(R.string.dd_app_installed);
        }
    }

    public String getOpen() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getOpen())) {
            return options.getOpen();
        } else {
            return context.getResources().getString(R.string.dd_open);
        }
    }

    public String getDownloading() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDownloading())) {
            return options.getDownloading();
        } else {
            return context.getResources().getString(R.string.dd_downloading);
        }
    }

    public String getPreparingDownload() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getPreparingDownload())) {
            return options.getPreparingDownload();
        } else {
            return context.getResources().getString(R.string.dd_preparing_download);
        }
    }

    public String getAppInstallNotice() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppInstallNotice())) {
            return options.getAppInstallNotice();
        } else {
            return context.getResources().getString(R.string.dd_app_install_notice);
        }
    }

    /**
     * Falls back to the dns resource; the name is used as it stands.
     */
    public String getResDNSName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDNSName())) {
            return options.getDNSName();
        } else {
            return context.getResources().getString(R.string.dns);
        }
    }

    /**
     * Reads the same config field and resource as getPermissions, so both return the same string.
     * This one applies the rule inline and so skips reading options when config is not received.
     */
    public String getExternalPermissions() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getPermissions())) {
            return options.getPermissions();
        } else {
            return context.getResources().getString(R.string.app_details_permissions);
        }
    }

    /**
     * Powered-by text, falling back to the resource of the details screen.
     */
    public String getResPoweredBy() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getPoweredBy())) {
            return options.getPoweredBy();
        } else {
            return context.getResources().getString(R.string.app_details_activity_powered_by);
        }
    }

    /**
     * From here through getOffersInAppPurchases the getters delegate to getStringOrDefault.
     * options is dereferenced while the argument is built, before validity is checked, so options
     * must be set when these are called.
     */
    public String getPrivacyPolicyLink() {
        return getStringOrDefault(options.getPrivacyPolicyLink(),
                R.string.app_details_activity_developer_privacy_policy);
    }

    public String getAppPermissions() {
        return getStringOrDefault(options.getAppPermissions(),
                R.string.app_details_app_permissions);
    }

    public String getInstall() {
        return getStringOrDefault(options.getInstall(),
                R.string.app_details_install);
    }

    /**
     * Shares its fallback resource with getResShowMore but reads a separate config field.
     */
    public String getSeeMoreLink() {
        return getStringOrDefault(options.getSeeMoreLink(),
                R.string.app_details_activity_button_show_additional_information);
    }

    public String getAboutThisApp() {
        return getStringOrDefault(options.getAboutThisApp(),
                R.string.app_details_about_this_app);
    }

    public String getAppInfo() {
        return getStringOrDefault(options.getAppInfo(),
                R.string.app_details_app_info);
    }

    public String getDeveloperContact() {
        return getStringOrDefault(options.getDeveloperContact(),
                R.string.app_details_developer_contact);
    }

    public String getPrivacyPolicy() {
        return getStringOrDefault(options.getPrivacyPolicy(),
                R.string.app_details_privacy_policy_title);
    }

    public String getVersion() {
        return getStringOrDefault(options.getVersion(),
                R.string.app_details_version);
    }

    /**
     * Read straight from options, with no received check and no fallback, so the value comes from
     * options even before config arrives.
     */
    public boolean getSuppressSIMLessDevices() {
        return options.getSuppressSIMLessDevices();
    }

    public String getPermissions() {
        return getStringOrDefault(options.getPermissions(),
                R.string.app_details_permissions);
    }

    public String getDownloadSize() {
        return getStringOrDefault(options.getDownloadSize(),
                R.string.app_details_download_size);
    }

    /**
     * Falls back to the resource for the true case of in-app purchases, separate from the label in
     * getResIap.
     */
    public String getOffersInAppPurchases() {
        return getStringOrDefault(options.getOffersInAppPurchases(),
                R.string.app_details_iap_true);
    }

    /**
     * Like getSuppressSIMLessDevices, it reads options directly with no received check, so options
     * must be non-null.
     */
    public boolean getIsLanguageSupported() {
        return options.getIsLanguageSupported();
    }

    /**
     * Returns whatever options holds, with no fallback, so the result can be null or empty.
     */
    public String getRequestedLanguage() {
        return options.getRequestedLanguage();
    }

    /**
     * Deep-link dialog texts for the error and loading states, each falling back to its
     * deep_link_dialog resource.
     */
    public String getResDeepLinkDialogSomethingWentWrong() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDeepLinkDialogSomethingWentWrong())) {
            return options.getDeepLinkDialogSomethingWentWrong();
        } else {
            return context.getResources().getString(R.string.deep_link_dialog_something_went_wrong);
        }
    }

    public String getResDeepLinkDialogLoading() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDeepLinkDialogLoading())) {
            return options.getDeepLinkDialogLoading();
        } else {
            return context.getResources().getString(R.string.deep_link_dialog_loading);
        }
    }

    /**
     * MR wizard notification: title, description and first action fall back to resources, while
     * the second action below can be null.
     */
    public String getMRWizardNotificationTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRWizardNotificationTitle())) {
            return options.getMRWizardNotificationTitle();
        } else {
            return context.getResources().getString(R.string.mr_wizard_notification_title);
        }
    }

    public String getMRWizardNotificationDescription() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRWizardNotificationDescription())) {
            return options.getMRWizardNotificationDescription();
        } else {
            return context.getResources().getString(R.string.mr_wizard_notification_description);
        }
    }

    public String getMRWizardNotificationAction() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRWizardNotificationAction())) {
            return options.getMRWizardNotificationAction();
        } else {
            return context.getResources().getString(R.string.mr_wizard_notification_action);
        }
    }

    /**
     * Second action of the MR wizard notification; null when config is missing or
     * Utils.isTextEmptyPrintable reports the value empty.
     */
    public String getMRWizardNotificationAction2() {
        if (isLocalConfigOptionsValid() && !Utils.isTextEmptyPrintable(options.getMRWizardNotificationAction2())) {
            return options.getMRWizardNotificationAction2();
        } else {
            return null;
        }
    }

    /**
     * Image and large icon URLs fall back to URL resources, so they are never null or empty
     * because of missing config.
     */
    public String getUrlMRWizardNotificationImage() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlMRWizardNotificationImage())) {
            return options.getUrlMRWizardNotificationImage();
        } else {
            return context.getResources().getString(R.string.url_mr_wizard_notification_image);
        }
    }

    public String getUrlMRWizardNotificationLargeIcon() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlMRWizardNotificationLargeIcon())) {
            return options.getUrlMRWizardNotificationLargeIcon();
        } else {
            return context.getResources().getString(R.string.url_mr_wizard_notification_large_icon);
        }
    }

    /**
     * MR initial reminder notification: same shape as the MR wizard group, with resources of its
     * own.
     */
    public String getMRInitialReminderNotificationTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRInitialReminderNotificationTitle())) {
            return options.getMRInitialReminderNotificationTitle();
        } else {
            return context.getResources().getString(R.string.mr_initial_reminder_notification_title);
        }
    }

    public String getMRInitialReminderNotificationDescription() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRInitialReminderNotificationDescription())) {
            return options.getMRInitialReminderNotificationDescription();
        } else {
            return context.getResources().getString(R.string.mr_initial_reminder_notification_description);
        }
    }

    public String getMRInitialReminderNotificationAction() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRInitialReminderNotificationAction())) {
            return options.getMRInitialReminderNotificationAction();
        } else {
            return context.getResources().getString(R.string.mr_initial_reminder_notification_action);
        }
    }

    /**
     * Second action of the initial reminder; null instead of a resource, like the other
     * second-action getters.
     */
    public String getMRInitialReminderNotificationAction2() {
        if (isLocalConfigOptionsValid() && !Utils.isTextEmptyPrintable(options.getMRInitialReminderNotificationAction2())) {
            return options.getMRInitialReminderNotificationAction2();
        } else {
            return null;
        }
    }

    public String getUrlMRInitialReminderNotificationImage() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlMRInitialReminderNotificationImage())) {
            return options.getUrlMRInitialReminderNotificationImage();
        } else {
            return context.getResources().getString(R.string.url_mr_initial_reminder_notification_image);
        }
    }

    public String getUrlMRInitialReminderNotificationLargeIcon() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlMRInitialReminderNotificationLargeIcon())) {
            return options.getUrlMRInitialReminderNotificationLargeIcon();
        } else {
            return context.getResources().getString(R.string.url_mr_initial_reminder_notification_large_icon);
        }
    }

    /**
     * MR retry reminder notification: same six-getter shape as the initial reminder, with retry
     * resources.
     */
    public String getMRRetryReminderNotificationTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRRetryReminderNotificationTitle())) {
            return options.getMRRetryReminderNotificationTitle();
        } else {
            return context.getResources().getString(R.string.mr_retry_reminder_notification_title);
        }
    }

    public String getMRRetryReminderNotificationDescription() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRRetryReminderNotificationDescription())) {
            return options.getMRRetryReminderNotificationDescription();
        } else {
            return context.getResources().getString(R.string.mr_retry_reminder_notification_description);
        }
    }

    public String getMRRetryReminderNotificationAction() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getMRRetryReminderNotificationAction())) {
            return options.getMRRetryReminderNotificationAction();
        } else {
            return context.getResources().getString(R.string.mr_retry_reminder_notification_action);
        }
    }

    /**
     * Second action of the retry reminder; null when config is missing or the value is empty by
     * Utils.isTextEmptyPrintable.
     */
    public String getMRRetryReminderNotificationAction2() {
        if (isLocalConfigOptionsValid() && !Utils.isTextEmptyPrintable(options.getMRRetryReminderNotificationAction2())) {
            return options.getMRRetryReminderNotificationAction2();
        } else {
            return null;
        }
    }

    public String getUrlMRRetryReminderNotificationImage() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlMRRetryReminderNotificationImage())) {
            return options.getUrlMRRetryReminderNotificationImage();
        } else {
            return context.getResources().getString(R.string.url_mr_retry_reminder_notification_image);
        }
    }

    public String getUrlMRRetryReminderNotificationLargeIcon() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getUrlMRRetryReminderNotificationLargeIcon())) {
            return options.getUrlMRRetryReminderNotificationLargeIcon();
        } else {
            return context.getResources().getString(R.string.url_mr_retry_reminder_notification_large_icon);
        }
    }

    /**
     * Title, description and action URL of the CCPA folders notification, each from its own field
     * or resource.
     */
    public String getCcpaFoldersNotificationTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getCcpaFoldersNotificationTitle())) {
            return options.getCcpaFoldersNotificationTitle();
        } else {
            return context.getResources().getString(R.string.ccpa_folders_notification_title);
        }
    }

    public String getCcpaFoldersNotificationDescription() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getCcpaFoldersNotificationDescription())) {
            return options.getCcpaFoldersNotificationDescription();
        } else {
            return context.getResources().getString(R.string.ccpa_folders_notification_description);
        }
    }

    /**
     * Returns a URL string, passed through from config or read from the ccpa_folders resource.
     */
    public String getCcpaFoldersNotificationActionUrl() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getCcpaFoldersNotificationActionUrl())) {
            return options.getCcpaFoldersNotificationActionUrl();
        } else {
            return context.getResources().getString(R.string.ccpa_folders_notification_action_url);
        }
    }

    /**
     * Interval opt-out texts: menu option, button, and the title, text and two buttons of the
     * modal.
     */
    public String getIntervalOptOutAppSelectMenuOption() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getIntervalOptOutAppSelectMenuOption())) {
            return options.getIntervalOptOutAppSelectMenuOption();
        } else {
            return context.getResources().getString(R.string.interval_opt_out_app_select_menu_option);
        }
    }

    public String getIntervalOptOutButtonText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getIntervalOptOutButtonText())) {
            return options.getIntervalOptOutButtonText();
        } else {
            return context.getResources().getString(R.string.interval_opt_out_button_text);
        }
    }

    public String getIntervalOptOutModalTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getIntervalOptOutModalTitle())) {
            return options.getIntervalOptOutModalTitle();
        } else {
            return context.getResources().getString(R.string.interval_opt_out_modal_title);
        }
    }

    public String getIntervalOptOutModalText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getIntervalOptOutModalText())) {
            return options.getIntervalOptOutModalText();
        } else {
            return context.getResources().getString(R.string.interval_opt_out_modal_text);
        }
    }

    /**
     * Negative and positive buttons of the interval opt-out modal fall back independently, so
     * config can set just one.
     */
    public String getIntervalOptOutModalNegative() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getIntervalOptOutModalNegative())) {
            return options.getIntervalOptOutModalNegative();
        } else {
            return context.getResources().getString(R.string.interval_opt_out_modal_negative);
        }
    }

    public String getIntervalOptOutModalPositive() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getIntervalOptOutModalPositive())) {
            return options.getIntervalOptOutModalPositive();
        } else {
            return context.getResources().getString(R.string.interval_opt_out_modal_positive);
        }
    }

    /**
     * Footer of the details screen, falling back to the resource app_details_footer_text2.
     */
    public String getAppDetailsFooterText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getAppDetailsFooterText())) {
            return options.getAppDetailsFooterText();
        } else {
            return context.getResources().getString(R.string.app_details_footer_text2);
        }
    }

    /**
     * Demographics screen texts: title, subtitle, prompts, the other option and the two buttons,
     * each with its own resource.
     */
    public String getDemographicsTitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDemographicsTitle())) {
            return options.getDemographicsTitle();
        } else {
            return context.getResources().getString(R.string.demographics_title);
        }
    }

    public String getDemographicsSubtitle() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDemographicsSubtitle())) {
            return options.getDemographicsSubtitle();
        } else {
            return context.getResources().getString(R.string.demographics_subtitle);
        }
    }

    public String getDemographicsAgePrompt() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDemographicsAgePrompt())) {
            return options.getDemographicsAgePrompt();
        } else {
            return context.getResources().getString(R.string.demographics_age_prompt);
        }
    }

    public String getDemographicsGenderPrompt() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDemographicsGenderPrompt())) {
            return options.getDemographicsGenderPrompt();
        } else {
            return context.getResources().getString(R.string.demographics_gender_prompt);
        }
    }

    public String getDemographicsGenderOther() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDemographicsGenderOther())) {
            return options.getDemographicsGenderOther();
        } else {
            return context.getResources().getString(R.string.demographics_gender_other);
        }
    }

    public String getDemographicsIgnoreButtonText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDemographicsIgnoreButtonText())) {
            return options.getDemographicsIgnoreButtonText();
        } else {
            return context.getResources().getString(R.string.demographics_ignore_button_text);
        }
    }

    public String getDemographicsNextButtonText() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getDemographicsNextButtonText())) {
            return options.getDemographicsNextButtonText();
        } else {
            return context.getResources().getString(R.string.demographics_next_button_text);
        }
    }

    /**
     * Notification channel display names. A configured name replaces the bundled one only when
     * received and non-empty.
     */
    public String getNotificationChannelAppTrueStiName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelAppTrueStiName())) {
            return options.getNotificationChannelAppTrueStiName();
        } else {
            return context.getResources().getString(R.string.notification_channel_name_app_true_sti);
        }
    }

    public String getNotificationChannelAppTrueStiWoSoundName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelAppTrueStiWoSoundName())) {
            return options.getNotificationChannelAppTrueStiWoSoundName();
        } else {
            return context.getResources().getString(R.string.notification_channel_name_app_true_sti_wo_sound);
        }
    }

    public String getNotificationChannelAppRemindersName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelAppRemindersName())) {
            return options.getNotificationChannelAppRemindersName();
        } else {
            return context.getResources().getString(R.string.notification_channel_name_app_reminders);
        }
    }

    public String getNotificationChannelAppRecommendationsName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelAppRecommendationsName())) {
            return options.getNotificationChannelAppRecommendationsName();
        } else {
            return context.getResources().getString(R.string.notification_channel_name_app_recommendations);
        }
    }

    /**
     * Reads the config field named NotificationChannelMBAName and the notification_channel_mba
     * resource.
     */
    public String getNotificationChannelAppInstallSilentName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelMBAName())) {
            return options.getNotificationChannelMBAName();
        } else {
            return context.getResources().getString(R.string.notification_channel_mba);
        }
    }

    public String getNotificationChannelAppActionsImportanceDefaultName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelAppActionsImportanceDefaultName())) {
            return options.getNotificationChannelAppActionsImportanceDefaultName();
        } else {
            return context.getResources().getString(R.string.notification_channel_name_app_actions_importance_default);
        }
    }

    public String getNotificationChannelAppActionsImportanceLowName() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelAppActionsImportanceLowName())) {
            return options.getNotificationChannelAppActionsImportanceLowName();
        } else {
            return context.getResources().getString(R.string.notification_channel_name_app_actions_importance_low);
        }
    }

    /**
     * Reads the config field named NotificationChannelPrivacyPolicyName and falls back to the
     * privacy disclosure channel resource.
     */
    public String getNotificationChannelAppPrivacyDisclosure() {
        if (isLocalConfigOptionsValid() && !TextUtils.isEmpty(options.getNotificationChannelPrivacyPolicyName())) {
            return options.getNotificationChannelPrivacyPolicyName();
        } else {
            return context.getResources().getString(R.string.notification_channel_name_privacy_disclosure);
        }
    }

    /**
     * Matches keys "Window1" through "Window12" exactly and case-sensitively, so "window1" takes
     * the default branch. An unknown key, config not received, or an empty configured map all give
     * a fresh getDefaultWindow() map. A null windowKey throws NullPointerException at the switch,
     * as any switch on a String does.
     */
    public Map<String, String> getWindow(String windowKey) {
        switch (windowKey) {
            case "Window1":
                // Each case ends in a return, so none falls through to the next even though no
                // break is written.
                if (isLocalConfigOptionsValid() && !options.getWindow1().isEmpty()) {
                    return options.getWindow1();
                } else {
                    return getDefaultWindow();
                }
            case "Window2":
                if (isLocalConfigOptionsValid() && !options.getWindow2().isEmpty()) {
                    return options.getWindow2();
                } else {
                    return getDefaultWindow();
                }
            case "Window3":
                if (isLocalConfigOptionsValid() && !options.getWindow3().isEmpty()) {
                    return options.getWindow3();
                } else {
                    return getDefaultWindow();
                }
            case "Window4":
                if (isLocalConfigOptionsValid() && !options.getWindow4().isEmpty()) {
                    return options.getWindow4();
                } else {
                    return getDefaultWindow();
                }
            case "Window5":
                if (isLocalConfigOptionsValid() && !options.getWindow5().isEmpty()) {
                    return options.getWindow5();
                } else {
                    return getDefaultWindow();
                }
            case "Window6":
                if (isLocalConfigOptionsValid() && !options.getWindow6().isEmpty()) {
                    return options.getWindow6();
                } else {
                    return getDefaultWindow();
                }
            case "Window7":
                if (isLocalConfigOptionsValid() && !options.getWindow7().isEmpty()) {
                    return options.getWindow7();
                } else {
                    return getDefaultWindow();
                }
            case "Window8":
                if (isLocalConfigOptionsValid() && !options.getWindow8().isEmpty()) {
                    return options.getWindow8();
                } else {
                    return getDefaultWindow();
                }
            case "Window9":
                if (isLocalConfigOptionsValid() && !options.getWindow9().isEmpty()) {
                    return options.getWindow9();
                } else {
                    return getDefaultWindow();
                }
            case "Window10":
                if (isLocalConfigOptionsValid() && !options.getWindow10().isEmpty()) {
                    return options.getWindow10();
                } else {
                    return getDefaultWindow();
                }
            case "Window11":
                if (isLocalConfigOptionsValid() && !options.getWindow11().isEmpty()) {
                    return options.getWindow11();
                } else {
                    return getDefaultWindow();
                }
            case "Window12":
                if (isLocalConfigOptionsValid() && !options.getWindow12().isEmpty()) {
                    return options.getWindow12();
                } else {
                    return getDefaultWindow();
                }
            // Any key outside the twelve cases, such as "Window13", gets the resource-built
            // default.
            default:
                return getDefaultWindow();
        }
    }

    // The ODFE and Opt-In FOTA notification and opt-out dialog texts, and the download status
    // texts: the config value when received and non-empty, otherwise the bundled resource.

    public String getResMsgInQueue() {
        // The null guard turns a missing options object into a null argument. getStringOrDefault
        // then sees invalid config and returns the resource, so these getters work before any
        // options is set.
        return getStringOrDefault(options != null ? options.getMsgInQueue() : null, R.string.notification_in_queue);
    }

    /**
     * Canceled and retry texts of notifications use the same guarded rule as the in-queue text.
     */
    public String getResMsgTapCanceled() {
        return getStringOrDefault(options != null ? options.getMsgTapCanceled() : null, R.string.notification_canceled);
    }

    public String getResMsgTapRetry() {
        return getStringOrDefault(options != null ? options.getMsgTapRetry() : null, R.string.notification_retry);
    }

    /**
     * The ODFE notification getters each pass the guarded config value and one odfe_notification
     * resource to getStringOrDefault.
     */
    public String getOdfeNotificationAlternateCTA() {
        return getStringOrDefault(options != null ? options.getOdfeNotificationAlternateCTA() : null, R.string.odfe_notification_alternate_cta);
    }

    public String getOdfeNotificationEngageCTA() {
        return getStringOrDefault(options != null ? options.getOdfeNotificationEngageCTA() : null, R.string.odfe_notification_engage_cta);
    }

    /**
     * The image value is a resource string like the others, so an empty config value yields the
     * bundled image string.
     */
    public String getOdfeNotificationImage() {
        return getStringOrDefault(options != null ? options.getOdfeNotificationImage() : null, R.string.odfe_notification_image);
    }

    public String getOdfeNotificationOptOutCTA() {
        return getStringOrDefault(options != null ? options.getOdfeNotificationOptOutCTA() : null, R.string.odfe_notification_opt_out_cta);
    }

    public String getOdfeNotificationText() {
        return getStringOrDefault(options != null ? options.getOdfeNotificationText() : null, R.string.odfe_notification_text);
    }

    public String getOdfeNotificationTitle() {
        return getStringOrDefault(options != null ? options.getOdfeNotificationTitle() : null, R.string.odfe_notification_title);
    }

    /**
     * The ODFE opt-out dialog getters follow, each with one odfe_opt_out resource as fallback.
     */
    public String getOdfeOptOutCancelCTA() {
        return getStringOrDefault(options != null ? options.getOdfeOptOutCancelCTA() : null, R.string.odfe_opt_out_cancel_cta);
    }

    public String getOdfeOptOutContinueCTA() {
        return getStringOrDefault(options != null ? options.getOdfeOptOutContinueCTA() : null, R.string.odfe_opt_out_continue_cta);
    }

    public String getOdfeOptOutDialogText() {
        return getStringOrDefault(options != null ? options.getOdfeOptOutDialogText() : null, R.string.odfe_opt_out_dialog_text);
    }

    public String getOdfeOptOutDialogTitle() {
        return getStringOrDefault(options != null ? options.getOdfeOptOutDialogTitle() : null, R.string.odfe_opt_out_dialog_title);
    }

    /**
     * The three option texts fall back independently, so config can replace any subset of them.
     */
    public String getOdfeOptOutOptionOne() {
        return getStringOrDefault(options != null ? options.getOdfeOptOutOptionOne() : null, R.string.odfe_opt_out_option_one);
    }

    public String getOdfeOptOutOptionThree() {
        return getStringOrDefault(options != null ? options.getOdfeOptOutOptionThree() : null, R.string.odfe_opt_out_option_three);
    }

    public String getOdfeOptOutOptionTwo() {
        return getStringOrDefault(options != null ? options.getOdfeOptOutOptionTwo() : null, R.string.odfe_opt_out_option_two);
    }

    /**
     * The Opt-In FOTA notification getters mirror the ODFE ones field by field, with opt_in_fota
     * resources as fallbacks.
     */
    public String getOptInFotaNotificationAlternateCTA() {
        return getStringOrDefault(options != null ? options.getOptInFotaNotificationAlternateCTA() : null, R.string.opt_in_fota_notification_alternate_cta);
    }

    public String getOptInFotaNotificationEngageCTA() {
        return getStringOrDefault(options != null ? options.getOptInFotaNotificationEngageCTA() : null, R.string.opt_in_fota_notification_engage_cta);
    }

    public String getOptInFotaNotificationImage() {
        return getStringOrDefault(options != null ? options.getOptInFotaNotificationImage() : null, R.string.opt_in_fota_notification_image);
    }

    public String getOptInFotaNotificationOptOutCTA() {
        return getStringOrDefault(options != null ? options.getOptInFotaNotificationOptOutCTA() : null, R.string.opt_in_fota_notification_opt_out_cta);
    }

    public String getOptInFotaNotificationText() {
        return getStringOrDefault(options != null ? options.getOptInFotaNotificationText() : null, R.string.opt_in_fota_notification_text);
    }

    public String getOptInFotaNotificationTitle() {
        return getStringOrDefault(options != null ? options.getOptInFotaNotificationTitle() : null, R.string.opt_in_fota_notification_title);
    }

    /**
     * The Opt-In FOTA opt-out dialog getters mirror the ODFE dialog getters in the same way.
     */
    public String getOptInFotaOptOutCancelCTA() {
        return getStringOrDefault(options != null ? options.getOptInFotaOptOutCancelCTA() : null, R.string.opt_in_fota_opt_out_cancel_cta);
    }

    public String getOptInFotaOptOutContinueCTA() {
        return getStringOrDefault(options != null ? options.getOptInFotaOptOutContinueCTA() : null, R.string.opt_in_fota_opt_out_continue_cta);
    }

    public String getOptInFotaOptOutDialogText() {
        return getStringOrDefault(options != null ? options.getOptInFotaOptOutDialogText() : null, R.string.opt_in_fota_opt_out_dialog_text);
    }

    public String getOptInFotaOptOutDialogTitle() {
        return getStringOrDefault(options != null ? options.getOptInFotaOptOutDialogTitle() : null, R.string.opt_in_fota_opt_out_dialog_title);
    }

    /**
     * As with ODFE, each of the three option texts is resolved on its own through
     * getStringOrDefault.
     */
    public String getOptInFotaOptOutOptionOne() {
        return getStringOrDefault(options != null ? options.getOptInFotaOptOutOptionOne() : null, R.string.opt_in_fota_opt_out_option_one);
    }

    public String getOptInFotaOptOutOptionThree() {
        return getStringOrDefault(options != null ? options.getOptInFotaOptOutOptionThree() : null, R.string.opt_in_fota_opt_out_option_three);
    }

    public String getOptInFotaOptOutOptionTwo() {
        return getStringOrDefault(options != null ? options.getOptInFotaOptOutOptionTwo() : null, R.string.opt_in_fota_opt_out_option_two);
    }
}
