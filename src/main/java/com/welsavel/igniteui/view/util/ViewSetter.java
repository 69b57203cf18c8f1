package com.welsavel.igniteui.view.util;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * Helpers for putting config texts into views.
 */
public class ViewSetter {

    private ViewSetter() {
    }

    /**
     * The text read as HTML (links, bold, line breaks); null reads as an empty text.
     */
    public static Spanned setHtmlText(String html) {
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
