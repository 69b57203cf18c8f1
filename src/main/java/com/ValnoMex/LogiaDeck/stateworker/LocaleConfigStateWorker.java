/*
 * Fetches the locale config through the shared config flow. The base run sends LocaleConfigVersion
 * and sessionId, this class adds the device's default locale, and the base then saves any new
 * config.
 */
package com.ValnoMex.LogiaDeck.stateworker;

import android.content.Context;

import com.ValnoMex.LogiaDeck.Networking.ApiInterface.ConfigsApiInterface;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.helper.LocaleConfigBaseHelper;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.reporting.Source;

/**
 * Fetches the locale configuration of the device language and saves it through the locale helper.
 */
public class LocaleConfigStateWorker extends ConfigStateWorker<LocaleConfigBaseHelper> {
    public LocaleConfigStateWorker(Context context, Callback callback, LocaleConfigBaseHelper helper, ConfigsApiInterface configsApi, Source source) {
        super(context, callback, helper, configsApi, source, "LocaleConfig");
    }

    @Override
    void addRequestValues(Attributes attributes) {
        // The base run calls this after it sets the version and session values, so this key goes
        // out in the same request.
        attributes.putString("requestedLanguage", Ignite.getDefaultController().getDeviceDefaultLocale());
    }

    @Override
    String fetch(Attributes attributes) throws AppDataHandlerException {
        return configsApi.getLocaleConfig(attributes);
    }
}
