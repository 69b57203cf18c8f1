package com.ValnoMex.LogiaDeck.Networking.ApiInterface;

/**
 * Smart-folder requests: the request type names the backend endpoint.
 */
public interface FoldersApiInterface {
    /**
     * Posts the JSON to the endpoint named by requestType; the answer as text, null on failure.
     */
    String getFoldersResponse(String requestType, String json);
}
