/*
 * Client of the backend. Each inner API object turns a call into a JSON body, sends it through
 * post or execute, and parses or returns the answer. post builds the URL from the current
 * IgniteConfig and, when the endpoint is on the config's JWS list, unwraps a JWS answer. It then
 * hands off to execute, which tags traffic statistics, opens the connection through NetworkHelper,
 * pins it, writes the body and reads the reply. Failures become AppDataHandlerException; the inner
 * classes either pass these on or log them and return null or false. The inner classes are
 * non-static and share the handler's context and Gson.
 */
package com.ValnoMex.LogiaDeck.Networking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.util.Base64;

import com.ValnoMex.LogiaDeck.DataModel.AppReminderParams;
import com.ValnoMex.LogiaDeck.DataModel.ServerRequest;
import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;
import com.ValnoMex.LogiaDeck.Database.DB;
import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.ApplicationsApiInterface;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.ConfigsApiInterface;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.EventApiInterface;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.FoldersApiInterface;
import com.ValnoMex.LogiaDeck.Networking.ApiInterface.RegistrationApiInterface;
import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.model.LegacyGetAppsSiteInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Client of the app's backend. Every call is a JSON POST to the config's base URL plus the
 * endpoint name, opened and pinned through the given NetworkHelper.
 */
public class AppDataHandler {
    public static final String TAG = "[AppDataHandler] ";

    /**
     * These names are appended to the configured base URL. post also looks them up in the config's
     * JWS list, where only an exact match counts.
     */
    public static final String ENDPOINT_GET_APPS = "GetApps";
    public static final String ENDPOINT_GET_APP_REMINDER_PARAMS = "GetAppReminderParams";
    public static final String ENDPOINT_VALIDATE = "Validate";
    public static final String ENDPOINT_GET_CERT_KEYS = "GetCertKeys";
    public static final String ENDPOINT_GET_APP_LIST_CONFIG = "GetAppListConfig";
    public static final String ENDPOINT_GET_LOCALE_CONFIG = "GetLocaleConfig";
    public static final String ENDPOINT_ADD_IMPRESSIONS = "AddImpressions";
    public static final String ENDPOINT_SEND_EVENTS_REPORT = "SendEventsReport";
    public static final String ENDPOINT_SEND_SIM_REPORT = "SendSimReport";

    /**
     * An event or SIM report counts as accepted only with this ResultCode; the other calls return
     * their answer without checking it.
     */
    public static final int RESULT_CODE_OK = 100;

    private final Context context;
    private final NetworkHelper networkHelper;
    /**
     * One Gson instance serves every inner API class, which reach it through the enclosing
     * handler.
     */
    private final Gson gson = new Gson();

    public AppDataHandler(Context context, NetworkHelper networkHelper) {
        this.context = context;
        this.networkHelper = networkHelper;
    }

    /**
     * Each getter returns a new inner-class object bound to this handler; the objects have no
     * fields of their own.
     */
    public ApplicationsApiInterface getApplicationsApiInterface() {
        return new ApplicationsApi();
    }

    public RegistrationApiInterface getRegistrationApiInterface() {
        return new RegistrationApi();
    }

    public ConfigsApiInterface getConfigsApiInterface() {
        return new ConfigsApi();
    }

    public EventApiInterface getEventApiInterface() {
        return new EventApi();
    }

    public FoldersApiInterface getFoldersApiInterface() {
        return new FoldersApi();
    }

    /**
     * Base URL of the config plus the endpoint name, e.g. "https://host/api" and "GetApps" give
     * "https://host/api/GetApps". Null when the config has no base URL.
     */
    public String getUrlForEndpoint(IgniteConfig igniteConfig, String requestType) {
        String baseUrl = igniteConfig == null ? null : igniteConfig.baseUrl();
        if (baseUrl == null || baseUrl.isEmpty()) {
            Logger.e(TAG + "getUrlForEndpoint: no base URL configured for " + requestType);
            return null;
        }
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + "/" + requestType;
    }

    /**
     * Puts the device identifiers into the request: raw, or as SHA-256 hashes when the config asks
     * to de-identify PII and neither the endpoint nor the field is on its bypass lists.
     */
    public void setRawValues(ServerRequest request, String url) {
        IgniteConfig config = Ignite.getDefaultController().getIgniteConfig();
        // The config is used without a null check, so the default controller must already hold
        // one. Hashing happens only when de-identification is on and the URL is not a bypassed
        // API.
        boolean deIdentify = config.shouldDeIdentifyPii() && !isBypassedApi(config.bypassDeIdentifyApis(), url);
        request.applyIdentifiers(deIdentify, config.bypassDeIdentifyValues());
    }

    private static boolean isBypassedApi(List<String> bypassApis, String url) {
        if (bypassApis == null || url == null) {
            return false;
        }
        for (String api : bypassApis) {
            if (api != null && (url.equals(api) || url.endsWith("/" + api))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the impression URLs to the backend; the raw JSON answer, or null when it failed.
     */
    public String addImpressions(List<String> impressionUrls) {
        // LinkedHashMap keeps the keys in insertion order in the serialized JSON.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ImpressionUrls", impressionUrls);
        try {
            // post supplies the base URL and the JWS handling. Any failure, including a missing
            // base URL, ends here as a logged null.
            return post(ENDPOINT_ADD_IMPRESSIONS, gson.toJson(body));
        } catch (AppDataHandlerException e) {
            Logger.e(TAG + "addImpressions failed: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * POSTs data to the URL. With useJWS the answer may be a JWS compact serialization, whose
     * payload is returned. Null when the call failed.
     */
    String sendDataToServer(String url, String data, boolean useJWS, HashMap<String, String> extraHeaders) {
        try {
            // Unlike post, this takes a full URL rather than an endpoint name. Timeout 0 keeps the
            // connection's own timeouts, because execute sets them only for positive values.
            String answer = execute("POST", url, data, extraHeaders, useJWS, 0);
            return useJWS ? jwsPayload(answer) : answer;
        } catch (AppDataHandlerException e) {
            Logger.e(TAG + "sendDataToServer " + url + " failed: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The payload of a JWS compact serialization (header.payload.signature), or the text itself when
     * it has another form.
     */
    static String jwsPayload(String answer) {
        if (answer == null) {
            return null;
        }
        // A compact JWS has exactly three dot-separated parts. Text starting with "{" is taken as
        // plain JSON even with three parts, e.g. {"a":1.5,"b":2.5}.
        String[] parts = answer.trim().split("\\.");
        if (parts.length != 3 || answer.trim().startsWith("{")) {
            return answer;
        }
        try {
            // Only the middle part is decoded, as URL-safe Base64 without padding. A part that is
            // not valid Base64 makes the method return the whole answer instead.
            return new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return answer;
        }
    }

    private String post(String endpoint, String body) throws AppDataHandlerException {
        IgniteConfig config = Ignite.getDefaultController().getIgniteConfig();
        String url = getUrlForEndpoint(config, endpoint);
        if (url == null) {
            // A missing base URL is reported with CODE_NO_RESPONSE, the same code execute uses for
            // connection failures.
            throw new AppDataHandlerException(AppDataHandlerException.CODE_NO_RESPONSE, "no base URL for " + endpoint);
        }
        // Membership in the config's JWS list decides both the Accept header that execute sends
        // and whether jwsPayload unwraps the answer.
        boolean useJWS = config.getJwsList() != null && config.getJwsList().contains(endpoint);
        String answer = execute("POST", url, body, null, useJWS, 0);
        return useJWS ? jwsPayload(answer) : answer;
    }

    private ServerResponse postForResponse(String endpoint, Map<String, Object> body) throws AppDataHandlerException {
        String answer = post(endpoint, gson.toJson(body));
        try {
            // Gson gives null for a null or empty answer; that case becomes CODE_BAD_RESPONSE,
            // just like unparsable JSON.
            ServerResponse response = gson.fromJson(answer, ServerResponse.class);
            if (response == null) {
                throw new AppDataHandlerException(AppDataHandlerException.CODE_BAD_RESPONSE, endpoint + ": empty answer");
            }
            return response;
        } catch (JsonSyntaxException e) {
            throw new AppDataHandlerException(AppDataHandlerException.CODE_BAD_RESPONSE, endpoint + ": unreadable answer", e);
        }
    }

    /**
     * One HTTPS exchange through the network helper. The connection is pinned before the body is
     * sent; a non-2xx status throws with that status as code.
     */
    private String execute(String method, String url, String body, Map<String, String> headers, boolean useJWS, int timeoutMs)
            throws AppDataHandlerException {
        // The thread's previous stats tag is saved here and restored in finally. This call's
        // traffic is counted in the API bucket without changing the tag for later work on the same
        // thread.
        int previousTag = TrafficStats.getThreadStatsTag();
        TrafficStats.setThreadStatsTag(DataBucketHelper.getApiBucket().id);
        HttpsURLConnection connection = null;
        try {
            // The URL string also serves as the helper's key; requestCloseUrlConnection in finally
            // is called with that same string.
            connection = networkHelper.openUrlConnection(new URL(url), url);
            if (connection == null) {
                throw new AppDataHandlerException(AppDataHandlerException.CODE_NO_RESPONSE, "no connection for " + url);
            }
            // Only a positive timeout overrides the connection's timeouts; every call made through
            // post passes 0.
            if (timeoutMs > 0) {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
            }
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", useJWS ? "application/jose, application/json" : "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Every request property is set before pinning and before the output stream opens,
            // since headers can no longer change once the request is sent. The pinned connection
            // returned here replaces the original.
            HttpsURLConnection pinned = networkHelper.pinConnection(connection);
            if (pinned == null) {
                throw new AppDataHandlerException(AppDataHandlerException.CODE_NO_RESPONSE, "pinning could not be set up for " + url);
            }
            connection = pinned;
            if (body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // A status outside 200-299 throws with that HTTP status as the code, e.g. a 503 answer
            // throws with code 503 and its body is never read.
            if (status < 200 || status > 299) {
                throw new AppDataHandlerException(status, method + " " + url + " answered " + status);
            }
            String answer = readAll(connection.getInputStream());
            Logger.d(TAG + method + " " + url + " -> " + status);
            return answer;
        } catch (IOException e) {
            throw new AppDataHandlerException(AppDataHandlerException.CODE_NO_RESPONSE, method + " " + url + " failed: " + e.getMessage(), e);
        } finally {
            // This cleanup runs on success and failure alike: disconnect, then the helper's
            // release of this URL, then the saved stats tag is restored.
            if (connection != null) {
                connection.disconnect();
            }
            networkHelper.requestCloseUrlConnection(url);
            TrafficStats.setThreadStatsTag(previousTag);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The whole answer is held in memory and decoded as UTF-8.
            return bytes.toString("UTF-8");
        }
    }

    private static Map<String, Object> bodyOf(Attributes attributes) {
        Map<String, Object> body = new LinkedHashMap<>();
        // Null attributes or null data give an empty JSON object. The fresh map lets callers add
        // fields such as Events without changing the attributes' own map.
        if (attributes != null && attributes.getData() != null) {
            body.putAll(attributes.getData());
        }
        return body;
    }

    private static Map<String, Object> defaultBody() {
        return bodyOf(Ignite.getDefaultController().getDefaultAttributes());
    }

    private void storeLegacySiteInfo(ServerResponse response) {
        // Site info is saved only when the first application has a non-empty siteId and Provider
        // is non-empty; otherwise the stored value stays as it was.
        if (response.Applications == null || response.Applications.length == 0 || response.Provider == null) {
            return;
        }
        String siteId = response.Applications[0].siteId;
        if (siteId != null && !siteId.isEmpty() && !response.Provider.isEmpty()) {
            IgniteCommons.getInstance().setLegacySiteInfo(new LegacyGetAppsSiteInfo(siteId, response.Provider));
        }
    }

    public class ApplicationsApi implements ApplicationsApiInterface {
        @Override
        public ServerResponse getApps(Attributes attributes) throws AppDataHandlerException {
            // postForResponse throws on any failure, so site info is stored only from a parsed
            // answer.
            ServerResponse response = postForResponse(ENDPOINT_GET_APPS, bodyOf(attributes));
            storeLegacySiteInfo(response);
            return response;
        }

        @Override
        public AppReminderParams getAppReminderParams() {
            try {
                // Here the body comes from the default controller's attributes rather than a
                // parameter. Network failures and parse failures both end in null.
                return gson.fromJson(post(ENDPOINT_GET_APP_REMINDER_PARAMS, gson.toJson(defaultBody())), AppReminderParams.class);
            } catch (AppDataHandlerException | JsonSyntaxException e) {
                Logger.e(TAG + "getAppReminderParams failed: " + e.getMessage(), e);
                return null;
            }
        }

        @Override
        public String getCampaigns(String url, Map<String, String> headers, int timeoutMs) {
            try {
                // The URL is used as given rather than built from the base URL. The request has no
                // body, so no Content-Type is set.
                return execute("GET", url, null, headers, false, timeoutMs);
            } catch (AppDataHandlerException e) {
                Logger.e(TAG + "getCampaigns failed: " + e.getMessage(), e);
                return null;
            }
        }
    }

    public class RegistrationApi implements RegistrationApiInterface {
        @Override
        public ServerResponse validate(Attributes attributes) throws AppDataHandlerException {
            // The app's own version code and name are added to the attributes. If the package info
            // cannot be read, the request is still sent without them.
            Map<String, Object> body = bodyOf(attributes);
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                body.put("VersionCode", info.getLongVersionCode());
                body.put("VersionName", info.versionName);
            } catch (Exception e) {
                Logger.d(TAG + "validate: own package info not readable", e);
            }
            return postForResponse(ENDPOINT_VALIDATE, body);
        }
    }

    public class ConfigsApi implements ConfigsApiInterface {
        @Override
        public ServerResponse getCertKeys() throws AppDataHandlerException {
            return postForResponse(ENDPOINT_GET_CERT_KEYS, defaultBody());
        }

        @Override
        public String getAppListConfig(Attributes attributes) throws AppDataHandlerException {
            return post(ENDPOINT_GET_APP_LIST_CONFIG, gson.toJson(bodyOf(attributes)));
        }

        @Override
        public String getLocaleConfig(Attributes attributes) throws AppDataHandlerException {
            return post(ENDPOINT_GET_LOCALE_CONFIG, gson.toJson(bodyOf(attributes)));
        }
    }

    public class EventApi implements EventApiInterface {
        /**
         * Sends the stored events; the rows the backend accepted are deleted.
         */
        @Override
        public boolean sendEventsReport(Attributes attributes) {
            // Only the events read here are passed to deleteEvents, and nothing is deleted unless
            // the backend answers ResultCode 100.
            List<DB.Event> events = DB.getEvents();
            Map<String, Object> body = bodyOf(attributes);
            body.put("Events", events);
            if (!accepted(ENDPOINT_SEND_EVENTS_REPORT, body)) {
                return false;
            }
            DB.deleteEvents(events);
            return true;
        }

        @Override
        public boolean sendSimReport(Attributes attributes) {
            Map<String, Object> body = bodyOf(attributes);
            // SIM data is taken from the default controller's device info at send time; nothing is
            // stored or deleted.
            body.put("Sims", Ignite.getDefaultController().getDeviceInfo().getSimData());
            return accepted(ENDPOINT_SEND_SIM_REPORT, body);
        }

        private boolean accepted(String endpoint, Map<String, Object> body) {
            try {
                // Accepted means a parsed answer with ResultCode 100; transport, status and parse
                // failures all give false.
                return postForResponse(endpoint, body).ResultCode == RESULT_CODE_OK;
            } catch (AppDataHandlerException e) {
                Logger.e(TAG + endpoint + " failed: " + e.getMessage(), e);
                return false;
            }
        }
    }

    public class FoldersApi implements FoldersApiInterface {
        @Override
        public String getFoldersResponse(String requestType, String json) {
            try {
                // requestType is used directly as the endpoint name, so it decides both the URL
                // and whether the answer is unwrapped as JWS.
                return post(requestType, json);
            } catch (AppDataHandlerException e) {
                Logger.e(TAG + "getFoldersResponse " + requestType + " failed: " + e.getMessage(), e);
                return null;
            }
        }
    }
}
