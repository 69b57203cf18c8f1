package com.welsavel.ignite.dl.repositories.application

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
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
 * Installs an APK file through a PackageInstaller session and waits for the system's answer.
 * When the system asks the user to confirm, its confirmation screen is started and the wait goes
 * on; any other answer than success is an InstallAppError.
 */
class PackageSessionInstaller(private val context: Context) {

    suspend fun install(apk: File, packageName: String?) {
        val packageInstaller = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        packageName?.let { params.setAppPackageName(it) }
        val sessionId = packageInstaller.createSession(params)
        val action = "$ACTION_INSTALL_RESULT.$sessionId"
        debug("installing $packageName from ${apk.name} in session $sessionId")

        suspendCancellableCoroutine { continuation ->
            val done = AtomicBoolean(false)
            lateinit var receiver: BroadcastReceiver
            fun finish(error: Throwable?) {
                if (!done.compareAndSet(false, true)) return
                context.unregisterReceiver(receiver)
                if (error == null) continuation.resume(Unit) else continuation.resumeWithException(error)
            }
            receiver = object : BroadcastReceiver() {
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                    debug("session $sessionId answered $status ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                    when (status) {
                        PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                            @Suppress("DEPRECATION")
                            intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let {
                                context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                        }
                        PackageInstaller.STATUS_SUCCESS -> finish(null)
                        else -> finish(DataErrorException(DataError.InstallAppError))
                    }
                }
            }
            ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
            continuation.invokeOnCancellation {
                if (done.compareAndSet(false, true)) {
                    context.unregisterReceiver(receiver)
                    packageInstaller.abandonSession(sessionId)
                }
            }
            try {
                packageInstaller.openSession(sessionId).use { session ->
                    session.openWrite(SESSION_FILE_NAME, 0, apk.length()).use { output ->
                        apk.inputStream().use { input -> input.copyTo(output) }
                        session.fsync(output)
                    }
                    val resultIntent = Intent(action).setPackage(context.packageName)
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    )
                    session.commit(pendingIntent.intentSender)
                }
            } catch (exception: Exception) {
                packageInstaller.abandonSession(sessionId)
                finish(exception)
            }
        }
    }

    private companion object {
        const val ACTION_INSTALL_RESULT = "com.welsavel.ignite.action.SERVICE_INSTALL_RESULT"
        const val SESSION_FILE_NAME = "base.apk"
    }
}
