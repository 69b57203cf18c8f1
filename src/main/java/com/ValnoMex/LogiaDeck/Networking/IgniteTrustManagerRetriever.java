/*
 * Supplies the TrustManager array and, optionally, the socket factory and hostname verifier used
 * for HTTPS connections. Both paths read the boolean resource USE_MOCK_SERVER_SELF_SIGNED_CERT.
 * When it is true, they look up a helper class by name at run time and call its static no-argument
 * methods through reflection. When it is false, or the lookup fails, the connection is left as it
 * was and the device's default trust managers are returned.
 */
package com.ValnoMex.LogiaDeck.Networking;

import android.content.Context;

import com.ValnoMex.LogiaDeck.R;
import com.welsavel.ignite.logger.Logger;

import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Implementation of TrustManagerRetriever to provide back a TrustManager collection used in both
 * SSLSocketFactory and HostNameVerifier set on an HttpsUrlConnection
 */
public class IgniteTrustManagerRetriever implements TrustManagerRetriever {
    /**
     * TAG formatter to append to every log in this class
     */
    public static final String TAG = "[" + IgniteTrustManagerRetriever.class.getSimpleName() + "] ";

    @Override
    public void SSLSocketFactoryAndHostnameVeriferAttatcher(Context context, HttpsURLConnection httpsURLConnection) {

        // When the flag is false, the connection keeps whatever socket factory and hostname
        // verifier it already had.
        if (context.getResources().getBoolean(R.bool.USE_MOCK_SERVER_SELF_SIGNED_CERT)) {
            try {
                Class mockServerSSLHelperClass = Class.forName("com.welsavel.ignite.network.MockServerSSLHelper");
                Method createSslSocketFactory = mockServerSSLHelperClass.getDeclaredMethod("createSslSocketFactory");
                Method hostNameVerifier = mockServerSSLHelperClass.getDeclaredMethod("getMockServerHostNameVerifier");
                // invoke(null) works only because these helper methods are static; a missing or
                // failing method throws and is caught below.
                SSLSocketFactory mockServerSSLSocketFactory = (SSLSocketFactory) createSslSocketFactory.invoke(null);
                HostnameVerifier mockServerHostNameVerifier = (HostnameVerifier) hostNameVerifier.invoke(null);
                // Every reflection step runs before this line, so a failure during lookup leaves
                // the connection unchanged.
                httpsURLConnection.setSSLSocketFactory(mockServerSSLSocketFactory);
                httpsURLConnection.setHostnameVerifier(mockServerHostNameVerifier);
                Logger.d(TAG + "openUrlConnection: Adding MockServer SSLByPass");
            } catch (Exception e) {
                // Errors are only logged, and the connection goes ahead with its existing
                // settings.
                Logger.e(TAG + "openUrlConnection: Error creating MockServer Impl: ", e);
            }
        }
    }

    /**
     * Retrieves the default TrustManager collection from
     * the local device
     *
     * @return default device TrustManager collection
     */
    public final TrustManager[] getDefaultTrustManagers() throws KeyStoreException, NoSuchAlgorithmException {
        Logger.d(TAG + "getDefaultTrustManagers: Retrieving Default TrustManagers collection");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory fall back to the platform's default trust store.
        tmf.init((KeyStore) null);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        Logger.d(TAG + "getDefaultTrustManagers: Returning TrustManagers collection of length: " + trustManagers.length);
        return trustManagers;
    }

    /**
     * Retrieve desired TrustManager collection
     *
     * @param context android context
     * @return implementation of the TrustManager collection to be used
     */
    @Override
    public TrustManager[] getTrustManagers(Context context) throws KeyStoreException, NoSuchAlgorithmException {
        Logger.d(TAG + "getTrustManagers: Retrieving TrustManagers collection");
        if (context.getResources().getBoolean(R.bool.USE_MOCK_SERVER_SELF_SIGNED_CERT)) {
            Logger.d(TAG + "getTrustManagers: Using MockServer Self-Signed Certificate");
            try {
                Class mockServerSSLHelperClass = Class.forName("com.welsavel.ignite.network.MockServerSSLHelper");
                Method bypassTrustManager = mockServerSSLHelperClass.getDeclaredMethod("bypassTrustManager");
                TrustManager mockServerSelfSignedTrustManager = (TrustManager) bypassTrustManager.invoke(null);
                Logger.d(TAG + "getTrustManagers: using MockServer SSL Bypass impl");
                // Returns a one-element array holding the helper's manager in place of the device
                // defaults.
                return new TrustManager[]{mockServerSelfSignedTrustManager};
            } catch (Exception e) {
                // Any reflection failure drops through to the default collection instead of
                // failing the call.
                Logger.d(TAG + "getTrustManagers: using Default TrustManagers collection: ", e);
            }
        }
        // Exceptions from the default path reach the caller, as the throws clause declares.
        return getDefaultTrustManagers();
    }
}
