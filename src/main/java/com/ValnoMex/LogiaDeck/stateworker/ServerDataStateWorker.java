package com.ValnoMex.LogiaDeck.stateworker;

import android.content.Context;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.RegistrationApiInterface;
import com.ValnoMex.LogiaDeck.Networking.AppDataHandlerException;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.model.Attributes;

/**
 * State worker whose work starts with the backend's validate answer.
 */
public abstract class ServerDataStateWorker extends StateWorker {
    public final RegistrationApiInterface registrationApi;

    public ServerDataStateWorker(Context context, Callback callback, RegistrationApiInterface registrationApi) {
        super(context, callback);
        this.registrationApi = registrationApi;
    }

    /**
     * Validates with the given attributes (the controller's defaults when null). A failed call
     * throws StateWorkerException with the handler's code.
     */
    public ServerResponse getServerResponse(Attributes attributes) {
        Attributes request = attributes != null ? attributes : Ignite.getDefaultController().getDefaultAttributes();
        try {
            return registrationApi.validate(request);
        } catch (AppDataHandlerException e) {
            throw new StateWorkerException(e.getCode(), e.getMessage());
        }
    }
}
