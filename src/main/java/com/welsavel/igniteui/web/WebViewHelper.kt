package com.welsavel.igniteui.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.R

/**
 * Opens a link of a web page outside the app: a mailto: link in a chooser of e-mail apps, any other
 * link in the app that views it (e.g. the browser).
 */
object WebViewHelper {

    private val TAG = "[${WebViewHelper::class.java.simpleName}]"

    @JvmStatic
    fun handleUrlOrMailInLink(context: Context?, url: String?) {
        if (context == null || url.isNullOrBlank()) {
            return
        }
        val uri = Uri.parse(url)
        if (uri.scheme.equals("mailto", ignoreCase = true)) {
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            if (intent.resolveActivity(context.packageManager) != null) {
                val chooser = Intent.createChooser(intent, context.getString(R.string.send_email))
                context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                Toast.makeText(context, context.getString(R.string.no_email_client_detected), Toast.LENGTH_SHORT).show()
            }
            return
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Logger.d("$TAG no app to open $url")
        }
    }
}
