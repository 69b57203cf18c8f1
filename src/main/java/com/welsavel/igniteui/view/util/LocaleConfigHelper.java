package com.welsavel.igniteui.view.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.welsavel.ignite.helper.LocaleConfigBaseHelper;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.list.LocaleConfigItemOptions;

/**
 * The UI side of the locale config: turns the locale config saved by the engine (the "LocaleConfig"
 * object of the last backend answer) into the options the screens read their texts from.
 */
public class LocaleConfigHelper extends LocaleConfigBaseHelper {

    public LocaleConfigHelper(Context context) {
        super(context);
    }

    public LocaleConfigHelper(Context context, String sessionId) {
        super(context);
        setNewSessionId(sessionId);
    }

    /**
     * The saved config as options, marked as received. With nothing saved, or a saved text that
     * does not parse, the options are empty and not marked as received, so every text comes from
     * the app's resources.
     */
    public LocaleConfigItemOptions getConfiguredLocaleOptions() {
        String savedResponse = getSavedResponse();
        if (!TextUtils.isEmpty(savedResponse)) {
            try {
                LocaleConfigItemOptions options = LocaleConfigItemOptions.fromJson(savedResponse);
                if (options != null) {
                    options.setIsLocaleConfigReceived(true);
                    return options;
                }
            } catch (JsonParseException | IllegalStateException e) {
                Logger.e(getTAG() + "getConfiguredLocaleOptions: saved locale config does not parse", e);
            }
        }
        return new LocaleConfigItemOptions();
    }

    private static String getTAG() {
        return "[" + LocaleConfigHelper.class.getSimpleName() + "] ";
    }
}
