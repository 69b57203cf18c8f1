/*
 * Shows a web view in Compose, with a hidden bottom sheet that opens a second web view for an
 * external page. The first DtWebView watches externalUiState; a non-empty URL expands the sheet,
 * and the close button or an empty URL collapses it. When the sheet collapses after it has been
 * opened, the main view goes back one page. ExternalWebView keeps one WebView across
 * recompositions, sends http links through asHttps, hands mailto links to handleMailTo and shows
 * load progress. The second DtWebView overload and load show a BaseWebView and POST when postData
 * is given, otherwise they load the URL normally.
 */
package com.welsavel.igniteui.web.wizardv3

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.welsavel.igniteui.R

@Composable
fun DtWebView(webView: BaseWebView) {
    // Null until the LiveData emits; null and empty are both treated as no external page.
    val externalUrl = webView.externalUiState().observeAsState()
    // Set by the close button so the sheet stays collapsed for the current URL, and cleared again
    // once the collapse has been handled below.
    val isHandled = remember { mutableStateOf(false) }
    // Stays false until the sheet first leaves Collapsed, so the sheet's initial collapsed state
    // does not trigger goBack; nothing sets it back to false.
    val isExpanded = remember { mutableStateOf(false) }

    val bottomSheetState = rememberBottomSheetState(
            BottomSheetValue.Collapsed
        )
    val bottomSheetScaffoldState =
        rememberBottomSheetScaffoldState(bottomSheetState = bottomSheetState)

    BottomSheetScaffold(sheetContent = {
        ExternalWebView(externalUrl.value, onClick = {
            isHandled.value = true
        })

        if (externalUrl.value.isNullOrEmpty() || isHandled.value) {
            Spacer(modifier = Modifier.height(1.dp))
            // The two LaunchedEffect calls sit in different branches, so switching branch starts a
            // new effect even when the URL key is the same, as happens when isHandled turns true.
            LaunchedEffect(externalUrl.value) {
                bottomSheetScaffoldState.bottomSheetState.collapse()
            }
        } else {
            LaunchedEffect(externalUrl.value) {
                bottomSheetScaffoldState.bottomSheetState.expand()
            }
        }
    }, scaffoldState = bottomSheetScaffoldState, sheetGesturesEnabled = false, sheetPeekHeight = 0.dp, backgroundColor = Color.Transparent, content = {
        AndroidView(
            factory = { webView },
        )
        LaunchedEffect(bottomSheetScaffoldState.bottomSheetState.currentValue) {
            // Example: a URL arrives, the sheet expands and isExpanded becomes true; pressing
            // close sets isHandled, the sheet collapses, and this branch clears isHandled and
            // calls goBack.
            when (bottomSheetScaffoldState.bottomSheetState.currentValue) {
                BottomSheetValue.Collapsed -> if (isExpanded.value) {
                    isHandled.value = false
                    webView.goBack()
                }

                else -> isExpanded.value = true
            }
        }
    }

    )
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun ExternalWebView(
    url: String?,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered so the same WebView and its loaded page survive recomposition; the two clients
    // below are assigned again on every recomposition.
    val externalWebView = remember {
        WebView(context).apply {
            settings.apply {
                javaScriptEnabled = true
                allowFileAccess = false
                domStorageEnabled = true
                useWideViewPort = true
            }
        }
    }
    val progress = remember { mutableStateOf(0f) }
    externalWebView.webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgres: Int) {
            super.onProgressChanged(view, newProgres)
            // newProgres runs from 0 to 100 and is stored as a float for the indicator below.
            progress.value = newProgres.toFloat()
        }

    }

    externalWebView.webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // takeIf keeps the Uri only when the when block returns true, and let then returns
            // true so WebView skips its own load; e.g. an http link is reloaded through asHttps,
            // while https goes to else and reaches super.
            request?.url?.takeIf {
                when (it.scheme) {
                    "http" -> {
                        externalWebView.loadUrl(it.asHttps().toString())
                        true
                    }

                    "mailto" -> {
                        externalWebView.handleMailTo(context, it)
                        true
                    }

                    else -> {
                        false
                    }
                }
            }?.let { return true }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = MaterialTheme.colorScheme.background)
        ) {
            Spacer(Modifier.weight(weight = 1f))
            IconButton(
                onClick = onClick,
                content = {
                    Icon(
                        Icons.Rounded.Clear,
                        tint = MaterialTheme.colorScheme.onBackground,
                        contentDescription = null
                    )
                }
            )
        }
        // At 100 a divider of the same 2dp height replaces the bar, so the web view below does not
        // shift.
        if (progress.value == 100f) {
            Divider(color = MaterialTheme.colorScheme.background, thickness = 2.dp)
        } else {
            // page progress is reported in percent, the indicator expects 0..1
            LinearProgressIndicator(
                progress = progress.value / 100f, modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
            )
        }

        AndroidView(
            factory = { externalWebView.apply { layoutParams = ViewGroup.LayoutParams(-1, -1) } },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                url?.let {
                    // Runs once the view is created and again when update is re-invoked on
                    // recomposition; a null url leaves the current page loaded.
                    view.loadUrl(it)
                }
            }
        )
    }
}

fun WebView.handleMailTo(context: Context, url: Uri) {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = url
        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    }
    // resolveActivity returns null when no installed app accepts SENDTO for this mailto Uri, and
    // the user then gets a toast instead of a chooser.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(
            Intent.createChooser(
                intent,
                context.resources.getString(R.string.send_email)
            )
        )
    } else {
        Toast.makeText(
            context,
            context.resources.getString(R.string.no_email_client_detected),
            Toast.LENGTH_SHORT
        ).show()
    }
}

@Composable
fun DtWebView(webView: BaseWebView, url: String, postData: String? = null) {
    // factory hands back the caller's own BaseWebView, and update calls load each time it runs.
    AndroidView(
        factory = { webView },
        update = { it.load(url, postData) },
    )
}

fun BaseWebView.load(url: String, postData: String? = null) {
    // postData "a=1" is sent as its UTF-8 bytes through postUrl; null falls back to loadUrl.
    postData?.let { this.postUrl(url, it.toByteArray()) } ?: this.loadUrl(url)
}
