package com.ValnoMex.LogiaDeck.Networking.ApiInterface;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.welsavel.ignite.model.Attributes;

/**
 * Remote configuration calls of the backend.
 */
public interface ConfigsApiInterface {
    /**
     * Current SSL public-key pins of the backend, in Certificates.
     */
    ServerResponse getCertKeys() throws AppDataHandlerException;

    /**
     * Raw JSON answer holding ResultCode and the AppListConfig object.
     */
    String getAppListConfig(Attributes attributes) throws AppDataHandlerException;

    /**
     * Raw JSON answer holding ResultCode and the LocaleConfig object.
     */
    String getLocaleConfig(Attributes attributes) throws AppDataHandlerException;
}
