package com.welsavel.igniteui.view;

import android.webkit.SslErrorHandler;

/**
 * Decides what a web view does with a page whose certificate is not trusted.
 */
public interface WebViewSslErrorHandler {

    /**
     * @return true when the error was handled and the load may go on, false when the load has to
     * be given up
     */
    boolean tryHandle(SslErrorHandler handler);
}
