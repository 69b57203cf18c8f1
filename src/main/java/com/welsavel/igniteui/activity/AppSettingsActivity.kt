/*
 * Shows a settings screen with two swipeable pages, each a WebViewFragment loading a URL from
 * AppSettingsViewModel, plus a button that opens consent settings. The view model supplies both
 * the page URLs and the tab titles, and TabLayoutMediator links the tabs to the ViewPager2 pages.
 * The view model listens for network changes only between onStart and onStop.
 */
package com.welsavel.igniteui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.welsavel.igniteui.R
import com.welsavel.igniteui.fragment.WebViewFragment
import com.welsavel.igniteui.view.adapter.SettingsPagerAdapter
import com.welsavel.igniteui.viewmodel.AppSettingsViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint

/**
 * AppSettings screen with Terms & Conditions and Privacy Policy WebViews.
 */
@AndroidEntryPoint
class AppSettingsActivity : Hilt_AppSettingsActivity() {

    /**
     * The viewModels delegate scopes this view model to the activity, so it survives configuration
     * changes.
     */
    private val viewModel: AppSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_settings)
        prepareView()
    }

    /**
     * Prepare views
     */
    private fun prepareView() {
        val tabLayout = findViewById<TabLayout>(R.id.tl_tabs)
        val viewPager = findViewById<ViewPager2>(R.id.vp_page_content)
        val consentSettingsButton = findViewById<TextView>(R.id.tv_app_consent_button)

        val settingsPagerAdapter =
            SettingsPagerAdapter(
                supportFragmentManager,
                lifecycle,
                SETTINGS_TABS_SIZE
            ) { position ->
                val termsAndConditionsOrPrivacyPolicyUrl = when (position == 0) {
                    true -> viewModel.getTermsAndConditionsUrl()
                    else -> viewModel.getPrivacyPolicyUrl()
                }
                // orEmpty turns a null URL into an empty string, so newInstance always gets a
                // non-null value.
                WebViewFragment.newInstance(termsAndConditionsOrPrivacyPolicyUrl.orEmpty())
            }
        viewPager.adapter = settingsPagerAdapter
        val tabLayoutMediator = TabLayoutMediator(
            tabLayout,
            viewPager
        ) { tab, position ->
            tab.text = when (position == 0) {
                true -> viewModel.getTermsAndConditionsName()
                else -> viewModel.getPrivacyPolicyName()
            }
        }
        // attach() needs the ViewPager2 adapter to be set already, so it must run after the
        // assignment above.
        tabLayoutMediator.attach()
        consentSettingsButton.text = viewModel.getConsentSettingsName()
        consentSettingsButton.setOnClickListener {
            viewModel.showConsentSettings()
        }
    }

    override fun onStart() {
        super.onStart()
        // Listening starts here and stops in onStop, so it only runs while the screen is visible.
        viewModel.enableListeningToNetworkChanges()
    }

    override fun onStop() {
        super.onStop()
        viewModel.disableListeningToNetworkChanges()
    }

    companion object {
        /**
         * This is the page count. Both lambdas send every position other than 0 to the privacy
         * policy, so a larger value would add repeated privacy pages.
         */
        private const val SETTINGS_TABS_SIZE = 2
    }
}
