package com.ValnoMex.LogiaDeck.Networking;

import android.content.Context;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

/**
 * Supplies the trust managers used for pinning, and the socket factory and host name verifier of
 * each HTTPS connection.
 */
public interface TrustManagerRetriever {
    void SSLSocketFactoryAndHostnameVeriferAttatcher(Context context, HttpsURLConnection httpsURLConnection);

    TrustManager[] getTrustManagers(Context context) throws KeyStoreException, NoSuchAlgorithmException;
}
