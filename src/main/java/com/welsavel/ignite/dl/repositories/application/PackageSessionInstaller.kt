/*
 * Writes an APK into a new PackageInstaller session and suspends the caller until that session's
 * install ends. A broadcast action carrying the session id routes the commit's status to this
 * call's receiver, and a session callback on the main looper watches the same session. Both report
 * through one finish step guarded by an atomic flag, so the coroutine resumes once and both
 * listeners are unregistered once. Cancellation takes the same flag and abandons the session. Both
 * listeners are registered before the APK is written and committed.
 */
package com.welsavel.ignite.dl.repositories.application

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.welsavel.ignite.bl.usecases.base.DataErrorException
import com.welsavel.ignite.common.base.DataError
import com.welsavel.ignite.common.extensions.debug
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Installs an APK file through a PackageInstaller session and waits for the system's answer: the
 * session's end (SessionCallback.onFinished) or the status sent to the commit's receiver, whichever
 * comes first. When the system asks the user to confirm, its confirmation screen is started and
 * the wait goes on; any other answer than success is an InstallAppError.
 */
class PackageSessionInstaller(private val context: Context) {

    /**
     * A null packageName leaves the session without an expected package name.
     */
    suspend fun install(apk: File, packageName: String?) {
        val packageInstaller = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        packageName?.let { params.setAppPackageName(it) }
        val sessionId = packageInstaller.createSession(params)
        // For session 42 the action is ACTION_INSTALL_RESULT followed by ".42", so this receiver
        // matches only its own session's status broadcasts.
        val action = "$ACTION_INSTALL_RESULT.$sessionId"
        debug("installing $packageName from ${apk.name} in session $sessionId")

        suspendCancellableCoroutine { continuation ->
            val done = AtomicBoolean(false)
            // Declared lateinit because release() refers to both listeners; both are assigned
            // before anything can call it.
            lateinit var receiver: BroadcastReceiver
            lateinit var sessionCallback: PackageInstaller.SessionCallback
            fun release() {
                context.unregisterReceiver(receiver)
                packageInstaller.unregisterSessionCallback(sessionCallback)
            }
            fun finish(error: Throwable?) {
                // The first answer wins. A later one, such as onFinished after the receiver
                // already saw success, returns here because a continuation must not be resumed
                // twice.
                if (!done.compareAndSet(false, true)) return
                release()
                if (error == null) continuation.resume(Unit) else continuation.resumeWithException(error)
            }
            sessionCallback = object : PackageInstaller.SessionCallback() {
                override fun onCreated(id: Int) = Unit
                override fun onBadgingChanged(id: Int) = Unit
                override fun onActiveChanged(id: Int, active: Boolean) = Unit
                override fun onProgressChanged(id: Int, progress: Float) = Unit
                // The callback hears about every session of the package installer, so the id check
                // ignores the others.
                override fun onFinished(id: Int, success: Boolean) {
                    if (id == sessionId) finish(if (success) null else DataErrorException(DataError.InstallAppError))
                }
            }
            receiver = object : BroadcastReceiver() {
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    // An answer without a status says nothing; the session callback decides then.
                    val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, NO_STATUS)
                    debug("session $sessionId answered $status ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                    when (status) {
                        // The system's confirmation screen is started from a non-activity context,
                        // which needs FLAG_ACTIVITY_NEW_TASK. Nothing finishes here; a later
                        // status or onFinished ends the wait.
                        PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                            @Suppress("DEPRECATION")
                            intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let {
                                context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                        }
                        PackageInstaller.STATUS_SUCCESS -> finish(null)
                        NO_STATUS -> Unit
                        else -> finish(DataErrorException(DataError.InstallAppError))
                    }
                }
            }
            // The receiver is not exported. The status arrives through this app's own
            // PendingIntent, which is addressed to its package.
            ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
            packageInstaller.registerSessionCallback(sessionCallback, Handler(Looper.getMainLooper()))
            // Runs only if no answer came first. It then removes both listeners and abandons the
            // session, which will never be committed.
            continuation.invokeOnCancellation {
                if (done.compareAndSet(false, true)) {
                    release()
                    packageInstaller.abandonSession(sessionId)
                }
            }
            try {
                // use() closes the session handle after commit; the install itself goes on in the
                // system.
                packageInstaller.openSession(sessionId).use { session ->
                    session.openWrite(SESSION_FILE_NAME, 0, apk.length()).use { output ->
                        apk.inputStream().use { input -> input.copyTo(output) }
                        // fsync makes the written bytes durable before the session is committed.
                        session.fsync(output)
                    }
                    val resultIntent = Intent(action).setPackage(context.packageName)
                    // Using sessionId as the request code keeps each session's PendingIntent
                    // distinct. FLAG_MUTABLE lets the system add the status extras.
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    )
                    // commit returns at once; the outcome comes later through the receiver or the
                    // callback.
                    session.commit(pendingIntent.intentSender)
                }
            } catch (exception: Exception) {
                // If writing or committing throws, the session is abandoned and the error goes
                // through finish, which also unregisters the listeners.
                packageInstaller.abandonSession(sessionId)
                finish(exception)
            }
        }
    }

    private companion object {
        const val ACTION_INSTALL_RESULT = "com.welsavel.ignite.action.SERVICE_INSTALL_RESULT"
        const val SESSION_FILE_NAME = "base.apk"
        /**
         * Used as the default for a missing EXTRA_STATUS, so such a broadcast falls into the
         * NO_STATUS branch.
         */
        const val NO_STATUS = Int.MIN_VALUE
    }
}
