package com.welsavel.igniteui.view;

import android.webkit.SslErrorHandler;

import com.welsavel.ignite.logger.Logger;

/**
 * The app's answer to an untrusted certificate: the load is cancelled, never continued, so the
 * caller gives the page up.
 */
public class IgniteWebViewSslErrorHandler implements WebViewSslErrorHandler {

    private static final String TAG = "[" + IgniteWebViewSslErrorHandler.class.getSimpleName() + "] ";

    @Override
    public boolean tryHandle(SslErrorHandler handler) {
        Logger.d(TAG + "tryHandle: untrusted certificate, cancelling the load");
        if (handler != null) {
            handler.cancel();
        }
        return false;
    }
}
