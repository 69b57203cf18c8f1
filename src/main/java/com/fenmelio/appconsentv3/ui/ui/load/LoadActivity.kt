package com.fenmelio.appconsentv3.ui.ui.load

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import com.fenmelio.appconsentv3.ui.AppConsentActivity
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.util.view
import com.fenmelio.appconsentv3.ui.RemoteThemeApplier
import com.fenmelio.appconsentv3.ui.model.Response
import com.fenmelio.appconsentv3.ui.ui.geolocation.GeolocationActivity
import com.fenmelio.appconsentv3.ui.ui.notice.NoticeActivity
import com.fenmelio.appconsentv3.ui.ui.notice.NoticeViewModel
import java.util.Locale

/**
 * Load screen: fetches the notice (from the server when forced, else from the cache when there is
 * one), puts the texts and colours of its configuration into the theme, then opens the consent
 * notice, or the geolocation notice, in its place. When the notice
 * cannot be had it says so and closes; the core tells the listeners of the error.
 */
class LoadActivity : AppConsentActivity() {

    companion object {
        private const val EXTRA_FORCE = "extra_force"
        private const val EXTRA_GEOLOCATION = "extra_geolocation"

        /** Started from the application context, hence in a new task. */
        fun getStartIntent(context: Context, force: Boolean, geolocation: Boolean = false): Intent =
            Intent(context, LoadActivity::class.java)
                .putExtra(EXTRA_FORCE, force)
                .putExtra(EXTRA_GEOLOCATION, geolocation)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private val viewModel: NoticeViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appconsent_v3_activity_load)
        supportActionBar?.hide()
        val force = intent.getBooleanExtra(EXTRA_FORCE, false)
        val geolocation = intent.getBooleanExtra(EXTRA_GEOLOCATION, false)

        viewModel.getNotice(force).observe(this) { response ->
            when (response) {
                is Response.Success -> {
                    if (isFinishing) return@observe
                    RemoteThemeApplier(appConsentTheme, this, Locale.getDefault()).apply(response.value.theme)
                    startActivity(
                        if (geolocation) GeolocationActivity.getStartIntent(this)
                        else NoticeActivity.getStartIntent(this)
                    )
                    finish()
                }
                is Response.Error -> {
                    view<TextView>(R.id.text_load).setText(R.string.appconsent_load_error)
                    Toast.makeText(applicationContext, R.string.appconsent_load_error, Toast.LENGTH_LONG).show()
                    finish()
                }
                is Response.Loading -> Unit
            }
        }
    }
}
