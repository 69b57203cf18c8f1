/*
 * A hidden WebView that never follows a link or redirect from its pages itself: it checks each
 * target URL, and if the URL points at play.google.com or uses a market scheme, it opens it with
 * an ACTION_VIEW intent. Results go to the optional OnComplete. Success is reported after the
 * intent starts, and failure on load errors, on unhandled SSL errors, on non-Play-Store targets
 * and on exceptions. SSL errors go to the optional WebViewSslErrorHandler. The constructor assigns
 * both collaborators before setupWebView installs the client, because the client's callbacks read
 * them.
 */
package com.welsavel.igniteui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.VisibleForTesting;

import com.welsavel.ignite.logger.Logger;

public class PlayStoreRedirectingWebView extends WebView {
    public static final String TAG = "[" + PlayStoreRedirectingWebView.class.getSimpleName() + "] ";
    public final OnComplete onComplete;
    public final WebViewSslErrorHandler sslErrorHandler;

    public PlayStoreRedirectingWebView(final Context context) {
        // With no SSL handler and no listener, every SSL error cancels the load, and no outcome
        // reaches anyone.
        this(context, null, null);
    }

    public PlayStoreRedirectingWebView(final Context context, final WebViewSslErrorHandler sslErrorHandler, final OnComplete onComplete) {
        super(context);

        this.onComplete = onComplete;
        this.sslErrorHandler = sslErrorHandler;

        setupWebView();
    }

    public final void setupWebView() {
        Logger.d(TAG + " init:");

        getSettings().setAllowFileAccess(false);

        // The view stays hidden, so pages loaded here are only a way to catch the URLs they
        // navigate to.
        setVisibility(View.GONE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d(TAG + "onPageFinished() url has finished loading: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d(TAG + "onPageStarted() url: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.d(TAG + "onReceivedError: url: " + failingUrl + ", description: " + description);
                notifyFailure();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.d(TAG + "onReceivedSslError: " + error.toString());
                // With no handler, the load is cancelled outright, and failure is reported.
                if (sslErrorHandler == null) {
                    Logger.d(TAG + "onReceivedSslError: SSL is untrusted, not allowing loading because no handler impl found");
                    handler.cancel();
                    notifyFailure();
                } else if (sslErrorHandler.tryHandle(handler)) {
                    Logger.d(TAG + "onReceivedSslError: SSL is untrusted, handled successfully");
                } else {
                    Logger.d(TAG + "onReceivedSslError: SSL is untrusted, not allowing loading because handler bypass failed");
                    notifyFailure();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation goes through the Play Store check, whether or not it matches.
                checkAndLaunchWebViewIntent(url);
                // The url is captured and redirected here, never loaded by the webview
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // The request-based overload forwards to the String overload, so both callback
                // paths run the same check.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest req, final WebResourceError error) {
                super.onReceivedError(view, req, error);
                Logger.d(TAG + "onReceivedError23: url: " + req.getUrl() + ", description: " + error.getDescription());
                notifyFailure();
            }
        });
    }

    @VisibleForTesting
    public void checkAndLaunchWebViewIntent(final String url) {
        try {
            Logger.d(TAG + "shouldOverrideUrlLoading: " + url);

            final Uri uri = Uri.parse(url);

            if (uri.getHost().startsWith("play.google.com") || uri.getScheme().startsWith("market")) {
                // If startActivity throws, for example because no app handles the intent,
                // notifySuccess is skipped and the catch reports failure.
                launchIntentWithURL(uri);
                notifySuccess();
            } else {
                Logger.d(TAG + "shouldOverrideUrlLoading: getHost/getScheme did not match playstore");
                notifyFailure();
            }
        } catch (final Exception e) {
            Logger.d(TAG + "shouldOverrideUrlLoading: exception: " + e.getMessage());
            notifyFailure();
        }
    }

    @VisibleForTesting
    public void launchIntentWithURL(final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets startActivity work from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @VisibleForTesting
    public void notifyFailure() {
        // The listener is optional; when it is null, the outcome is dropped.
        if (onComplete != null) {
            onComplete.failure();
        }
    }

    @VisibleForTesting
    public void notifySuccess() {
        if (onComplete != null) {
            onComplete.success();
        }
    }

    public interface OnComplete {
        void success();

        void failure();
    }
}
