/*
 * Copies a fixture APK into filesDir/apkDownloads, where the verify tool reads it. The test then
 * presses verify three times: with an empty field, with a package name other than the fixture's,
 * and with the fixture's own name. It reads the latest toast after each press, and finally saves
 * the screen as an image through Screens.
 */
package com.welsavel.igniteui.activity

import android.content.ComponentName
import android.widget.Button
import android.widget.EditText
import com.welsavel.igniteui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The APK verification QA tool checks filesDir/apkDownloads/test.apk against the package
 * name the tester types and tells the result in a toast.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VerifyActivityTest {

    @Test
    fun typedPackageNameIsCheckedAgainstTheDownloadedApk() {
        val app = RuntimeEnvironment.getApplication()
        // a tester starts it by intent from the shell (am start -n): the manifest exports it
        assertTrue(app.packageManager.getActivityInfo(ComponentName(app, VerifyActivity::class.java), 0).exported)
        val apkDir = File(app.filesDir, "apkDownloads").apply { mkdirs() }
        // Kotlin's copyTo does not overwrite: it throws if the target file already exists.
        File("stubs/data/apps/weatherly.apk").copyTo(File(apkDir, VerifyActivity.APP_SINGLE_NAME))

        val activity = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        val packageName = activity.findViewById<EditText>(R.id.etPackageName2)
        val verify = activity.findViewById<Button>(R.id.btnVerify2)

        verify.performClick()
        assertEquals("Please enter a package name!", ShadowToast.getTextOfLatestToast())

        packageName.setText("com.example.dailynews")
        verify.performClick()
        // The fixture is weatherly.apk, so any other name, here dailynews, fails.
        assertEquals("Your package DOES NOT VERIFY!", ShadowToast.getTextOfLatestToast())

        packageName.setText("com.example.weatherly")
        verify.performClick()
        assertEquals("Your package is VERIFIED.", ShadowToast.getTextOfLatestToast())

        // Runs pending main-looper work before drawing, so the picture matches the final state; it
        // is written to target/screen-verify.png.
        ShadowLooper.idleMainLooper()
        Screens.shoot(activity, "verify")
    }
}
