package com.ValnoMex.LogiaDeck.Networking.ApiInterface;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.welsavel.ignite.model.Attributes;

/**
 * Registration calls of the backend.
 */
public interface RegistrationApiInterface {
    /**
     * Validates the installed app version: ResultCode 630 = latest, 640 = outdated (with the new
     * version in Applications[0]).
     */
    ServerResponse validate(Attributes attributes) throws AppDataHandlerException;
}
