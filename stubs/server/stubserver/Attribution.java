/*
 * Part of the stand-in server (see StubServer): the attribution endpoints - the AppsFlyer S2S engagements API
 * (POST /v1.0/s2s/download/app/android/<package>: 202 with a transaction id for a known token, 401 otherwise), the
 * tracking URLs of the MMPs (Adjust, Kochava, Singular, AppsFlyer: a redirect chain ending at the store URL with the
 * referrer), and the clickless attribution URL of the app's backend.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class Attribution implements StubServer.Route {
    private static final String S2S = "/v1.0/s2s/download/app/android/";
    private static final Set<String> MMPS = Set.of("adjust", "kochava", "singular", "appsflyer");
    /** The media source (pid) of the stand-in's AppsFlyer and Singular links: one the app maps to its S2S token. */
    static final String MEDIA_SOURCE = "welsavel_int";

    private final StubServer server;
    private final Set<String> tokens = new HashSet<>();
    private final AtomicLong transactions = new AtomicLong(1000);

    Attribution(StubServer server) throws IOException {
        this.server = server;
        for (String line : Files.readAllLines(server.data.resolve("attribution").resolve("s2s-tokens.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) tokens.add(line.trim());
        }
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (ex.path.startsWith(S2S)) {
            s2s(ex, ex.path.substring(S2S.length()));
            return true;
        }
        if (ex.path.startsWith("/track/")) {
            track(ex, ex.path.substring(7).split("/"));
            return true;
        }
        if (ex.path.equals("/attribution/clickless")) {
            clickless(ex);
            return true;
        }
        return false;
    }

    private void s2s(Exchange ex, String pkg) throws IOException {
        if (!ex.method.equals("POST")) {
            ex.json(405, "{\"error\":\"method not allowed\"}");
            return;
        }
        String auth = ex.header("authorization");
        if (auth == null || !tokens.contains(auth.trim())) {
            ex.json(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        if (ex.json() == null || !ex.json().isJsonObject()) {
            ex.json(400, "{\"error\":\"body must be a JSON object\"}");
            return;
        }
        if (pkg.isEmpty() || pkg.contains("/")) {
            ex.json(404, "{\"error\":\"unknown app\"}");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("transaction_id", "tx-" + transactions.incrementAndGet());
        o.addProperty("app_id", pkg);
        ex.json(202, o);
    }

    /** /track/<mmp>/<appId> -> /track/redirect/<mmp>/<appId> -> market://details?id=<package>&referrer=... */
    private void track(Exchange ex, String[] parts) throws IOException {
        boolean second = parts.length == 3 && parts[0].equals("redirect");
        String mmp = second ? parts[1] : parts.length == 2 ? parts[0] : "";
        String appId = second ? parts[2] : parts.length == 2 ? parts[1] : "";
        JsonObject app = server.catalog.byId(appId);
        if (!MMPS.contains(mmp.toLowerCase(Locale.ROOT)) || app == null) {
            ex.json(404, "{\"error\":\"unknown tracking link\"}");
            return;
        }
        String query = ex.rawQuery == null ? "" : ex.rawQuery;
        if (!second) {
            ex.redirect(302, ex.base + "/track/redirect/" + mmp + "/" + appId + (query.isEmpty() ? "" : "?" + query));
            return;
        }
        String clickId = ex.param("click_id", "clickId", "sessionId", "transactionId");
        if (clickId == null) clickId = "click-" + transactions.incrementAndGet();
        String campaign = ex.param("campaignId");
        String referrer = "utm_source=" + mmp + "&utm_campaign=" + (campaign == null ? Catalog.text(app, "campaignId") : campaign)
                + "&click_id=" + clickId;
        ex.redirect(302, "market://details?id=" + Catalog.text(app, "APKPackageName") + "&referrer=" + Catalog.enc(referrer));
    }

    /**
     * The clickless attribution data of a catalog app, in the shape the app's MMP parsers read:
     * {"code":200,"message":{"domain","packageName","params":{...}}}, params named as that MMP names them.
     */
    private void clickless(Exchange ex) throws IOException {
        String pkg = ex.param("packageName", "package", "keyPackageName");
        JsonObject app = server.catalog.byPackage(pkg);
        if (app == null) app = server.catalog.byId(ex.param("appId", "applicationId"));
        if (app == null || !app.has("Mmp")) {
            ex.json(404, "{\"code\":404,\"message\":null}");
            return;
        }
        String tx = ex.param("transactionId", "transaction_id", "sessionId");
        if (tx == null) tx = "tx-" + transactions.incrementAndGet();
        String mmp = Catalog.text(app, "Mmp");
        String campaign = Catalog.text(app, "campaignId");
        String site = Catalog.text(app, "siteId");
        String adId = ex.param("aaid", "advertisingId", "advertising_id");
        JsonObject params = new JsonObject();
        String domain;
        switch (mmp) {
            case "appsflyer":
                domain = "app.appsflyer.com";
                params.addProperty("pid", MEDIA_SOURCE);
                params.addProperty("af_media_source", MEDIA_SOURCE);
                params.addProperty("af_engagement_type", "click");
                params.addProperty("c", campaign);
                params.addProperty("af_c_id", campaign);
                params.addProperty("af_siteid", site);
                params.addProperty("clickid", tx);
                params.addProperty("af_ad_tran_id", tx);
                if (adId != null) params.addProperty("advertising_id", adId);
                break;
            case "kochava":
                domain = "control.kochava.com";
                params.addProperty("campaign_id", campaign);
                params.addProperty("network_id", "1001");
                params.addProperty("site_id", site);
                params.addProperty("click_id", tx);
                if (adId != null) {
                    params.addProperty("device_id", adId);
                    params.addProperty("device_id_type", "adid");
                }
                break;
            case "singular":
                domain = "sng.link";
                params.addProperty("pid", MEDIA_SOURCE);
                params.addProperty("psid", site);
                params.addProperty("pcid", campaign);
                params.addProperty("pcn", Catalog.text(app, "ApplicationName"));
                params.addProperty("cl", tx);
                params.addProperty("packageName", Catalog.text(app, "APKPackageName"));
                if (adId != null) params.addProperty("aifa", adId);
                break;
            default:
                domain = "app.adjust.com";
                params.addProperty("tracker", "stand-in");
                params.addProperty("campaign", campaign);
                params.addProperty("click_id", tx);
                if (adId != null) params.addProperty("gps_adid", adId);
        }
        JsonObject message = new JsonObject();
        message.addProperty("domain", domain);
        message.addProperty("packageName", Catalog.text(app, "APKPackageName"));
        message.add("params", params);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("message", message);
        o.addProperty("transaction_id", tx);
        o.addProperty("mmp", mmp);
        o.addProperty("referrer", "utm_source=" + mmp + "&utm_campaign=" + campaign + "&click_id=" + tx);
        ex.json(200, o);
    }
}
