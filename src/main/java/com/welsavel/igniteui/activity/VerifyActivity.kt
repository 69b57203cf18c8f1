/*
 * Lets the user type a package name and checks it against an APK file stored in the app's private
 * apkDownloads folder, reporting the result in a long toast. The button's click reads the text
 * field and passes the text to verifyPackage, which does the checking through TrebuchetUtil.
 */
package com.welsavel.igniteui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.welsavel.ignite.installer.TrebuchetUtil
import com.welsavel.igniteui.R
import java.io.File

class VerifyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        val etPackageName = findViewById<EditText>(R.id.etPackageName2)!!
        val btnVerify = findViewById<Button>(R.id.btnVerify2)!!
        btnVerify.setOnClickListener { view ->
            handleVerifyClick(etPackageName, view)
        }
    }

    private fun handleVerifyClick(etPackageName: EditText, view: View) {
        verifyPackage(etPackageName.text.toString())
    }

    /**
     * The file is picked before the input is checked. It uses test.apk when that file exists, and
     * test.apks otherwise, even if test.apks is missing too. An empty name shows a toast and
     * returns without calling TrebuchetUtil.
     */
    fun verifyPackage(packageName: String) {
        // Determine the APK file to verify: test.apk if it exists, otherwise test.apks.
        val apkDir = File(applicationContext.filesDir, "apkDownloads")
        var apkFile = File(apkDir, APP_SINGLE_NAME)
        val apksFile = File(apkDir, APP_MULTIPLE_NAME)
        if (!apkFile.exists()) {
            apkFile = apksFile
        }

        // check if edit text is not empty
        if (TextUtils.isEmpty(packageName)) {
            Toast.makeText(
                this@VerifyActivity,
                "Please enter a package name!",
                Toast.LENGTH_LONG
            ).show()
            return  // Nothing else to do!
        }

        // check and see if the package name matches
        if (TrebuchetUtil.verifyPackageNameMatches(
                this@VerifyActivity,
                packageName,
                apkFile
            )
        ) {
            Toast.makeText(
                this@VerifyActivity,
                "Your package is VERIFIED.",
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(
                this@VerifyActivity,
                "Your package DOES NOT VERIFY!",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    companion object {
        /**
         * These names are resolved inside filesDir/apkDownloads; the single APK takes priority
         * over the .apks file.
         */
        const val APP_SINGLE_NAME = "test.apk"
        const val APP_MULTIPLE_NAME = "test.apks"
    }
}
