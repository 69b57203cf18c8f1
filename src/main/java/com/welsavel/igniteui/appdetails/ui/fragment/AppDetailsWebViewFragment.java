/*
 * Fragment that shows one web page under an AppDetailsHeaderView, with a tinted progress bar until
 * loading finishes. The URL travels in the fragment arguments: addUrl stores it under
 * EXTRA_KEY_WEBVIEW_URL, and getUrl reads it, passes it through Utils.ensureUrlIsHttps and caches
 * the result. onCreateView inflates the layout, binds the three views and calls initFragment.
 * initFragment configures the WebView and installs a client that hands mailto links to other apps
 * and lets only links whose scheme matches a resource string load in place, then loads the URL.
 * Any exception during setup is logged, and the inflated view is still returned.
 */
package com.welsavel.igniteui.appdetails.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.logic.AppDetailsViewPresenter;
import com.welsavel.igniteui.appdetails.ui.view.AppDetailsHeaderView;
import com.welsavel.igniteui.util.Utils;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class AppDetailsWebViewFragment extends Hilt_AppDetailsWebViewFragment {
    public static final String TAG = "[" + AppDetailsWebViewFragment.class.getSimpleName() + "] ";
    public static final String EXTRA_KEY_WEBVIEW_URL = "keyWebviewUrl";

    private WebView webView;
    private AppDetailsHeaderView header;
    private ProgressBar progressBar;
    /**
     * Cached result of getUrl; it stays empty until the first successful read.
     */
    private String url;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_details_webview, container, false);
        try {
            header = view.findViewById(R.id.fragment_app_details_header);
            webView = view.findViewById(R.id.fragment_app_details_webview_content);
            progressBar = view.findViewById(R.id.fragment_app_details_webview_progress_bar);

            // Throws when the WebView is missing or the URL is empty. The catch below only logs
            // this, so the layout is shown with no page loaded.
            initFragment();
        } catch (Exception e) {
            Logger.e(TAG + "onCreateView: ", e);
        }

        return view;
    }

    private void initFragment() throws Exception {
        initHeader(header);

        // The progress bar tint follows the color the presenter derives from the header background
        // hex value.
        int accentColor = AppDetailsViewPresenter.getAccentColorWithFallback(getContext(), getHeaderBackgroundColorHexa());
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(accentColor));

        // These checks run after the header and the tint are applied, so those parts are already
        // set up even when setup then fails.
        if (null == webView) {
            throw new Exception("WebView is null");
        }

        if (TextUtils.isEmpty(getUrl())) {
            throw new Exception("URL is empty");
        }

        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only logs the error and hides the spinner; the WebView keeps whatever visibility
                // it had.
                super.onReceivedError(view, request, error);
                Logger.e(TAG + "WebViewClient: onReceivedError");
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The scheme comes from a string resource. The test below is a substring match on
                // the link's scheme, not an equality check.
                final String scheme = getString(R.string.deep_link_url_scheme_https);
                final Uri uri = request.getUrl();
                final Intent intent;

                // Opens email apps
                if (MailTo.isMailTo(uri.toString())) {
                    // The mailto URI is passed unchanged to whichever app handles ACTION_VIEW. If
                    // no app handles it, the error is only logged.
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(TAG + "WebViewClient: shouldOverrideUrlLoading: ", e);
                    }
                    // Returning true keeps the WebView from loading the mailto link, even when no
                    // app was found for it.
                    return true;
                }
                // Let the URL be loaded by webView natively if it is a secure url
                if (uri.getScheme().contains(scheme)) {
                    return false;
                }
                // Any other link is dropped: the WebView does not navigate, and nothing else is
                // launched.
                return true;
            }
        });

        webView.loadUrl(getUrl());
    }

    public AppDetailsWebViewFragment addUrl(String url) {
        // Existing arguments are reused so that other extras survive. Call this while building the
        // fragment, because setArguments refuses changes once the fragment's state has been saved.
        Bundle bundle = getArguments();
        if (getArguments() == null) {
            bundle = new Bundle();
        }

        bundle.putString(EXTRA_KEY_WEBVIEW_URL, url);
        this.setArguments(bundle);
        // Returns this so that creating the fragment and setting its URL can be chained.
        return this;
    }

    public String getUrl() {
        // We must ensure https is enforced for secure webviews
        if (TextUtils.isEmpty(url)) {
            // Reads the argument on the first call, and again whenever the cached value is still
            // empty, then keeps the normalized URL for later calls.
            url = Utils.ensureUrlIsHttps(getArguments().getString(EXTRA_KEY_WEBVIEW_URL));
        }
        return url;
    }
}
