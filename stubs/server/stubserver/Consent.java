/*
 * Part of the stand-in server (see StubServer): the consent library's server (library setting apiUrl =
 * <base>/appconsent; paths /apps/<appKey>/hello, /config, /consent, /floating, /externalids, /xchange/cmp; binary
 * protobuf bodies as the library's .proto files define them). It serves the notice configuration of
 * stubs/data/consent/notice.json, whose cmp_hash it computes from that file, and keeps, per user, the consent, floating
 * purposes, external ids and exchange data posted to it; a save against another cmp_hash is refused.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Consent implements StubServer.Route {
    private static final String PREFIX = "/appconsent/apps/";
    private static final String PROTOBUF = "application/x-protobuf";
    private static final List<String> TYPES = List.of("PURPOSE", "SPECIAL_PURPOSE", "FEATURE", "SPECIAL_FEATURE", "EXTRA_PURPOSE",
            "GEOLOC_ADS", "GEOLOC_MARKET");
    private static final List<String> CONSENT_TYPES = List.of("UNKNOWN", "ACCEPT_ALL", "DENY_ALL", "CUSTOM", "CONTINUE_WITHOUT_ACCEPTING");
    private static final List<String> STATUSES = List.of("UNDEFINED", "ALLOWED", "DISALLOWED");

    private final StubServer server;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();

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

    private JsonObject user(String userId) {
        return users.computeIfAbsent(userId, u -> {
            JsonObject o = new JsonObject();
            o.addProperty("userId", u);
            return o;
        });
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (!ex.path.startsWith(PREFIX)) return false;
        String rest = ex.path.substring(PREFIX.length());
        int slash = rest.indexOf('/');
        String appKey = slash < 0 ? rest : rest.substring(0, slash);
        String op = slash < 0 ? "" : rest.substring(slash + 1);
        String text = Json.text(server.data.resolve("consent").resolve("notice.json"));
        JsonObject notice = Json.read(server.data.resolve("consent").resolve("notice.json"), ex.base).getAsJsonObject();
        if (!contains(notice.getAsJsonArray("appKeys"), appKey)) {
            error(ex, 404, 404, "unknown app key " + appKey);
            return true;
        }
        if (!ex.method.equals("POST")) {
            error(ex, 405, 405, "POST only");
            return true;
        }
        String hash = hash(text);
        Proto.Reader req;
        try {
            req = new Proto.Reader(ex.body);
        } catch (IllegalArgumentException e) {
            error(ex, 400, 400, "body is not a protobuf message: " + e.getMessage());
            return true;
        }
        switch (op) {
            case "hello":
                ex.send(200, PROTOBUF, new Proto.Writer().string(1, hash)
                        .bool(2, notice.get("subjectToGdpr").getAsBoolean() || req.bool(2)).toByteArray());
                return true;
            case "config":
                ex.send(200, PROTOBUF, configuration(notice, hash, req.string(2)).toByteArray());
                return true;
            case "consent":
                saveConsent(ex, req, hash);
                return true;
            case "floating":
                saveFloating(ex, req, notice);
                return true;
            case "externalids":
                saveExternalIds(ex, req);
                return true;
            case "xchange/cmp":
                saveCmp(ex, req);
                return true;
            default:
                error(ex, 404, 404, "no such endpoint");
                return true;
        }
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    /** ac.AcError.ErrorResponse {int32 code = 1; string description = 2} */
    private static void error(Exchange ex, int status, int code, String description) throws IOException {
        ex.send(status, PROTOBUF, new Proto.Writer().number(1, code).string(2, description).toByteArray());
    }

    /** The success answer: the empty (default) ErrorResponse / UpdateCMPResponse. */
    private static void saved(Exchange ex) throws IOException {
        ex.send(200, PROTOBUF, new byte[0]);
    }

    static String hash(String noticeFile) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(noticeFile.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of one language (and the default "en") when a language is asked for, else all. */
    private static Map<String, String> texts(JsonObject o, String key, String lang) {
        Map<String, String> out = new LinkedHashMap<>();
        if (o == null || !o.has(key)) return out;
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet()) {
            if (lang.isEmpty() || e.getKey().equals("en") || e.getKey().equalsIgnoreCase(lang.split("[-_]")[0])) {
                out.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return out;
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static List<Long> ints(JsonObject o, String key) {
        List<Long> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsLong());
        return out;
    }

    /** Configuration (configuration.proto) of the notice, for ConfigRequest {user_id = 1; lang = 2}. */
    private static Proto.Writer configuration(JsonObject n, String hash, String lang) {
        Proto.Writer w = new Proto.Writer().string(1, hash).number(2, num(n, "version"));
        for (JsonElement e : n.getAsJsonArray("consentables")) {
            JsonObject c = e.getAsJsonObject();
            w.message(3, new Proto.Writer().number(1, num(c, "id")).number(2, num(c, "iab_id")).string(3, str(c, "extra_id"))
                    .number(4, TYPES.indexOf(str(c, "type"))).stringMap(5, texts(c, "name", lang))
                    .stringMap(6, texts(c, "description", lang)).bool(7, c.has("floating") && c.get("floating").getAsBoolean()));
        }
        for (JsonElement e : n.getAsJsonArray("vendors")) {
            JsonObject v = e.getAsJsonObject();
            w.message(4, new Proto.Writer().number(1, num(v, "id")).number(2, num(v, "iab_id")).string(3, str(v, "extra_id"))
                    .string(4, str(v, "name")).string(5, str(v, "policy_url")).packed(6, ints(v, "consentables"))
                    .packed(7, ints(v, "leg_int_consentables")));
        }
        for (JsonElement e : n.getAsJsonArray("stacks")) {
            JsonObject s = e.getAsJsonObject();
            w.message(5, new Proto.Writer().number(1, num(s, "id")).number(2, num(s, "iab_id"))
                    .stringMap(3, texts(s, "name", lang)).packed(4, ints(s, "consentables")));
        }
        w.packed(6, ints(n, "geoloc_ads")).packed(7, ints(n, "geoloc_markets"));
        for (JsonElement e : n.getAsJsonArray("texts")) {
            JsonObject t = e.getAsJsonObject();
            w.message(8, new Proto.Writer().string(1, str(t, "key")).stringMap(2, texts(t, "values", lang)));
        }
        Map<String, String> colors = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : n.getAsJsonObject("colors").entrySet()) colors.put(e.getKey(), e.getValue().getAsString());
        w.stringMap(9, colors);
        return w;
    }

    private static JsonObject statusMap(Proto.Reader r, int number) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Proto.Field> e : r.map(number).entrySet()) {
            int s = (int) e.getValue().value;
            o.addProperty(e.getKey(), s >= 0 && s < STATUSES.size() ? STATUSES.get(s) : String.valueOf(s));
        }
        return o;
    }

    private static JsonObject textMap(Proto.Reader r, int number) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Proto.Field> e : r.map(number).entrySet()) {
            Proto.Field v = e.getValue();
            o.addProperty(e.getKey(), v.bytes == null ? "" : new String(v.bytes, StandardCharsets.UTF_8));
        }
        return o;
    }

    /** SaveConsentRequest {user_id = 1; ac.Models.Consent consent = 2} */
    private void saveConsent(Exchange ex, Proto.Reader req, String hash) throws IOException {
        String userId = req.string(1);
        Proto.Reader c = req.message(2);
        if (userId.isEmpty() || c == null) {
            error(ex, 400, 400, "user_id and consent are required");
            return;
        }
        if (!hash.equals(c.string(2))) {
            error(ex, 409, 409, "consent was given on another notice (cmp_hash " + c.string(2) + ", current " + hash + ")");
            return;
        }
        JsonObject consent = new JsonObject();
        int type = (int) c.number(1);
        consent.addProperty("type", type < CONSENT_TYPES.size() ? CONSENT_TYPES.get(type) : String.valueOf(type));
        consent.addProperty("cmpHash", c.string(2));
        consent.addProperty("givenAt", c.number(3));
        consent.add("consentables", statusMap(c, 4));
        consent.add("vendors", statusMap(c, 5));
        consent.add("externalIds", textMap(c, 6));
        user(userId).add("consent", consent);
        saved(ex);
    }

    /** FloatingPurposesRequest {user_id = 1; map<string,bool> purposes = 2}: keys must be floating extra purposes. */
    private void saveFloating(Exchange ex, Proto.Reader req, JsonObject notice) throws IOException {
        String userId = req.string(1);
        Map<String, Proto.Field> purposes = req.map(2);
        if (userId.isEmpty() || purposes.isEmpty()) {
            error(ex, 400, 400, "user_id and purposes are required");
            return;
        }
        List<String> floating = new ArrayList<>();
        for (JsonElement e : notice.getAsJsonArray("consentables")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("floating") && c.get("floating").getAsBoolean()) floating.add(str(c, "extra_id"));
        }
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, Proto.Field> e : purposes.entrySet()) {
            if (!floating.contains(e.getKey())) {
                error(ex, 400, 422, "not a floating purpose: " + e.getKey());
                return;
            }
            kept.addProperty(e.getKey(), e.getValue().value != 0);
        }
        user(userId).add("floating", kept);
        saved(ex);
    }

    /** ExternalIdsRequest {user_id = 1; map<string,string> external_ids = 2} */
    private void saveExternalIds(Exchange ex, Proto.Reader req) throws IOException {
        String userId = req.string(1);
        JsonObject ids = textMap(req, 2);
        if (userId.isEmpty() || ids.size() == 0) {
            error(ex, 400, 400, "user_id and external_ids are required");
            return;
        }
        user(userId).add("externalIds", ids);
        saved(ex);
    }

    /** xchange UpdateCMPRequest {ac.Server.CMP cmp = 1}; CMP {user_id = 1; cmp_hash = 2; unstructured_data = 3; timestamp = 4} */
    private void saveCmp(Exchange ex, Proto.Reader req) throws IOException {
        Proto.Reader cmp = req.message(1);
        if (cmp == null || cmp.string(1).isEmpty()) {
            error(ex, 400, 400, "cmp.user_id is required");
            return;
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("cmpHash", cmp.string(2));
        kept.addProperty("unstructuredData", cmp.string(3));
        kept.addProperty("timestamp", cmp.number(4));
        user(cmp.string(1)).add("xchange", kept);
        saved(ex);
    }
}
