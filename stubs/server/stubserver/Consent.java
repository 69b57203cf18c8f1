/*
 * Part of the stand-in server (see StubServer): the consent library's server (AppConsentCommon.apiURL =
 * <base>/consent). It knows the notice of stubs/data/consent/notice.json and keeps, per user, the consents, floating
 * purposes, external ids and xchange data posted to it; its answers (the hello reply's cmpHash, the notice's
 * statuses) are computed from that kept state.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Consent implements StubServer.Route {
    private final StubServer server;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    Consent(StubServer server) {
        this.server = server;
    }

    JsonObject state(String userId) {
        JsonObject s = users.get(userId);
        return s == null ? null : s.deepCopy();
    }

    void clear() {
        users.clear();
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (!ex.path.startsWith("/consent/")) return false;
        String op = ex.path.substring(9);
        if (op.equals("state")) {
            JsonObject s = state(ex.param("userId"));
            if (s == null) ex.json(404, "{\"error\":\"unknown user\"}");
            else ex.json(200, s);
            return true;
        }
        if (!ex.method.equals("POST")) {
            ex.json(405, "{\"error\":\"method not allowed\"}");
            return true;
        }
        if (ex.hasBody() && (ex.json() == null || !ex.json().isJsonObject())) {
            ex.json(400, "{\"error\":\"body must be a JSON object\"}");
            return true;
        }
        JsonObject notice = Json.read(server.data.resolve("consent").resolve("notice.json"), ex.base).getAsJsonObject();
        String appKey = ex.param("appKey");
        if (appKey == null || !notice.getAsJsonArray("appKeys").toString().contains("\"" + appKey + "\"")) {
            ex.json(403, "{\"error\":\"unknown app key\"}");
            return true;
        }
        String userId = ex.param("userId");
        switch (op) {
            case "hello":
                hello(ex, notice, userId);
                return true;
            case "notice":
                notice(ex, notice, userId);
                return true;
            case "save":
                save(ex, notice, userId);
                return true;
            case "floating":
                keep(ex, userId, "floating", "purposes");
                return true;
            case "external-ids":
                keep(ex, userId, "externalIds", "externalIds");
                return true;
            case "xchange":
                keep(ex, userId, "xchange", "unstructuredData");
                return true;
            default:
                ex.json(404, "{\"error\":\"no such endpoint\"}");
                return true;
        }
    }

    private JsonObject user(String userId) {
        return users.computeIfAbsent(userId, u -> {
            JsonObject o = new JsonObject();
            o.addProperty("userId", u);
            return o;
        });
    }

    /** Changes whenever the notice version or the user's saved consents change. */
    private String cmpHash(JsonObject notice, String userId) {
        JsonObject s = users.get(userId);
        String saved = s == null || !s.has("consents") ? "" : s.get("consents").toString();
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((notice.get("version").getAsString() + "|" + saved).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void hello(Exchange ex, JsonObject notice, String userId) throws IOException {
        if (userId == null || userId.isEmpty()) userId = "user-" + ids.incrementAndGet();
        user(userId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("cmpHash", cmpHash(notice, userId));
        o.addProperty("noticeVersion", notice.get("version").getAsString());
        o.addProperty("consentGiven", users.get(userId).has("consents"));
        ex.json(200, o);
    }

    private void notice(Exchange ex, JsonObject notice, String userId) throws IOException {
        JsonObject s = userId == null ? null : users.get(userId);
        JsonObject saved = s != null && s.has("consents") ? s.getAsJsonObject("consents") : new JsonObject();
        notice.remove("appKeys");
        notice.remove("_about");
        for (String list : new String[]{"consentables", "stacks", "vendors", "extraVendors"}) {
            JsonObject given = saved.has(list) ? saved.getAsJsonObject(list) : new JsonObject();
            for (JsonElement e : notice.getAsJsonArray(list)) {
                JsonObject item = e.getAsJsonObject();
                String key = item.has("extraId") ? item.get("extraId").getAsString() : item.get("id").getAsString();
                item.add("status", given.has(key) ? given.get(key) : new com.google.gson.JsonPrimitive("UNDEFINED"));
            }
        }
        notice.addProperty("cmpHash", cmpHash(notice, userId));
        if (userId != null) notice.addProperty("userId", userId);
        ex.json(200, notice);
    }

    /** Body: {"userId", "consentables":{"<id>":status}, "stacks":{..}, "vendors":{..}, "extraVendors":{"<extraId>":status}} */
    private void save(Exchange ex, JsonObject notice, String userId) throws IOException {
        if (userId == null || userId.isEmpty()) {
            ex.json(400, "{\"error\":\"userId missing\"}");
            return;
        }
        JsonObject body = ex.fields();
        JsonObject consents = user(userId).has("consents") ? user(userId).getAsJsonObject("consents") : new JsonObject();
        for (String list : new String[]{"consentables", "stacks", "vendors", "extraVendors"}) {
            if (body.has(list) && body.get(list).isJsonObject()) {
                JsonObject merged = consents.has(list) ? consents.getAsJsonObject(list) : new JsonObject();
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject(list).entrySet()) merged.add(e.getKey(), e.getValue());
                consents.add(list, merged);
            }
        }
        user(userId).add("consents", consents);
        JsonObject o = new JsonObject();
        o.addProperty("saved", true);
        o.addProperty("cmpHash", cmpHash(notice, userId));
        ex.json(200, o);
    }

    private void keep(Exchange ex, String userId, String key, String field) throws IOException {
        JsonObject body = ex.fields();
        if (userId == null || userId.isEmpty() || !body.has(field)) {
            ex.json(400, "{\"error\":\"userId or " + field + " missing\"}");
            return;
        }
        user(userId).add(key, body.get(field));
        ex.json(200, "{}");
    }
}
