/*
 * Part of the stand-in server (see StubServer): the backend of the engine's partner-app service layer (the
 * IgniteApiAuthenticationRemoteService, IgniteApiPolicyRemoteService and IgniteApiApkFetchRemoteService clients):
 * authenticates a partner client (clientId/secret of stubs/data/service/clients.json) with a signed JWT session token,
 * decides policy for an action or property from that token, gives the APK details of a catalog app and the packages
 * a partner may update (inventory).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers four JSON endpoints chosen by path and returns false for any other path. Authenticate
 * checks the client id and secret against the clients file, which is read again on every lookup,
 * and returns an HS256 token whose claims carry the caller package, client id, expiry and scope.
 * The policy, APK and inventory endpoints first go through session, which takes that token from
 * the Bearer header or a token parameter, verifies its signature and expiry, and answers 401 or
 * 403 itself on failure. A decision is ALLOW only when the action is in the token's scope and any
 * named list belongs to the client.
 */
final class ServiceApi implements StubServer.Route {
    private final StubServer server;

    ServiceApi(StubServer server) {
        this.server = server;
    }

    private JsonObject clients() {
        return JsonParser.parseString(Json.text(server.data.resolve("service").resolve("clients.json"))).getAsJsonObject();
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        switch (ex.path) {
            case "/api/v1/authenticate":
                authenticate(ex);
                return true;
            case "/api/v1/policy/decision":
                decide(ex);
                return true;
            case "/api/v1/apk":
                apk(ex);
                return true;
            case "/api/v1/inventory":
                inventory(ex);
                return true;
            default:
                return false;
        }
    }

    private static void error(Exchange ex, int status, String code) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        ex.json(status, o);
    }

    private JsonObject client(String clientId) {
        for (JsonElement e : clients().getAsJsonArray("clients")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("clientId").getAsString().equals(clientId)) return c;
        }
        return null;
    }

    private void authenticate(Exchange ex) throws IOException {
        String clientId = ex.param("clientId");
        String secret = ex.param("clientSecret");
        String caller = ex.param("callerPackage", "callerId", "packageName");
        JsonObject c = client(clientId);
        if (c == null || secret == null || !secret.equals(c.get("clientSecret").getAsString())) {
            error(ex, 401, "AUTH_FAILED");
            return;
        }
        if (caller != null && !contains(c.getAsJsonArray("packages"), caller)) {
            error(ex, 403, "CALLER_NOT_ALLOWED");
            return;
        }
        JsonObject all = clients();
        long now = System.currentTimeMillis() / 1000;
        long seconds = all.get("tokenSeconds").getAsLong();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", caller == null ? c.getAsJsonArray("packages").get(0).getAsString() : caller);
        claims.addProperty("cid", clientId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + seconds);
        claims.add("scope", c.getAsJsonArray("scope"));
        JsonObject o = new JsonObject();
        o.addProperty("token", sign(claims, all.get("jwtKey").getAsString()));
        o.addProperty("expiresIn", seconds);
        ex.json(200, o);
    }

    /** The claims of the request's token, or null after answering 401 / 403 (bad token, or another caller). */
    private JsonObject session(Exchange ex) throws IOException {
        JsonObject claims = verify(tokenOf(ex));
        if (claims == null) {
            error(ex, 401, "SESSION_EXPIRED");
            return null;
        }
        String caller = ex.param("callerPackage", "callerId");
        if (caller != null && !caller.equals(claims.get("sub").getAsString())) {
            error(ex, 403, "CALLER_MISMATCH");
            return null;
        }
        return claims;
    }

    /**
     * Allows an action (install, get_applications, get_app_details, onedtid, mccmnc) when it is in the token's scope
     * and the list type (propertyList) is one of the client's; a property action also gets its value.
     */
    private void decide(Exchange ex) throws IOException {
        JsonObject claims = session(ex);
        if (claims == null) return;
        String action = ex.param("action", "actionName");
        String list = ex.param("propertyList");
        JsonObject c = client(claims.get("cid").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("policyKeyName", action);
        if (c == null || action == null || !contains(claims.getAsJsonArray("scope"), action)
                || (list != null && !list.isEmpty() && !contains(c.getAsJsonArray("lists"), list))) {
            o.addProperty("decision", "DENY");
            ex.json(403, o);
            return;
        }
        JsonObject props = c.getAsJsonObject("properties");
        String value;
        if (props.has(action)) {
            value = props.get(action).getAsString();
        } else if (action.equals("onedtid")) {
            value = "dtid-" + hex(claims.get("cid").getAsString() + ":" + claims.get("sub").getAsString()).substring(0, 24);
        } else {
            value = "true";
        }
        o.addProperty("decision", "ALLOW");
        o.addProperty("policyKeyValue", value);
        o.addProperty("refreshTime", clients().get("refreshTimeSeconds").getAsLong());
        ex.json(200, o);
    }

    /** The packages the client may update, with the version codes the catalog offers. */
    private void inventory(Exchange ex) throws IOException {
        JsonObject claims = session(ex);
        if (claims == null) return;
        JsonObject c = client(claims.get("cid").getAsString());
        JsonArray list = new JsonArray();
        if (c != null) {
            for (JsonElement e : c.getAsJsonArray("updatable")) {
                JsonObject app = server.catalog.byPackage(e.getAsString());
                if (app == null) continue;
                JsonObject item = new JsonObject();
                item.addProperty("packageName", e.getAsString());
                JsonArray codes = new JsonArray();
                codes.add(Long.parseLong(Catalog.text(app, "VersionCode")));
                item.add("versionCode", codes);
                list.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.add("inventory", list);
        ex.json(200, o);
    }

    private void apk(Exchange ex) throws IOException {
        if (session(ex) == null) return;
        JsonObject app = server.catalog.byId(ex.param("applicationId", "appId", "ApplicationId"));
        if (app == null) app = server.catalog.byPackage(ex.param("packageName", "APKPackageName"));
        if (app == null) {
            error(ex, 404, "APP_NOT_FOUND");
            return;
        }
        ex.json(200, server.catalog.appData(app, ex));
    }

    private static String tokenOf(Exchange ex) {
        String auth = ex.header("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) return auth.substring(7).trim();
        return ex.param("token", "authToken");
    }

    private static boolean contains(JsonArray a, String v) {
        if (a == null) return false;
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    // ---- JWT (HS256) -----------------------------------------------------------------------------------------------

    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    static String sign(JsonObject claims, String key) {
        String head = B64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = B64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + B64.encodeToString(hmac(head + "." + body, key));
    }

    /** The claims of a token signed with our key and not expired; null otherwise. */
    private JsonObject verify(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        byte[] expected = hmac(parts[0] + "." + parts[1], clients().get("jwtKey").getAsString());
        byte[] given;
        try {
            given = Base64.getUrlDecoder().decode(parts[2]);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!MessageDigest.isEqual(expected, given)) return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
        return claims;
    }

    private static byte[] hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
