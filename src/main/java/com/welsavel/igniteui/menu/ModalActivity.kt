/*
 * Opens the URL from its intent in a ModalWebFragment that fills the content area, and uses the
 * optional title extra as the window title. A missing or blank URL closes it at once. Back presses
 * go through the web page's history before leaving.
 */
package com.welsavel.igniteui.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.welsavel.igniteui.util.AfterWizardHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * A page of the app's menu (terms, privacy, about) shown modally over the current screen in a
 * ModalWebFragment. While the setup flow hides the system bars, they stay hidden here too.
 */
@AndroidEntryPoint
class ModalActivity : Hilt_ModalActivity() {

    @Inject
    lateinit var afterWizardHelper: AfterWizardHelper

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        @JvmStatic
        fun createIntent(context: Context, url: String, title: String?): Intent =
            Intent(context, ModalActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrBlank()) {
            finish()
            return
        }
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // replacing it would drop its restored page state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ModalWebFragment.newInstance(url))
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the bars only while the setup flow is active or pending and the bars are not
        // already hidden, so each resume avoids repeating the work.
        if (AfterWizardHelper.isAfterWizardActiveOrPending() && !afterWizardHelper.isStatusBarNavBarhidden()) {
            afterWizardHelper.hideSystemUI(this)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? ModalWebFragment
        // A missing fragment and a false result are treated alike: the default back handling runs
        // and closes the activity.
        if (fragment?.goBack() != true) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }
}
