/*
 * Part of the stand-in server (see StubServer): the app backend's catalog of deliverable apps (stubs/data/catalog.json
 * with the APKs of stubs/data/apps and the icons of stubs/data/icons), filtered as a GetApps request asks and written
 * as the backend's ServerResponse.AppData JSON.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class Catalog {
    /** Keys of catalog.json read by the stand-in only, not sent. */
    private static final List<String> INTERNAL = Arrays.asList("Icon", "DeviceStates", "MccMncs", "Mmp", "Flows", "BillingTypeId", "CompanionApps");

    private final Path data;
    private final JsonObject root;

    Catalog(Path data) {
        this.data = data;
        this.root = JsonParser.parseString(Json.text(data.resolve("catalog.json"))).getAsJsonObject();
    }

    JsonArray apps() {
        return root.getAsJsonArray("apps");
    }

    JsonObject selfUpdate() {
        return root.getAsJsonObject("selfUpdate");
    }

    String adListId() {
        return root.get("AdListId").getAsString();
    }

    String provider() {
        return root.get("Provider").getAsString();
    }

    long returnAfter() {
        return root.get("ReturnAfter").getAsLong();
    }

    int flowType() {
        return root.get("FlowType").getAsInt();
    }

    JsonObject additionalInfo() {
        return root.getAsJsonObject("AdditionalInfo");
    }

    JsonObject byId(String id) {
        if (id == null) return null;
        for (JsonElement e : apps()) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("ApplicationId").getAsString().equals(id) || a.get("ID").getAsString().equals(id)) return a;
        }
        return null;
    }

    JsonObject byPackage(String pkg) {
        if (pkg == null) return null;
        for (JsonElement e : apps()) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("APKPackageName").getAsString().equals(pkg)) return a;
        }
        if (selfUpdate().get("APKPackageName").getAsString().equals(pkg)) return selfUpdate();
        return null;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean listAllows(JsonObject app, String key, String value) {
        if (value == null || value.isEmpty()) return true;
        JsonArray allowed = app.getAsJsonArray(key);
        if (allowed == null || allowed.size() == 0) return true;
        for (JsonElement e : allowed) if (e.getAsString().equalsIgnoreCase(value)) return true;
        return false;
    }

    /** The catalog entries that a GetApps request asks for, in catalog order. */
    List<JsonObject> filter(Exchange ex) {
        return filter(ex, ex.param("DeviceState", "deviceState"));
    }

    List<JsonObject> filter(Exchange ex, String deviceState) {
        String mccmnc = ex.param("keyMccMnc", "MccMnc", "mccmnc");
        String category = ex.param("Category", "category", "folder", "FolderName");
        String flow = ex.param("flows");
        String siteId = ex.param("siteId", "SiteId");
        String campaignId = ex.param("campaignId");
        List<String> ids = ex.list("ApplicationIds", "applicationIds", "appIds", "ApplicationId", "appId");
        List<String> packages = ex.list("PackageNames", "APKPackageName");
        // a single packageName filters only in the query (ad server); in a backend body it is the calling app's own
        if (packages.isEmpty() && ex.query.containsKey("packageName")) packages = ex.list("packageName");
        List<String> installed = ex.list("InstalledPackages", "installedPackages", "ExcludedPackages", "excludePackages");
        String max = ex.param("MaxApps", "maxApps", "totalCampaignsRequested", "totalCampaigns", "limit");
        int limit = Integer.MAX_VALUE;
        if (max != null) {
            try {
                limit = Integer.parseInt(max.trim());
            } catch (NumberFormatException ignored) {
                // no limit
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : apps()) {
            JsonObject a = e.getAsJsonObject();
            String pkg = text(a, "APKPackageName");
            if (!listAllows(a, "DeviceStates", deviceState)) continue;
            if (!listAllows(a, "MccMncs", mccmnc)) continue;
            if (!listAllows(a, "Flows", flow)) continue;
            if (category != null && !category.equalsIgnoreCase(text(a, "Category"))) continue;
            if (siteId != null && !siteId.equals(text(a, "siteId"))) continue;
            if (campaignId != null && !campaignId.equals(text(a, "campaignId"))) continue;
            if (!ids.isEmpty() && !ids.contains(text(a, "ApplicationId")) && !ids.contains(text(a, "ID"))) continue;
            if (!packages.isEmpty() && !packages.contains(pkg)) continue;
            if (installed.contains(pkg)) continue;
            if (out.size() >= limit) break;
            out.add(a);
        }
        return out;
    }

    /** One entry written as ServerResponse.AppData, with the URLs, sizes and checksums computed for this request. */
    JsonObject appData(JsonObject app, Exchange ex) {
        JsonObject o = new JsonObject();
        for (String k : app.keySet()) {
            if (!INTERNAL.contains(k)) o.add(k, app.get(k).deepCopy());
        }
        String base = ex.base;
        String file = text(app, "APKFileName");
        Path apk = data.resolve("apps").resolve(file);
        o.addProperty("DownloadUrl", base + "/files/" + file);
        o.addProperty("IconUrl", base + "/icons/" + text(app, "Icon"));
        o.addProperty("HeroBannerUrl", base + "/icons/banner.png");
        JsonArray shots = new JsonArray();
        shots.add(base + "/icons/screenshot.png");
        o.add("ScreenshotUrls", shots);
        o.addProperty("APKFileSize", size(apk));
        o.addProperty("APKFileChecksum", sha256(apk));
        o.addProperty("Hash", sha256(apk));
        String id = text(app, "ApplicationId");
        String campaign = text(app, "campaignId");
        String site = text(app, "siteId");
        if (app.has("Mmp")) {
            String mmp = text(app, "Mmp");
            o.addProperty("TrackingUrl", base + "/track/" + mmp + "/" + id + "?campaignId=" + enc(campaign) + "&siteId=" + enc(site)
                    + (mmp.equals("appsflyer") ? "&pid=" + Attribution.MEDIA_SOURCE + "&af_engagement_type=click" : ""));
        }
        o.addProperty("ImpressionTrackingURL", base + "/impression?appId=" + id + "&campaignId=" + enc(campaign));
        String deviceState = ex.param("DeviceState", "deviceState");
        if (deviceState != null) o.addProperty("DeviceState", deviceState);
        String session = ex.param("sessionId", "SessionId");
        if (session != null) o.addProperty("SessionId", session);
        String process = ex.param("processId");
        if (process != null) o.addProperty("processId", process);
        o.addProperty("TransactionId", Math.abs(((session == null ? "" : session) + ":" + id).hashCode()) + 1L);
        return o;
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    static long size(Path file) {
        try {
            return Files.size(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String sha256(Path file) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format(Locale.ROOT, "%02x", b));
            return sb.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
