package com.welsavel.ignite.attribution

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.annotation.VisibleForTesting
import com.welsavel.ignite.attribution.exceptions.AttributionException
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.storage.IgniteSecureStorage
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs attribution clicks and keeps what they gave: the install referrer of each app, and the
 * attribution data each MMP partner reads through its content provider (one storage per partner,
 * keyed by package name).
 *
 * A click is loaded in a WebView on the main thread ([AttributionRequestRunnable] with an
 * [AttributionWebViewClient]) while the calling worker thread waits for its outcome, at most
 * [timeoutMs]. There is one manager per kind of click (first attempt, MMP retry, single click), each
 * running one click at a time; [stopProcessing] ends the click in progress.
 */
class AttributionManager private constructor(
    context: Context,
    private val kind: String,
    private val timeoutMs: Long,
) {

    /**
     * Told about each failure of a click, with the metadata gathered until then.
     */
    interface AttributionWebViewCallback {
        fun reportException(attributionException: AttributionException, metadata: Map<String, Any>)
    }

    private val context: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())
    private val referrerStorage by lazy { IgniteSecureStorage(this.context, REFERRER_STORAGE) }
    private val adjustStorage by lazy { IgniteSecureStorage(this.context, ADJUST_STORAGE) }
    private val appsFlyerStorage by lazy { IgniteSecureStorage(this.context, APPSFLYER_STORAGE) }
    private val kochavaStorage by lazy { IgniteSecureStorage(this.context, KOCHAVA_STORAGE) }
    private val singularStorage by lazy { IgniteSecureStorage(this.context, SINGULAR_STORAGE) }

    @Volatile
    private var emitter: FirstAttributionTaskWorker.AttributionEventEmitter? = null

    /** The click in progress: its semaphore, and why it was stopped (null while it runs). */
    private val clickLock = Any()
    private var currentSemaphore: Semaphore? = null
    private var stopReason: String? = null

    /** The WebView of the click in progress (null between clicks). */
    @Volatile
    @VisibleForTesting
    var webView: WebView? = null
        private set

    //======== Clicks ========//

    /**
     * Opens the request's URL and waits for the click to end.
     *
     * @return the result, with the referrer the click ended with
     * @throws AttributionException when the click failed, timed out or was stopped; its
     * attributionResult carries what was learned until then
     */
    @Throws(AttributionException::class)
    fun processRequest(request: AttributionRequest): AttributionResult? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw AttributionException("Attribution cannot wait on the main thread",
                EVENT_CODE_WEBVIEW_UNAVAILABLE, true, false)
        }
        val semaphore = Semaphore(0)
        synchronized(clickLock) {
            currentSemaphore = semaphore
            stopReason = null
        }
        val clickRef = AtomicReference<AttributionRequestRunnable?>()
        val startFailure = AtomicReference<Exception?>()
        mainHandler.post {
            // The caller may have given up before the main thread came to this click.
            if (synchronized(clickLock) { currentSemaphore !== semaphore }) return@post
            try {
                val view = createWebView()
                webView = view
                val click = AttributionRequestRunnable(semaphore, view, request, webViewCallback)
                clickRef.set(click)
                click.run()
            } catch (e: Exception) {
                startFailure.set(e)
                semaphore.release()
            }
        }
        Logger.d("$TAG $kind: processing ${request.packageName}")
        val ended = semaphore.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS)
        val reason = synchronized(clickLock) {
            currentSemaphore = null
            stopReason
        }
        releaseWebView()

        val click = clickRef.get()
        val soFar = AttributionResult(null, click?.getMetadata() ?: emptyMap())
        startFailure.get()?.let {
            throw AttributionException("No WebView for attribution: $it", EVENT_CODE_WEBVIEW_UNAVAILABLE, true, false, soFar)
        }
        if (reason != null) {
            throw AttributionException("Attribution stopped: $reason", EVENT_CODE_STOPPED, true, false, soFar)
        }
        if (!ended || click == null) {
            throw AttributionException("Attribution timed out after $timeoutMs ms", EVENT_CODE_TIMEOUT, true, false, soFar)
        }
        click.exception?.let { throw it }
        Logger.d("$TAG $kind: ${request.packageName} attributed, referrer ${click.attributionResult?.referrer}")
        return click.attributionResult
    }

    /**
     * Ends the click in progress, if any; processRequest then throws with the reason.
     */
    fun stopProcessing(reason: String) {
        synchronized(clickLock) {
            val semaphore = currentSemaphore ?: return
            stopReason = reason
            semaphore.release()
        }
        Logger.d("$TAG $kind: stopped, $reason")
    }

    /** Passes each failure of a click on to the emitter of the worker that asked for the manager. */
    private val webViewCallback = object : AttributionWebViewCallback {
        override fun reportException(attributionException: AttributionException, metadata: Map<String, Any>) {
            emitter?.emitAttributionException(attributionException, metadata)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(): WebView =
        WebView(context).apply {
            // Tracking pages redirect by script as often as by HTTP.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
        }

    private fun releaseWebView() {
        val view = webView ?: return
        webView = null
        mainHandler.post {
            view.stopLoading()
            view.destroy()
        }
    }

    //======== Referrers ========//

    fun getAppReferrer(packageName: String?): String? =
        packageName?.let { referrerStorage.getString(it, null) }

    fun saveAppReferrer(packageName: String?, referrer: String?) {
        if (packageName != null && !referrer.isNullOrEmpty()) {
            referrerStorage.set(packageName, referrer)
        }
    }

    //======== Partner data (read by the partners' content providers) ========//

    /**
     * Adjust reads the tracker URL the click went through, or the referrer when it met none.
     */
    fun saveAdjustAttributionForMmpSolution(packageName: String?, result: AttributionResult?) {
        val value = result?.metadata?.get(AttributionWebViewClient.METADATA_ADJUST_URL)?.toString() ?: result?.referrer
        save(adjustStorage, packageName, value)
    }

    fun saveMmpAttributionClickless(packageName: String?, attribution: String?) =
        save(adjustStorage, packageName, attribution)

    fun saveDirectAppAttributionForKochava(packageName: String?, result: AttributionResult?) =
        save(kochavaStorage, packageName, result?.referrer)

    fun saveKochavaClicklessDirectAppAttribution(packageName: String?, attribution: String) =
        save(kochavaStorage, packageName, attribution)

    fun saveDirectAppAttributionForSingular(packageName: String?, result: AttributionResult?) =
        save(singularStorage, packageName, result?.referrer)

    fun saveSingularClicklessDirectAppAttribution(packageName: String?, attribution: String) =
        save(singularStorage, packageName, attribution)

    /**
     * AppsFlyer reads the transaction id its S2S endpoint gave for the install.
     */
    fun saveDirectAppAttributionForAppsflyer(
        packageName: String?,
        transactionId: String,
        data: String,
        isPreload: Boolean,
        mediaSource: String,
        isClickless: Boolean,
    ) {
        Logger.d("$TAG AppsFlyer attribution of $packageName: transaction $transactionId, " +
            "media source $mediaSource, preload $isPreload, clickless $isClickless")
        save(appsFlyerStorage, packageName, transactionId)
    }

    /** @return the stored data, "" when there is none */
    fun getDirectAppAttributionForSingular(packageName: String?, mmp: String): Any? = read(singularStorage, packageName, mmp)

    /** @return the stored data, "" when there is none */
    fun getDirectAppAttributionForKochava(packageName: String?, mmp: String): Any? = read(kochavaStorage, packageName, mmp)

    /** @return the stored transaction id, "" when there is none */
    fun getDirectAppAttributionForAppsflyer(packageName: String?, mmp: String): Any? = read(appsFlyerStorage, packageName, mmp)

    private fun save(storage: IgniteSecureStorage, packageName: String?, value: String?) {
        if (packageName.isNullOrEmpty() || value.isNullOrEmpty()) {
            Logger.d("$TAG nothing to save for $packageName")
            return
        }
        storage.set(packageName, value)
    }

    private fun read(storage: IgniteSecureStorage, packageName: String?, mmp: String): String {
        if (packageName.isNullOrEmpty()) return ""
        val value = storage.getString(packageName, "") ?: ""
        Logger.d("$TAG $mmp data of $packageName: ${if (value.isEmpty()) "none" else "present"}")
        return value
    }

    companion object {
        private const val TAG = "[AttributionManager]"

        const val REFERRER_STORAGE = "com.welsavel.ignite.attribution.REFERRER_STORAGE"
        const val ADJUST_STORAGE = "com.welsavel.ignite.attribution.ADJUST_STORAGE"
        const val APPSFLYER_STORAGE = "com.welsavel.ignite.attribution.APPSFLYER_STORAGE"
        const val KOCHAVA_STORAGE = "com.welsavel.ignite.attribution.KOCHAVA_STORAGE"
        const val SINGULAR_STORAGE = "com.welsavel.ignite.attribution.SINGULAR_STORAGE"

        /** Stopped by the task (see [stopProcessing]). */
        const val EVENT_CODE_STOPPED = 1201
        /** No referrer within the time limit. */
        const val EVENT_CODE_TIMEOUT = 1210
        /** No WebView could be made (or the call came on the main thread). */
        const val EVENT_CODE_WEBVIEW_UNAVAILABLE = 1213

        const val FIRST_ATTEMPT_TIMEOUT_MS = 30_000L
        const val RETRY_TIMEOUT_MS = 60_000L
        const val SINGLE_CLICK_TIMEOUT_MS = 30_000L

        private val instances = HashMap<String, AttributionManager>()

        private fun instance(
            context: Context,
            emitter: FirstAttributionTaskWorker.AttributionEventEmitter,
            kind: String,
            timeoutMs: Long,
        ): AttributionManager = synchronized(instances) {
            val appContext = context.applicationContext ?: context
            val existing = instances[kind]
            val manager = if (existing != null && existing.context === appContext) existing
            else AttributionManager(appContext, kind, timeoutMs).also { instances[kind] = it }
            manager.emitter = emitter
            manager
        }

        /** The manager of first clicks. */
        @JvmStatic
        fun getInstanceForFirstAttempt(context: Context, emitter: FirstAttributionTaskWorker.AttributionEventEmitter) =
            instance(context, emitter, "firstAttempt", FIRST_ATTEMPT_TIMEOUT_MS)

        /** The manager of MMP first clicks that a task retries. */
        @JvmStatic
        fun getRetryInstance(context: Context, emitter: FirstAttributionTaskWorker.AttributionEventEmitter) =
            instance(context, emitter, "retry", RETRY_TIMEOUT_MS)

        /** The manager of single clicks (no MMP flow). */
        @JvmStatic
        fun getSingleClickInstance(context: Context, emitter: FirstAttributionTaskWorker.AttributionEventEmitter) =
            instance(context, emitter, "singleClick", SINGLE_CLICK_TIMEOUT_MS)
    }
}
