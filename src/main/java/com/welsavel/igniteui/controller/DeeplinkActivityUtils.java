/*
 * Each call to handleIntent starts a fresh thread that runs resolve. resolve builds the result
 * intent first, fills it from the parsed deep link and from the first campaign that fetchCampaign
 * gets from the ad server, and then broadcasts it locally. The receiver therefore hears back
 * whether resolution succeeded, found nothing or threw an Exception. The class keeps no mutable
 * state, only constants, and encodeNotEncodedDvUrlCharacters stands apart from this flow.
 */
package com.welsavel.igniteui.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ValnoMex.LogiaDeck.IgniteCommons;
import com.ValnoMex.LogiaDeck.Networking.AppDataManager;
import com.google.gson.Gson;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.delivers.DeliversEventCode;
import com.welsavel.igniteui.delivers.DeliversHelper;
import com.welsavel.igniteui.delivers.model.AdServerCampaign;
import com.welsavel.igniteui.delivers.model.AdServerResponse;
import com.welsavel.igniteui.delivers.model.DeliversDeepLink;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the deep links the deep-link screen receives: the campaign the link names is asked of
 * the ad server (resource packageTransferAdsUrl, flow "delivers"), turned into the app to offer,
 * and handed back to the screen as a local "deep link handled" broadcast.
 */
public class DeeplinkActivityUtils {

    /**
     * Prefixed to each log message of this class.
     */
    private static final String TAG = "[DeeplinkActivityUtils] ";
    /**
     * Handed to getCampaigns as its timeout argument.
     */
    private static final int AD_SERVER_TIMEOUT_MS = 10000;
    /**
     * Written into DEEP_LINK_STATUS_CODE, the same extra that otherwise carries DeliversEventCode
     * values: 0 when an app was produced, 1 when an Exception was caught.
     */
    public static final int STATUS_HANDLED = 0;
    public static final int STATUS_FAILED = 1;

    private DeeplinkActivityUtils() {
    }

    /**
     * Percent-encodes the characters a deep link's query may carry unencoded (spaces, quotes,
     * braces, pipes...), so the url parses; characters already encoded are left alone.
     */
    public static String encodeNotEncodedDvUrlCharacters(String url) {
        // Null returns null; an empty string returns an empty string.
        if (url == null) {
            return null;
        }
        // Presized to the input length; each replaced character adds two more characters to the
        // output.
        StringBuilder encoded = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Characters not listed, such as letters, '?', '&', '=', '#' and non-ASCII characters,
            // are copied unchanged.
            switch (c) {
                case ' ': encoded.append("%20"); break;
                case '"': encoded.append("%22"); break;
                case '<': encoded.append("%3C"); break;
                case '>': encoded.append("%3E"); break;
                case '{': encoded.append("%7B"); break;
                case '}': encoded.append("%7D"); break;
                case '|': encoded.append("%7C"); break;
                case '\\': encoded.append("%5C"); break;
                case '^': encoded.append("%5E"); break;
                case '`': encoded.append("%60"); break;
                case '%':
                    // A '%' followed by two hex digits is treated as an existing escape and kept,
                    // its digits copied on the next iterations; otherwise the '%' becomes "%25".
                    // For example, "a%2Fb" keeps "%2F". "50%" at i = 2 fails 4 < 3 and becomes
                    // "50%25", and "%zz" becomes "%25zz".
                    boolean escape = i + 2 < url.length()
                            && Character.digit(url.charAt(i + 1), 16) >= 0
                            && Character.digit(url.charAt(i + 2), 16) >= 0;
                    encoded.append(escape ? "%" : "%25");
                    break;
                default: encoded.append(c);
            }
        }
        return encoded.toString();
    }

    /**
     * Resolves the deep link (its JSON) in the background; the answer is broadcast locally with
     * the hash of this JSON, which the screen matches against its own deep link.
     */
    public static void handleIntent(final String json) {
        // The context is read on the calling thread. The method returns nothing, and the outcome
        // arrives only through the broadcast sent by resolve.
        final Context context = IgniteCommons.getInstance().getContext();
        // A separate thread per call means several links may resolve at once, with their
        // broadcasts arriving in any order; the hash extra tells them apart.
        new Thread(() -> resolve(context, json), "DeepLinkResolver").start();
    }

    /**
     * Waits on the ad server call inside fetchCampaign before broadcasting, so it should not run
     * on the main thread.
     */
    static void resolve(Context context, String json) {
        Gson gson = new Gson();
        // Built before the try so that even a failure broadcasts the hash and the raw JSON.
        Intent result = new Intent(DeepLinkHandledBroadcastReceiver.ACTION_DEEPLINK_HANDLED);
        result.putExtra(DeepLinkHandledBroadcastReceiver.HASH_CODE_KEY, json.hashCode());
        result.putExtra(DeepLinkHandledBroadcastReceiver.DEEP_LINK_KEY, json);
        try {
            // Gson gives null for an empty string. fetchCampaign then throws on its first field
            // read unless it already returned for a missing ad server url, and the catch reports
            // STATUS_FAILED.
            DeliversDeepLink deepLink = gson.fromJson(json, DeliversDeepLink.class);
            DeliversHelper deliversHelper = new DeliversHelper(IgniteConnector.getInstance(context));
            String processId = deliversHelper.getProcessIdForReporting();
            // Attached before the network step, so it travels with the broadcast even if fetching
            // fails later.
            result.putExtra(DeepLinkHandledBroadcastReceiver.PROCESS_ID_KEY, processId);

            AdServerCampaign campaign = fetchCampaign(context, deepLink);
            // A null campaign covers a missing ad server url, an empty response, and a missing or
            // empty campaign list; all of these report the no-campaign event code.
            if (campaign == null) {
                result.putExtra(DeepLinkHandledBroadcastReceiver.DEEP_LINK_STATUS_CODE,
                        DeliversEventCode.DELIVERS_API_RETURNED_A_NO_CAMPAIGN_RESPONSE.getEventCode());
            } else {
                AppProductionExtension app = deliversHelper.convertCampaignToApp(campaign, deepLink);
                // The campaign JSON is attached whenever one came back, even if no app could be
                // built from it.
                result.putExtra(DeepLinkHandledBroadcastReceiver.CAMPAIGN_KEY, gson.toJson(campaign));
                if (app != null) {
                    result.putExtra(DeepLinkHandledBroadcastReceiver.APP_KEY, gson.toJson(app));
                    result.putExtra(DeepLinkHandledBroadcastReceiver.DEEP_LINK_STATUS_CODE, STATUS_HANDLED);
                } else {
                    result.putExtra(DeepLinkHandledBroadcastReceiver.DEEP_LINK_STATUS_CODE,
                            DeliversEventCode.DELIVERS_API_CALL_DID_NOT_RETURN_THE_MINIMAL_PROPERTIES.getEventCode());
                }
            }
        } catch (Exception e) {
            Logger.e(TAG + "resolving the deep link failed", e);
            // The exception object rides along as a Serializable extra; LocalBroadcastManager
            // delivers the intent within this process.
            result.putExtra(DeepLinkHandledBroadcastReceiver.EXCEPTION_KEY, e);
            result.putExtra(DeepLinkHandledBroadcastReceiver.DEEP_LINK_STATUS_CODE, STATUS_FAILED);
        }
        // Reached after success, after an empty answer and after any caught Exception, so the
        // screen gets a reply in each of those cases.
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }

    private static AdServerCampaign fetchCampaign(Context context, DeliversDeepLink deepLink) {
        // An empty resource turns off the lookup, and the link then ends as no campaign.
        String adServerUrl = context.getString(R.string.packageTransferAdsUrl);
        if (TextUtils.isEmpty(adServerUrl)) {
            Logger.d(TAG + "no ad server url");
            return null;
        }
        // Example: with siteId "s1" and the other ids null, the query becomes
        // flows=delivers&totalCampaigns=1&siteId=s1. Uri.Builder encodes the values, and null ids
        // are left out rather than sent empty.
        Uri.Builder url = Uri.parse(adServerUrl).buildUpon()
                .appendQueryParameter("flows", "delivers")
                .appendQueryParameter("totalCampaigns", "1");
        if (deepLink.siteId != null) url.appendQueryParameter("siteId", deepLink.siteId);
        if (deepLink.campaignId != null) url.appendQueryParameter("campaignId", deepLink.campaignId);
        if (deepLink.sessionId != null) url.appendQueryParameter("sessionId", deepLink.sessionId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // Exceptions from this call or from the parse below propagate to resolve, which reports
        // STATUS_FAILED.
        String response = AppDataManager.Companion.getNormalAppDataHandler(context)
                .getApplicationsApiInterface()
                .getCampaigns(url.build().toString(), headers, AD_SERVER_TIMEOUT_MS);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        AdServerResponse adServerResponse = new Gson().fromJson(response, AdServerResponse.class);
        List<AdServerCampaign> campaigns = adServerResponse != null ? adServerResponse.getCampaigns() : null;
        // Only the first campaign is used; a null body, a null list or an empty list all give
        // null.
        return campaigns == null || campaigns.isEmpty() ? null : campaigns.get(0);
    }
}
