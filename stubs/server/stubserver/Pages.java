/*
 * Part of the stand-in server (see StubServer): the web pages the app shows in its WebViews - the app-list wizard
 * (v2, GET with the query the app builds) and the v3 wizard of the FOTA / ODFE / interval flows (POSTed BaseRequest
 * JSON), the campaign and app-details pages, the silently-installed-apps page, and the terms, privacy, about, CCPA,
 * app-privacy pages. Plain small HTML from stubs/data/pages, filled from the request and the catalog.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Pages implements StubServer.Route {
    private final StubServer server;

    Pages(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (!ex.path.startsWith("/pages/")) return false;
        String page = ex.path.substring(7);
        switch (page) {
            case "terms":
            case "privacy":
            case "about":
            case "ccpa":
                ex.html(200, fill(Json.text(dir().resolve(page + ".html")), ex));
                return true;
            case "wizard":
                wizard(ex, "Recommended apps", ex.param("DeviceState", "deviceState"));
                return true;
            case "wizard-v3":
                String flow = ex.param("flow");
                wizard(ex, "odfe".equals(flow) ? "New apps for your update" : "Recommended apps", flow != null ? flow : ex.param("deviceState"));
                return true;
            case "app-details":
            case "app-privacy":
                appPage(ex, page);
                return true;
            case "campaign":
                campaign(ex);
                return true;
            case "silent-apps":
            case "mba-app-info":
                silentApps(ex);
                return true;
            default:
                ex.html(404, "<!DOCTYPE html><html><body><h1>Not found</h1></body></html>");
                return true;
        }
    }

    private Path dir() {
        return server.data.resolve("pages");
    }

    private String fill(String html, Exchange ex) {
        String lang = ex.param("lang");
        return html.replace("${BASE}", ex.base).replace("${LANG}", lang == null || lang.isEmpty() ? "en" : escape(lang));
    }

    private void render(Exchange ex, int status, String title, String content) throws IOException {
        String html = Json.text(dir().resolve("app-page.html")).replace("${TITLE}", escape(title)).replace("${CONTENT}", content);
        ex.html(status, fill(html, ex));
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String item(JsonObject app, String base) {
        String id = Catalog.text(app, "ApplicationId");
        return "<li id=\"app-" + id + "\" data-package=\"" + escape(Catalog.text(app, "APKPackageName")) + "\"><img alt=\"\" src=\""
                + base + "/icons/" + escape(Catalog.text(app, "Icon")) + "\">" + escape(Catalog.text(app, "ApplicationName"))
                + " <button onclick=\"install(" + id + ")\">Install</button></li>";
    }

    /**
     * The apps of a wizard: the ones named by appList (package names or ids, comma-separated or a JSON array in the
     * posted BaseRequest), else the catalog filtered by the request's deviceState.
     */
    private List<JsonObject> wizardApps(Exchange ex, String deviceState) {
        List<String> named = ex.list("appList", "applications", "apps");
        List<JsonObject> out = new ArrayList<>();
        if (!named.isEmpty()) {
            for (String n : named) {
                JsonObject a = server.catalog.byPackage(n);
                if (a == null) a = server.catalog.byId(n);
                if (a != null) out.add(a);
            }
            return out;
        }
        return server.catalog.filter(ex, deviceState);
    }

    private void wizard(Exchange ex, String title, String deviceState) throws IOException {
        StringBuilder sb = new StringBuilder("<ul id=\"apps\">");
        List<JsonObject> apps = wizardApps(ex, deviceState);
        for (JsonObject a : apps) sb.append(item(a, ex.base));
        sb.append("</ul>");
        if (apps.isEmpty()) sb.append("<p id=\"empty\">No apps to show.</p>");
        sb.append("<p><a href=\"").append(ex.base).append("/pages/terms\">Terms</a> &middot; <a href=\"")
                .append(ex.base).append("/pages/privacy\">Privacy</a></p>");
        render(ex, 200, title, sb.toString());
    }

    private JsonObject appOf(Exchange ex) {
        JsonObject a = server.catalog.byPackage(ex.param("packageName", "package", "app"));
        return a != null ? a : server.catalog.byId(ex.param("appId", "applicationId", "app"));
    }

    private void appPage(Exchange ex, String page) throws IOException {
        JsonObject a = appOf(ex);
        if (a == null) {
            render(ex, 404, "App not found", "<p>No such app.</p>");
            return;
        }
        String name = Catalog.text(a, "ApplicationName");
        if (page.equals("app-privacy")) {
            render(ex, 200, name + " privacy policy", "<p>" + escape(Catalog.text(a, "Developer"))
                    + " uses the data this app collects only to run the app.</p>");
            return;
        }
        String content = "<ul>" + item(a, ex.base) + "</ul><p>" + escape(Catalog.text(a, "ApplicationLongDescription")) + "</p>"
                + "<p>" + escape(Catalog.text(a, "Developer")) + " &middot; " + escape(Catalog.text(a, "Category"))
                + " &middot; version " + escape(Catalog.text(a, "Version")) + "</p>"
                + "<p><img alt=\"\" src=\"" + ex.base + "/icons/screenshot.png\"></p>";
        render(ex, 200, name, content);
    }

    private void campaign(Exchange ex) throws IOException {
        String id = ex.param("campaignId");
        for (JsonElement e : server.catalog.apps()) {
            JsonObject a = e.getAsJsonObject();
            if (Catalog.text(a, "campaignId").equals(id)) {
                render(ex, 200, Catalog.text(a, "ApplicationName"), "<ul>" + item(a, ex.base) + "</ul><p>"
                        + escape(Catalog.text(a, "ApplicationShortDescription")) + "</p>");
                return;
            }
        }
        render(ex, 404, "Campaign not found", "<p>No such campaign.</p>");
    }

    /**
     * The silently installed apps (MBA app info, setting mbaAppInfoBaseUrl): the installed packages the app names in
     * installedAppList / installedHeadlessAppsList (JSON arrays); with showOnlySilent=true only the catalog's
     * silent-delivery apps among them; with no list, the catalog's silent-delivery apps.
     */
    private void silentApps(Exchange ex) throws IOException {
        List<String> named = new ArrayList<>(ex.list("installedAppList", "packages", "packageNames"));
        named.addAll(ex.list("installedHeadlessAppsList"));
        boolean onlySilent = named.isEmpty() || "true".equals(ex.param("showOnlySilent"));
        StringBuilder sb = new StringBuilder("<p>These apps were installed on your device:</p><ul id=\"apps\">");
        int shown = 0;
        for (JsonElement e : server.catalog.apps()) {
            JsonObject a = e.getAsJsonObject();
            boolean silent = a.getAsJsonArray("DeviceStates").toString().contains("\"silent\"");
            String pkg = Catalog.text(a, "APKPackageName");
            if ((named.isEmpty() || named.contains(pkg)) && (!onlySilent || silent)) {
                shown++;
                sb.append("<li data-package=\"").append(escape(pkg)).append("\"><img alt=\"\" src=\"")
                        .append(ex.base).append("/icons/").append(escape(Catalog.text(a, "Icon"))).append("\">")
                        .append(escape(Catalog.text(a, "ApplicationName"))).append("</li>");
            }
        }
        sb.append("</ul>");
        if (shown == 0) sb.append("<p id=\"empty\">No apps were installed.</p>");
        render(ex, 200, "Installed apps", sb.toString());
    }
}
