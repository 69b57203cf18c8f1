/*
 * Stands in for the app's mock-server TLS helper, which IgniteTrustManagerRetriever loads by name when
 * R.bool.USE_MOCK_SERVER_SELF_SIGNED_CERT is true: it makes the app's HTTPS connections trust the stand-in server's
 * self-signed certificate (stubs/data/stub-keystore.p12) - that certificate only, not any other - and accept it for
 * the hosts routed to the stand-in. On the test class path (stubs/server is a test source root).
 */
package com.welsavel.ignite.network;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import stubserver.StubServer;

public final class MockServerSSLHelper {
    private MockServerSSLHelper() {
    }

    /** Trusts a chain only when its first certificate is the stand-in's own. */
    public static TrustManager bypassTrustManager() {
        return new StandInTrustManager(StubServer.certificate());
    }

    /**
     * Public, with the host-aware checkServerTrusted answering the trusted chain: Android's
     * X509TrustManagerExtensions (used by the app's certificate pinning) calls that method by reflection.
     */
    public static final class StandInTrustManager implements X509TrustManager {
        private final X509Certificate stub;

        StandInTrustManager(X509Certificate stub) {
            this.stub = stub;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("client certificates are not used");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null || chain.length == 0 || !chain[0].equals(stub)) {
                throw new CertificateException("not the stand-in server's certificate");
            }
            chain[0].checkValidity();
        }

        public List<X509Certificate> checkServerTrusted(X509Certificate[] chain, String authType, String host) throws CertificateException {
            checkServerTrusted(chain, authType);
            return Arrays.asList(chain);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{stub};
        }
    }

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{bypassTrustManager()}, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts a host when the peer presented the stand-in's certificate (the hosts routed to it keep their names). */
    public static HostnameVerifier getMockServerHostNameVerifier() {
        final X509Certificate stub = StubServer.certificate();
        return (host, session) -> {
            try {
                return session.getPeerCertificates().length > 0 && session.getPeerCertificates()[0].equals(stub);
            } catch (SSLPeerUnverifiedException e) {
                return false;
            }
        };
    }
}
