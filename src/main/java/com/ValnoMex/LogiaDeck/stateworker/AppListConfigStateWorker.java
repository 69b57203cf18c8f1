/*
 * Runs the shared config flow for the app-list config. The base run sends AppListConfigVersion and
 * sessionId in the default attributes, calls fetch, and saves the config when the answer carries
 * one.
 */
package com.ValnoMex.LogiaDeck.stateworker;

import android.content.Context;

import com.ValnoMex.LogiaDeck.Networking.ApiInterface.ConfigsApiInterface;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.welsavel.ignite.helper.AppListConfigBaseHelper;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.reporting.Source;

/**
 * Fetches the app-list configuration and saves it through the app-list helper.
 */
public class AppListConfigStateWorker extends ConfigStateWorker<AppListConfigBaseHelper> {
    public AppListConfigStateWorker(Context context, Callback callback, AppListConfigBaseHelper helper, ConfigsApiInterface configsApi, Source source) {
        super(context, callback, helper, configsApi, source, "AppListConfig");
    }

    /**
     * No values beyond the base version and session ones are sent for this config.
     */
    @Override
    void addRequestValues(Attributes attributes) {
    }

    @Override
    String fetch(Attributes attributes) throws AppDataHandlerException {
        return configsApi.getAppListConfig(attributes);
    }
}
