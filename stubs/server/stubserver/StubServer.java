/*
 * Stand-in for every remote server the app talks to (the app's own backend, its web pages, the ad server, the engine's
 * service-layer backend, the consent library's server and the attribution endpoints), which can't be had here.
 * One plain JDK HTTP server (com.sun.net.httpserver), listening on free loopback ports: HTTPS (self-signed certificate
 * of stubs/data/stub-keystore.p12, as the app's NetworkHelper only takes HttpsURLConnection) and plain HTTP, same routes.
 * It answers from the request and the data files in stubs/data, and keeps what was posted so that tests can read it.
 * The paths served are listed in /work/tools/endpoints/stubs.md (and in the report of the helper "stubs").
 *
 * Tests:  StubServer s = StubServer.start(); ... s.baseUrl() ... s.received("/GetApps") ... s.stop();
 * Start command:  the main method (prints the base URLs, runs until the process ends).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();

    /** One request as it arrived (kept in arrival order). */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        /** The body as UTF-8 text, and as it came (binary bodies, e.g. the consent server's protobuf). */
        public final String body;
        public final byte[] bytes;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        /** First value of a header (case-insensitive name), or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    /** A part of the server: answers the requests of its paths, returns false for the others. */
    interface Route {
        boolean handle(Exchange ex) throws IOException;
    }

    final Path data;
    final Catalog catalog;
    final List<Request> requests = new CopyOnWriteArrayList<>();
    final List<String> reports = new CopyOnWriteArrayList<>();
    final List<String> uevents = new CopyOnWriteArrayList<>();
    final List<String> impressions = new CopyOnWriteArrayList<>();
    private final Consent consent;
    private final List<Route> routes = new ArrayList<>();
    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    /** Print each request and its status (the start command does). */
    volatile boolean log;
    private Tunnel tunnel;
    private ProxySelector previousProxySelector;

    private StubServer(Path data) throws Exception {
        this.data = data;
        this.catalog = new Catalog(data);
        this.consent = new Consent(this);
        routes.add(new Backend(this));
        routes.add(new Attribution(this));
        routes.add(new ServiceApi(this));
        routes.add(new Pages(this));
        routes.add(consent);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(data)));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        https.createContext("/", ex -> dispatch(ex, baseUrl()));
        http.createContext("/", ex -> dispatch(ex, httpBaseUrl()));
        https.setExecutor(executor);
        http.setExecutor(executor);
        https.start();
        http.start();
    }

    /** Starts the server on free loopback ports, with the data files of stubs/data. */
    public static StubServer start() {
        return start(dataDir());
    }

    public static StubServer start(Path dataDir) {
        try {
            return new StubServer(dataDir);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** stubs/data: system property stubs.data, else found from the working directory upwards. */
    static Path dataDir() {
        String p = System.getProperty("stubs.data");
        if (p != null) return Paths.get(p);
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs").resolve("data");
            if (Files.isDirectory(candidate)) return candidate;
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/data not found; set -Dstubs.data=<path>");
    }

    /** https://127.0.0.1:port - what the app's settings (base URLs) are set to. */
    public String baseUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** http://127.0.0.1:port - the same routes without TLS. */
    public String httpBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Every request received so far. */
    public List<Request> received() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    /** The requests received on one path (exact path, without the query). */
    public List<Request> received(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) out.add(r);
        return out;
    }

    /** Bodies of the posted events and SIM reports (SendEventsReport, SendSimReport). */
    public List<String> reports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }

    /** The UEvents posted to /uevents, one JSON object each. */
    public List<String> uevents() {
        return Collections.unmodifiableList(new ArrayList<>(uevents));
    }

    /** The impression URLs posted to /AddImpressions and the impression pixels fetched. */
    public List<String> impressions() {
        return Collections.unmodifiableList(new ArrayList<>(impressions));
    }

    /** What the consent server keeps for one user (null when nothing was saved). */
    public JsonObject consentState(String userId) {
        return consent.state(userId);
    }

    /**
     * The Ignite JSON config ({"configs":[{"version","mccmnc","config":{baseURL, uEventURL, termsURL, ...}}]}) with its
     * URLs pointing at this server (https): what a test or the start command gives the app as its config JSON.
     */
    public String igniteConfigJson() {
        return Backend.igniteConfig(data, baseUrl()).toString();
    }

    /** Forgets the requests and posts kept so far (the data files stay). */
    public void clear() {
        requests.clear();
        reports.clear();
        uevents.clear();
        impressions.clear();
        consent.clear();
    }

    /**
     * Sends the named hosts (fixed in the app's code, e.g. engagements.appsflyer.com) to this server: installs a
     * ProxySelector whose proxy for those hosts is a CONNECT tunnel to this server's HTTPS port. Other hosts keep the
     * previous selector. stop() puts the previous selector back.
     */
    public synchronized void routeHostsHere(String... hosts) {
        try {
            if (tunnel == null) tunnel = new Tunnel(httpsPort(), httpPort(), executor);
            if (previousProxySelector == null) previousProxySelector = ProxySelector.getDefault();
            ProxySelector.setDefault(tunnel.selector(previousProxySelector, hosts));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void stop() {
        if (previousProxySelector != null) {
            ProxySelector.setDefault(previousProxySelector);
            previousProxySelector = null;
        }
        if (tunnel != null) tunnel.close();
        https.stop(0);
        http.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange he, String base) throws IOException {
        Exchange ex = new Exchange(he, base);
        try {
            requests.add(ex.record());
            for (Route r : routes) {
                if (r.handle(ex)) return;
            }
            ex.json(404, "{\"error\":\"no such endpoint\",\"path\":" + Json.quote(ex.path) + "}");
        } catch (RuntimeException e) {
            ex.json(500, "{\"error\":" + Json.quote(String.valueOf(e)) + "}");
        } finally {
            he.close();
            if (log) System.out.println("stand-in: " + ex.method + " " + ex.path + " -> " + he.getResponseCode());
        }
    }

    // ---- TLS -------------------------------------------------------------------------------------------------------

    private static KeyStore keyStore(Path data) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(data.resolve("stub-keystore.p12"))) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        return ks;
    }

    private static SSLContext sslContext(Path data) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(data), KEYSTORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static KeyStore cachedKeyStore;

    /** The key store of stubs/data, read once. */
    private static synchronized KeyStore ownKeyStore() throws Exception {
        if (cachedKeyStore == null) cachedKeyStore = keyStore(dataDir());
        return cachedKeyStore;
    }

    /** The stand-in's own certificate (self-signed). */
    public static X509Certificate certificate() {
        try {
            return (X509Certificate) ownKeyStore().getCertificate("stub");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JWS compact serialization (RS256, the stand-in's key) of the payload. */
    static String jws(String payload) {
        try {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String signingInput = b64.encodeToString("{\"alg\":\"RS256\",\"kid\":\"stub\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign((PrivateKey) ownKeyStore().getKey("stub", KEYSTORE_PASSWORD));
            sig.update(signingInput.getBytes(StandardCharsets.US_ASCII));
            return signingInput + "." + b64.encodeToString(sig.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA-256 of the certificate's public key, bare Base64: the pin form the app's NetworkHelper compares. */
    public static String certificatePin() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate().getPublicKey().getEncoded());
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Start command: runs the stand-in until the process ends. Optional argument: the data directory. */
    public static void main(String[] args) throws Exception {
        StubServer server = args.length > 0 ? start(Paths.get(args[0])) : start();
        server.log = true;
        System.out.println("stand-in server: " + server.baseUrl() + " (https)  " + server.httpBaseUrl() + " (http)");
        System.out.println("certificate pin: " + certificatePin());
        for (JsonElement app : server.catalog.apps()) {
            System.out.println("  catalog: " + app.getAsJsonObject().get("APKPackageName").getAsString());
        }
        Thread.currentThread().join();
    }
}
