/*
 * Part of the stand-in server (see StubServer): one request and its answer - the request's method, path, query,
 * headers and body, the base URL of the listener that got it, and the ways to answer (JSON, HTML, bytes, redirect).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Exchange {
    final HttpExchange he;
    final String base;
    final String method;
    final String path;
    final String rawQuery;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final byte[] body;
    private JsonElement json;
    private boolean jsonParsed;
    /** Set by the backend routes: their JSON answers go out as a JWS (RS256) when the request accepts application/jose. */
    boolean joseAllowed;

    Exchange(HttpExchange he, String base) throws IOException {
        this.he = he;
        this.base = base;
        this.method = he.getRequestMethod().toUpperCase();
        this.path = he.getRequestURI().getPath();
        this.rawQuery = he.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = decode(i < 0 ? pair : pair.substring(0, i));
                String v = i < 0 ? "" : decode(pair.substring(i + 1));
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        this.body = he.getRequestBody().readAllBytes();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    StubServer.Request record() {
        Map<String, List<String>> headers = new LinkedHashMap<>();
        he.getRequestHeaders().forEach((k, v) -> headers.put(k, new ArrayList<>(v)));
        return new StubServer.Request(method, path, rawQuery, headers, body.clone());
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    String header(String name) {
        return he.getRequestHeaders().getFirst(name);
    }

    /** The body as JSON, or null when there is none or it is not JSON. {"data":{...}} is not unwrapped here. */
    JsonElement json() {
        if (!jsonParsed) {
            jsonParsed = true;
            String text = bodyText().trim();
            if (!text.isEmpty()) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    json = null;
                }
            }
        }
        return json;
    }

    boolean hasBody() {
        return body.length > 0;
    }

    /** The body's JSON object, unwrapping {"data":{...}} / {"attributes":{...}} / {"Attributes":{...}} (the Attributes bag). */
    JsonObject fields() {
        JsonElement e = json();
        if (e == null || !e.isJsonObject()) return new JsonObject();
        JsonObject o = e.getAsJsonObject();
        JsonObject merged = new JsonObject();
        for (String wrapper : new String[]{"data", "attributes", "Attributes", "mData"}) {
            if (o.has(wrapper) && o.get(wrapper).isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : o.getAsJsonObject(wrapper).entrySet()) merged.add(en.getKey(), en.getValue());
            }
        }
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            if (!merged.has(en.getKey())) merged.add(en.getKey(), en.getValue());
        }
        return merged;
    }

    /** A value given in the query or the JSON body, under any of the names (case-insensitive), as text; null if none. */
    String param(String... names) {
        for (String n : names) {
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(n) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
        }
        JsonObject f = fields();
        for (String n : names) {
            for (Map.Entry<String, JsonElement> e : f.entrySet()) {
                if (e.getKey().equalsIgnoreCase(n) && !e.getValue().isJsonNull()) {
                    JsonElement v = e.getValue();
                    return v.isJsonPrimitive() ? v.getAsString() : v.toString();
                }
            }
        }
        return null;
    }

    /** A list value: a JSON array (in the body, or as text in the query), or a comma-separated text. Empty when absent. */
    List<String> list(String... names) {
        List<String> out = new ArrayList<>();
        JsonObject f = fields();
        for (String n : names) {
            for (Map.Entry<String, JsonElement> e : f.entrySet()) {
                if (e.getKey().equalsIgnoreCase(n) && e.getValue().isJsonArray()) {
                    for (JsonElement x : e.getValue().getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
                    return out;
                }
            }
        }
        String text = param(names);
        if (text != null && text.trim().startsWith("[")) {
            try {
                for (JsonElement x : JsonParser.parseString(text).getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
                return out;
            } catch (RuntimeException e) {
                // not a JSON array: read as a comma list
            }
        }
        if (text != null) {
            for (String s : text.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    void json(int code, String text) throws IOException {
        String accept = header("Accept");
        if (joseAllowed && accept != null && accept.contains("application/jose")) {
            send(code, "application/jose", StubServer.jws(text).getBytes(StandardCharsets.US_ASCII));
            return;
        }
        send(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void json(int code, JsonElement e) throws IOException {
        json(code, e.toString());
    }

    void html(int code, String text) throws IOException {
        send(code, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void redirect(int code, String location) throws IOException {
        he.getResponseHeaders().set("Location", location);
        he.sendResponseHeaders(code, -1);
    }

    void empty(int code) throws IOException {
        he.sendResponseHeaders(code, -1);
    }

    void send(int code, String contentType, byte[] bytes) throws IOException {
        he.getResponseHeaders().set("Content-Type", contentType);
        if (method.equals("HEAD")) {
            he.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            he.sendResponseHeaders(code, -1);
            return;
        }
        he.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = he.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
