/*
 * Rewrites an http Uri, matched in any letter case, to https; other schemes are returned
 * unchanged.
 */
package com.welsavel.igniteui.web.wizardv3

import android.net.Uri

internal fun Uri.asHttps(): Uri {
    var uri = this
    if (scheme.equals("http", true)) {
        uri = buildUpon().scheme("https").build()
    }

    return uri
}
