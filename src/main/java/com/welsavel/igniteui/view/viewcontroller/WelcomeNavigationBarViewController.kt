/*
 * Configures the navigation bar for the welcome screen, with a continue (forward) button, a
 * left-aligned skip button and no back button. Continue and skip clicks report a reporting event
 * and then hand off to the welcome-screen listener. Back leaves the app list unless an
 * activity-level listener handles it. The skipButtonHidden field remembers the last hide request
 * so that updateNavigationBar can apply it again after the base refresh. The init block fixes the
 * skip alignment and enables both visible buttons.
 */
package com.welsavel.igniteui.view.viewcontroller

import android.view.View
import android.widget.LinearLayout
import com.welsavel.ignite.logger.Logger
import com.welsavel.ignite.reporting.ReportingUtils
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.fragment.WelcomeScreenFragment
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.integration.IntegrationController
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.util.AppListHelper

class WelcomeNavigationBarViewController(
    navigationBar: LinearLayout,
    backButtonStringId: Int,
    forwardButtonStringId: Int,
    skipButtonStringId: Int,
    mainActivity: MainActivity?,
    igniteConnector: IgniteConnector?,
    appListHelper: AppListHelper?,
    private val welcomeScreenListener: WelcomeScreenFragment.WelcomeScreenListener
) : NavigationBarViewController(
    navigationBar,
    backButtonStringId,
    forwardButtonStringId,
    skipButtonStringId,
    mainActivity,
    igniteConnector,
    appListHelper
) {

    override fun getForwardButtonLocalization(localeConfigResources: LocaleConfigResources): String {
        return localeConfigResources.resButtonTextWelcomeRight
    }

    override fun getSkipButtonLocalization(localeConfigResources: LocaleConfigResources): String {
        return localeConfigResources.resButtonTextWelcomeLeft
    }

    /**
     * Starts as false, so the skip button is shown until a caller hides it.
     */
    private var skipButtonHidden = false
    override fun hideSkipButton(shouldHide: Boolean) {
        skipButtonHidden = shouldHide
        super.hideSkipButton(shouldHide)
    }

    override fun initButtonListeners() {
        backButtonOnClickListener = View.OnClickListener { onBackButtonClicked() }
        forwardButtonOnClickListener =
            View.OnClickListener {
                // The continue event is reported only while the welcome screen has not been marked
                // as shown; the listener is called either way.
                if (!appListHelper.welcomeScreenShown) {
                    ReportingUtils.getReportingFacade().report(
                        MedusaReportingEvent.WelcomeScreenContinueEvent(
                            appListHelper.createAttributesForReporting(),
                            appListHelper.createMetadataForReporting()
                        ),
                        mainActivity.appListViewModel.source
                    )
                }
                // The argument is ignored by this class's onForwardButtonClicked.
                onForwardButtonClicked(0)
            }
        skipButtonOnClickListener =
            View.OnClickListener {
                ReportingUtils.getReportingFacade().report(
                    MedusaReportingEvent.WelcomeScreenSkippedEvent(
                        appListHelper.createAttributesForReporting(),
                        appListHelper.createMetadataForReporting()
                    ),
                    mainActivity.appListViewModel.source
                )
                onSkipButtonClicked()
            }
    }

    override fun onBackButtonClicked() {
        val backButton = this.backButton
        // A missing back button counts as enabled, so the back action still runs; a disabled
        // button makes the click do nothing.
        if (backButton == null || backButton.isEnabled) {
            val handled = mainActivity.onNavigationButtonListener?.onBackNavButtonClicked()
            // If the activity's listener consumes the back press, the steps for leaving the wizard
            // below are skipped.
            if (handled == true) return
            // Otherwise the connector gets an event code, the integration controller is told that
            // the wizard is being left, and the activity leaves the app list.
            igniteConnector.sendEvent(600101)
            IntegrationController.getInstance(context).onLeavingWizard()
            mainActivity.onLeavingAppList(false)
        }
    }

    override fun onForwardButtonClicked(count: Int) {
        Logger.d("onContinuePressed")
        welcomeScreenListener.onWelcomeContinuePressed()
    }

    override fun onSkipButtonClicked() {
        val skipTextView = this.skipTextView
        // Same rule as back: a missing skip view is treated as enabled.
        if (skipTextView == null || skipTextView.isEnabled) {
            Logger.d("onSkipPressed")
            welcomeScreenListener.onWelcomeSkipPressed()
        }
    }

    override fun processBackButtonVisibility() {
        removeAndDisableBackButton()
    }

    override fun processForwardButtonTalkBackSupport() {}

    override fun setPrimaryAndSecondaryButtons(appsToInstall: Int) {
        // we ignore this one
    }

    override fun shouldSkipButtonBeForwardButton(): Boolean {
        return false
    }

    override fun updateNavigationBar(
        appListOptions: AppListOptions,
        localeConfigResources: LocaleConfigResources
    ) {
        super.updateNavigationBar(appListOptions, localeConfigResources)

        processBackButtonVisibility()

        hideForwardButton(false)
        // Applied again from the stored flag, so a hide requested earlier survives each refresh.
        hideSkipButton(skipButtonHidden)
    }

    init {
        setSkipButtonAlignment("alignLeft")
        enableForwardButton(true)
        enableSkipButton(true)
    }
}
