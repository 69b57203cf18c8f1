/*
 * Part of the stand-in server (see StubServer): the app's own backend, as the legacy AppDataHandler and its API
 * interfaces call it (url = IgniteConfig baseURL + "/" + request type, JSON bodies with the DTOs' capitalised names):
 * GetApps, Validate (self-update check), GetCertKeys (SSL pins), GetAppListConfig, GetLocaleConfig, GetIgniteConfig,
 * GetAppReminderParams, SendEventsReport, SendSimReport, AddImpressions, folder requests; the UEvent endpoint and the
 * impression pixel; APK and icon downloads (with Range); the ad server's campaigns. A request that accepts
 * application/jose gets its JSON answer as a JWS signed with the stand-in's key (RS256).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend implements StubServer.Route {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0,
            0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    private final StubServer server;

    Backend(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String p = ex.path;
        ex.joseAllowed = true;
        if (p.startsWith("/files/")) {
            file(ex, server.data.resolve("apps"), p.substring(7), "application/vnd.android.package-archive");
            return true;
        }
        if (p.startsWith("/icons/")) {
            file(ex, server.data.resolve("icons"), p.substring(7), "image/png");
            return true;
        }
        if (p.equals("/config/ignite.json")) {
            igniteConfig(ex);
            return true;
        }
        if (p.equals("/uevents")) {
            uevents(ex);
            return true;
        }
        if (p.equals("/impression")) {
            server.impressions.add(ex.base + p + (ex.rawQuery == null ? "" : "?" + ex.rawQuery));
            ex.send(200, "image/gif", GIF);
            return true;
        }
        if (p.equals("/adserver/campaigns")) {
            campaigns(ex);
            return true;
        }
        if (p.toLowerCase(Locale.ROOT).startsWith("/folders/")) {
            folder(ex);
            return true;
        }
        switch (p.toLowerCase(Locale.ROOT)) {
            case "/getapps":
                getApps(ex);
                return true;
            case "/validate":
                validate(ex);
                return true;
            case "/getcertkeys":
                certKeys(ex);
                return true;
            case "/getapplistconfig":
                versionedConfig(ex, "app-list-config.json", "AppListConfigVersion", "AppListConfig", null);
                return true;
            case "/getlocaleconfig":
                String locale = ex.param("Locale", "locale", "requestedLanguage", "language", "lang");
                versionedConfig(ex, "locale-config.json", "LocaleConfigVersion", "LocaleConfig",
                        locale == null || locale.isEmpty() ? "en-US" : locale);
                return true;
            case "/getigniteconfig":
                igniteConfig(ex);
                return true;
            case "/getappreminderparams":
                reminderParams(ex);
                return true;
            case "/sendeventsreport":
                report(ex, "events", "Events");
                return true;
            case "/sendsimreport":
                report(ex, "sim", "Sims");
                return true;
            case "/addimpressions":
                addImpressions(ex);
                return true;
            case "/getfolderapps":
                folder(ex);
                return true;
            default:
                return false;
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Result", 2);
        o.addProperty("ResultCode", 100);
        return o;
    }

    private static void badRequest(Exchange ex, String why) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("Result", 1);
        o.addProperty("ResultCode", 400);
        o.addProperty("Message", why);
        ex.json(400, o);
    }

    /** A body, when there is one, must be JSON. */
    private static boolean bodyUnreadable(Exchange ex) {
        return ex.hasBody() && ex.json() == null;
    }

    private void getApps(Exchange ex) throws IOException {
        if (bodyUnreadable(ex)) {
            badRequest(ex, "body is not JSON");
            return;
        }
        JsonObject o = ok();
        o.addProperty("AdListId", server.catalog.adListId());
        o.addProperty("Provider", server.catalog.provider());
        o.addProperty("ReturnAfter", server.catalog.returnAfter());
        o.addProperty("FlowType", server.catalog.flowType());
        o.add("AdditionalInfo", server.catalog.additionalInfo());
        JsonArray apps = new JsonArray();
        for (JsonObject a : server.catalog.filter(ex)) apps.add(server.catalog.appData(a, ex));
        o.add("Applications", apps);
        ex.json(200, o);
    }

    private void folder(Exchange ex) throws IOException {
        getApps(ex);
    }

    private void validate(Exchange ex) throws IOException {
        if (bodyUnreadable(ex)) {
            badRequest(ex, "body is not JSON");
            return;
        }
        JsonObject update = server.catalog.selfUpdate();
        long latest = Long.parseLong(Catalog.text(update, "VersionCode"));
        String given = ex.param("VersionCode", "versionCode", "IgniteVersionCode", "appVersionCode");
        long current;
        try {
            current = given == null ? 0 : Long.parseLong(given.trim());
        } catch (NumberFormatException e) {
            badRequest(ex, "VersionCode is not a number");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("Result", 2);
        o.addProperty("ReturnAfter", server.catalog.returnAfter());
        if (current >= latest) {
            o.addProperty("ResultCode", 630);
        } else {
            o.addProperty("ResultCode", 640);
            JsonArray apps = new JsonArray();
            apps.add(server.catalog.appData(update, ex));
            o.add("Applications", apps);
        }
        ex.json(200, o);
    }

    private void certKeys(Exchange ex) throws IOException {
        JsonObject o = ok();
        JsonArray pins = new JsonArray();
        pins.add(StubServer.certificatePin());
        Path extra = server.data.resolve("configs").resolve("pins.txt");
        if (Files.exists(extra)) {
            for (String line : Files.readAllLines(extra)) {
                if (!line.isBlank() && !line.startsWith("#")) pins.add(line.trim());
            }
        }
        o.add("Certificates", pins);
        ex.json(200, o);
    }

    /**
     * App-list and locale configs: the whole config when the request gives no version or another version than the
     * current one; only the version when the request already has the current one. A locale picks that locale's
     * texts (fallback en-US), given as the LocaleConfig object itself.
     */
    private void versionedConfig(Exchange ex, String file, String versionKey, String configKey, String locale) throws IOException {
        if (bodyUnreadable(ex)) {
            badRequest(ex, "body is not JSON");
            return;
        }
        JsonObject stored = Json.read(server.data.resolve("configs").resolve(file), ex.base).getAsJsonObject();
        String version = stored.get(versionKey).getAsString();
        JsonObject o = ok();
        o.addProperty(versionKey, version);
        String have = ex.param(versionKey);
        if (!version.equals(have)) {
            JsonObject config = stored.getAsJsonObject(configKey);
            if (locale != null) {
                // the texts of that one language, flat, as the app reads its LocaleConfig
                config = config.getAsJsonObject(pickLocale(config, locale.replace('_', '-'))).deepCopy();
                config.addProperty("RequestedLanguage", locale);
            }
            o.add(configKey, config);
        }
        ex.json(200, o);
    }

    private static String pickLocale(JsonObject config, String wanted) {
        for (String k : config.keySet()) if (k.equalsIgnoreCase(wanted)) return k;
        String lang = wanted.split("-")[0];
        for (String k : config.keySet()) if (k.split("-")[0].equalsIgnoreCase(lang)) return k;
        return "en-US";
    }

    private void igniteConfig(Exchange ex) throws IOException {
        JsonObject all = igniteConfig(server.data, ex.base);
        String mccmnc = ex.param("mccmnc", "keyMccMnc", "MccMnc");
        if (mccmnc != null && !mccmnc.isEmpty()) {
            JsonArray picked = new JsonArray();
            for (JsonElement e : all.getAsJsonArray("configs")) {
                String m = e.getAsJsonObject().get("mccmnc").getAsString();
                if (m.equals(mccmnc)) picked.add(e);
            }
            for (JsonElement e : all.getAsJsonArray("configs")) {
                if (e.getAsJsonObject().get("mccmnc").getAsString().equals("000000") && !mccmnc.equals("000000")) picked.add(e);
            }
            all.add("configs", picked);
        }
        ex.json(200, all);
    }

    /**
     * The engine config file; an interval-wizard window given without dates (currentEligibleWizardWindow) is the
     * calendar quarter (UTC) of the request's time, in epoch ms.
     */
    static JsonObject igniteConfig(Path data, String base) {
        JsonObject all = Json.read(data.resolve("configs").resolve("ignite-config.json"), base).getAsJsonObject();
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime from = now.withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).withMonth((now.getMonthValue() - 1) / 3 * 3 + 1);
        for (JsonElement e : all.getAsJsonArray("configs")) {
            JsonObject window = e.getAsJsonObject().getAsJsonObject("config").getAsJsonObject("currentEligibleWizardWindow");
            if (window != null && !window.has("fromDate")) {
                window.addProperty("fromDate", from.toInstant().toEpochMilli());
                window.addProperty("toDate", from.plusMonths(3).toInstant().toEpochMilli() - 1);
            }
        }
        return all;
    }

    private void reminderParams(Exchange ex) throws IOException {
        JsonObject o = ok();
        JsonObject params = Json.read(server.data.resolve("configs").resolve("reminder-params.json"), ex.base).getAsJsonObject();
        for (String k : params.keySet()) o.add(k, params.get(k));
        ex.json(200, o);
    }

    /**
     * Events and SIM reports: a JSON body with the list (Events / Sims); kept whole. An events report must name events;
     * a SIM report may have none (a device whose SIM was taken out).
     */
    private void report(Exchange ex, String type, String listKey) throws IOException {
        JsonElement list = ex.fields().get(listKey);
        if (list == null || !list.isJsonArray() || (list.getAsJsonArray().size() == 0 && !type.equals("sim"))) {
            badRequest(ex, "report body must be JSON with a " + listKey + " list" + (type.equals("sim") ? "" : ", not empty"));
            return;
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("type", type);
        kept.add("body", ex.json());
        server.reports.add(kept.toString());
        ex.json(200, ok());
    }

    private void addImpressions(Exchange ex) throws IOException {
        JsonElement body = ex.json();
        List<String> urls = new ArrayList<>();
        if (body != null && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) urls.add(e.getAsString());
        } else {
            urls.addAll(ex.list("ImpressionUrls", "impressionUrls", "Impressions", "urls"));
        }
        if (urls.isEmpty()) {
            badRequest(ex, "no impression urls");
            return;
        }
        server.impressions.addAll(urls);
        JsonObject o = ok();
        o.addProperty("Count", urls.size());
        ex.json(200, o);
    }

    private void uevents(Exchange ex) throws IOException {
        JsonElement body = ex.json();
        if (body == null) {
            badRequest(ex, "UEvent body must be JSON");
            return;
        }
        JsonArray events;
        if (body.isJsonArray()) {
            events = body.getAsJsonArray();
        } else if (body.getAsJsonObject().has("events") && body.getAsJsonObject().get("events").isJsonArray()) {
            events = body.getAsJsonObject().getAsJsonArray("events");
        } else {
            events = new JsonArray();
            events.add(body);
        }
        for (JsonElement e : events) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("eventCode") || !e.getAsJsonObject().get("eventCode").isJsonPrimitive()
                    || !e.getAsJsonObject().getAsJsonPrimitive("eventCode").isNumber()) {
                badRequest(ex, "each UEvent must be an object with a numeric eventCode");
                return;
            }
        }
        for (JsonElement e : events) server.uevents.add(e.toString());
        JsonObject o = ok();
        o.addProperty("Received", events.size());
        ex.json(200, o);
    }

    /** The ad server: the catalog's campaigns for the flows, site and provider asked (another provider has none), with the APKs of their companion apps. */
    private void campaigns(Exchange ex) throws IOException {
        JsonArray list = new JsonArray();
        String provider = ex.param("provider");
        boolean ours = provider == null || provider.equals(server.catalog.provider());
        for (JsonObject a : ours ? server.catalog.filter(ex) : new ArrayList<JsonObject>()) {
            JsonObject app = server.catalog.appData(a, ex);
            String pkg = Catalog.text(a, "APKPackageName");
            JsonObject c = new JsonObject();
            c.addProperty("appId", pkg);
            c.addProperty("packageName", pkg);
            c.addProperty("campaignId", Catalog.text(a, "campaignId"));
            c.addProperty("siteId", Catalog.text(a, "siteId"));
            c.addProperty("billingTypeId", a.get("BillingTypeId").getAsInt());
            c.addProperty("reqId", ex.param("sessionId") == null ? "req-" + Catalog.text(a, "ID") : ex.param("sessionId"));
            c.addProperty("clickProxyURL", app.get("TrackingUrl").getAsString() + "&placementId=5&androidContentUri=true");
            c.addProperty("appDetailsWebViewUrl", ex.base + "/pages/app-details?packageName=" + Catalog.enc(pkg));
            c.addProperty("appDetailsIsFullScreen", false);
            c.addProperty("enablePostInstallAutoLaunch", false);
            c.addProperty("screenName", "appDetails");
            c.addProperty("stiType", "sti");
            c.addProperty("galleryAssetType", "screenshots");
            c.addProperty("installDelay", 0);
            c.addProperty("dtPrivacyPolicyUrl", ex.base + "/pages/app-privacy?packageName=" + Catalog.enc(pkg));
            c.addProperty("developerName", Catalog.text(a, "Developer"));
            c.addProperty("useInstallerBroadcast", a.get("UseInstallerBroadcast").getAsBoolean());
            c.addProperty("stiEnabled", true);
            c.addProperty("tstiEligible", false);
            c.add("app", app);
            JsonArray companions = new JsonArray();
            for (JsonElement id : a.has("CompanionApps") ? a.getAsJsonArray("CompanionApps") : new JsonArray()) {
                JsonObject companionData = server.catalog.appData(server.catalog.byPackage(id.getAsString()), ex);
                JsonObject apk = new JsonObject();
                apk.addProperty("packageName", id.getAsString());
                apk.addProperty("fileSize", companionData.get("APKFileSize").getAsLong());
                apk.addProperty("version", Catalog.text(companionData, "Version"));
                apk.addProperty("versionCode", Integer.parseInt(Catalog.text(companionData, "VersionCode")));
                apk.addProperty("title", Catalog.text(companionData, "ApplicationName"));
                apk.addProperty("fileName", Catalog.text(companionData, "APKFileName"));
                apk.addProperty("sha2", Catalog.text(companionData, "Hash"));
                apk.addProperty("url", Catalog.text(companionData, "DownloadUrl"));
                apk.addProperty("networkType", Catalog.text(companionData, "NetworkType"));
                JsonObject companion = new JsonObject();
                companion.addProperty("companionAppId", id.getAsString());
                companion.add("apks", new JsonArray());
                companion.getAsJsonArray("apks").add(apk);
                companions.add(companion);
            }
            c.add("companionApps", companions);
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("campaigns", list);
        ex.json(200, o);
    }

    /** A data file, whole or the asked byte range (Range: bytes=a-, bytes=a-b, bytes=-n). */
    private static void file(Exchange ex, Path dir, String name, String type) throws IOException {
        Path f = dir.resolve(name).normalize();
        if (name.contains("/") || name.contains("\\") || !f.startsWith(dir) || !Files.isRegularFile(f)) {
            ex.json(404, "{\"error\":\"no such file\"}");
            return;
        }
        if ("1".equals(ex.param("redirect"))) {
            ex.redirect(302, ex.base + ex.path);
            return;
        }
        byte[] all = Files.readAllBytes(f);
        int total = all.length;
        ex.he.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.he.getResponseHeaders().set("ETag", "\"" + Catalog.sha256(f).substring(0, 16) + "\"");
        String range = ex.header("Range");
        if (range == null) {
            ex.send(200, type, all);
            return;
        }
        Matcher m = RANGE.matcher(range.trim());
        // A Range value the pattern does not take, such as a list of several ranges or a unit
        // other than bytes, gets the whole file with 200. HTTP lets a server ignore Range this
        // way, but a server that serves several ranges answers 206 with a multipart/byteranges
        // body.
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            ex.send(200, type, all);
            return;
        }
        long start;
        long end;
        if (m.group(1).isEmpty()) {
            long n = Long.parseLong(m.group(2));
            start = Math.max(0, total - n);
            end = total - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? total - 1 : Math.min(Long.parseLong(m.group(2)), total - 1);
        }
        if (start >= total || end < start) {
            ex.he.getResponseHeaders().set("Content-Range", "bytes */" + total);
            ex.empty(416);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(all, (int) start, part, 0, part.length);
        ex.he.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        ex.send(206, type, part);
    }
}
