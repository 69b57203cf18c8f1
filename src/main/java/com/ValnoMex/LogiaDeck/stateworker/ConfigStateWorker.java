package com.ValnoMex.LogiaDeck.stateworker;

import android.content.Context;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.ConfigsApiInterface;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.helper.ConfigBaseHelper;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.reporting.Source;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * Fetches one remote configuration (named by configName, e.g. "AppListConfig") and saves it
 * through its helper. run returns the saved config, or null when the backend had nothing new.
 */
abstract class ConfigStateWorker<H extends ConfigBaseHelper> extends StateWorker {
    public final H helper;
    public final ConfigsApiInterface configsApi;
    public final Source source;
    private final String configName;

    ConfigStateWorker(Context context, Callback callback, H helper, ConfigsApiInterface configsApi, Source source, String configName) {
        super(context, callback);
        this.helper = helper;
        this.configsApi = configsApi;
        this.source = source;
        this.configName = configName;
    }

    /**
     * Adds the request values of this configuration to the default attributes.
     */
    abstract void addRequestValues(Attributes attributes);

    abstract String fetch(Attributes attributes) throws AppDataHandlerException;

    @Override
    public Object run() {
        helper.reportConfigRequestedEvent(source);
        Attributes attributes = Ignite.getDefaultController().getDefaultAttributes();
        attributes.putString(configName + "Version", helper.getConfigVersion());
        attributes.putString("sessionId", helper.getSessionId());
        addRequestValues(attributes);
        try {
            String config = configOf(fetch(attributes));
            if (config != null) {
                helper.saveResponse(config);
                Logger.d("[" + getClass().getSimpleName() + "] " + configName + " saved, version " + helper.getConfigVersion());
            }
            return config;
        } catch (AppDataHandlerException e) {
            throw new StateWorkerException(e.getCode(), e.getMessage());
        }
    }

    /**
     * The config object of the answer as JSON text; null when the answer (ResultCode 100) carries
     * no new config. Another ResultCode or an unreadable answer throws StateWorkerException. A
     * version given beside the object is copied into it, where the helpers read it.
     */
    final String configOf(String response) {
        ServerResponse result;
        try {
            result = new Gson().fromJson(response, ServerResponse.class);
        } catch (JsonSyntaxException e) {
            throw new StateWorkerException(-2, configName + ": unreadable answer");
        }
        if (result == null || result.ResultCode != 100) {
            throw new StateWorkerException(result == null ? -2 : result.ResultCode, configName + " not delivered");
        }
        String config = helper.extractConfigString(response);
        if (config == null) {
            return null;
        }
        String versionKey = configName + "Version";
        JsonObject answer = JsonParser.parseString(response).getAsJsonObject();
        JsonObject object = JsonParser.parseString(config).getAsJsonObject();
        if (!object.has(versionKey) && answer.has(versionKey)) {
            object.add(versionKey, answer.get(versionKey));
            config = object.toString();
        }
        return config;
    }
}
