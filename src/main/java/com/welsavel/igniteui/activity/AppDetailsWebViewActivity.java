/*
 * Reads a url from the launching intent and shows it in a web view that fills the screen, closing
 * at once when the url is null or empty.
 */
package com.welsavel.igniteui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.util.Utils;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Shows the details page of an app (the campaign's app-details url, extra "url") in a web view.
 */
@AndroidEntryPoint
public class AppDetailsWebViewActivity extends Hilt_AppDetailsWebViewActivity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isPreconditionsMet() is false, nothing more is done here, so no web view is built.
        if (!isPreconditionsMet()) {
            return;
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            Logger.d("[AppDetailsWebViewActivity] no url, closing");
            finish();
            return;
        }
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Utils.ensureUrlIsHttps(url));
    }
}
