package com.ValnoMex.LogiaDeck.Networking.ApiInterface;

import com.ValnoMex.LogiaDeck.DataModel.AppReminderParams;
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.welsavel.ignite.model.Attributes;

import java.util.Map;

/**
 * Backend calls about the applications to deliver.
 */
public interface ApplicationsApiInterface {
    /**
     * Asks the backend for the apps to deliver (POST getApps with the attributes).
     */
    ServerResponse getApps(Attributes attributes) throws AppDataHandlerException;

    /**
     * Reminder settings, or null when the backend could not be reached or answered nothing usable.
     */
    AppReminderParams getAppReminderParams();

    /**
     * GETs the ad server's campaigns from the given absolute URL; null on failure.
     */
    String getCampaigns(String url, Map<String, String> headers, int timeoutMs);
}
