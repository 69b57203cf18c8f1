/*
 * Checks that InstallerContentHelper.installPackage opens a PackageInstaller session for the given
 * package and returns its id. It also checks that the result callback fires exactly once, with the
 * package name and a true flag, once the main looper has run its queued work.
 */
package com.welsavel.ignite.installer

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InstallerContentHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun apkIsInstalledThroughAPackageInstallerSessionAndTheResultReportedOnce() {
        // The file is filled with 2048 bytes counting up and wrapping every 256 values, which
        // gives the session non-empty content to copy.
        val apk = File(context.cacheDir, "game.apk").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val results = mutableListOf<String>()

        val session = InstallerContentHelper.getInstance()
            .installPackage(context, apk, "com.example.game") { pkg, ok, _, _ -> results.add("$pkg:$ok") }
        val installer = context.packageManager.packageInstaller
        // The returned value must match a session the test's own installer lists for the same
        // package name.
        assertTrue(installer.mySessions.any { it.sessionId == session && it.appPackageName == "com.example.game" })
        // The results list is read only after the main looper has been drained; a single entry
        // shows that the result was reported once.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("com.example.game:true"), results)
    }
}
