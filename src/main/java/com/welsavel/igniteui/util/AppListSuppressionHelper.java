/*
 * Decides whether the app list is held back. isAppListWillSuppress runs the checks in a fixed
 * order, logs the first one that applies and returns true at once. The single checks are public
 * static and can also be called on their own. The remote-config checks run only when v2 is
 * requested and the config marks the list as remotely configurable.
 */
package com.welsavel.igniteui.util;

import android.content.Context;
import android.text.TextUtils;

import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.util.ParentalControlUtils;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.list.LocaleConfigItemOptions;
import com.welsavel.igniteui.notification.ConnectivityNotificationManager;

/**
 * The reasons the app list is not shown: no network, no SIM (MCC/MNC) when SIM-less devices are
 * suppressed, parental controls, and for the remotely configured app list (v2) a missing config or
 * a language the config does not support.
 */
public class AppListSuppressionHelper {

    private static final String TAG = "[AppListSuppressionHelper] ";

    /**
     * Holds only static methods, so no instance is made.
     */
    private AppListSuppressionHelper() {
    }

    public static boolean isSuppressedForNotConnected(ConnectivityNotificationManager connectivityNotificationManager) {
        // A null connectivity manager counts as not connected, so the list is suppressed.
        return connectivityNotificationManager == null || !connectivityNotificationManager.isConnected();
    }

    public static boolean isSuppressedForNoMCCMNC(AppListOptions appListOptions, String mccMnc) {
        // Suppresses only when options ask for SIM-less suppression and mccMnc is null or empty.
        // Null options never suppress here.
        return appListOptions != null && appListOptions.getSuppressSIMLessDevices() && TextUtils.isEmpty(mccMnc);
    }

    public static boolean isSuppressedForParentalControls(Context context) {
        return ParentalControlUtils.Companion.isParentalControlPackageInstalled(context);
    }

    public static boolean isAppListWillSuppress(Context context,
                                                ConnectivityNotificationManager connectivityNotificationManager,
                                                LocaleConfigItemOptions localeConfigItemOptions,
                                                IgniteConfig igniteConfig,
                                                String mccMnc,
                                                boolean appListV2,
                                                AppListOptions appListOptions) {
        if (isSuppressedForNotConnected(connectivityNotificationManager)) {
            Logger.d(TAG + "suppressed: not connected");
            return true;
        }
        if (isSuppressedForNoMCCMNC(appListOptions, mccMnc)) {
            Logger.d(TAG + "suppressed: no MCC/MNC");
            return true;
        }
        if (isSuppressedForParentalControls(context)) {
            Logger.d(TAG + "suppressed: parental controls");
            return true;
        }
        // With v1 or a null igniteConfig, the three config checks are skipped, and the list is
        // shown once the earlier checks pass.
        if (appListV2 && igniteConfig != null && igniteConfig.isAppListRemoteConfigurable()) {
            if (appListOptions == null || !appListOptions.getIsConfigReceived()) {
                Logger.d(TAG + "suppressed: no app list config");
                return true;
            }
            // A null locale config counts the same as one not yet received.
            if (localeConfigItemOptions == null || !localeConfigItemOptions.getIsLocaleConfigReceived()) {
                Logger.d(TAG + "suppressed: no locale config");
                return true;
            }
            // Reached only with non-null locale options, because the check above returns on null.
            if (!localeConfigItemOptions.getIsLanguageSupported()) {
                Logger.d(TAG + "suppressed: language not supported");
                return true;
            }
        }
        // No reason applied, so the list is shown.
        return false;
    }
}
