/*
 * Configures the shared navigation bar for the install-progress page so that it shows a single
 * close button. The base controller drives it through the overridden hooks: the localization
 * getters supply button text, initButtonListeners wires the clicks, and updateNavigationBar
 * refreshes visibility. Every button action ends in onForwardButtonClicked. That method reports a
 * close-click event, built from the helper's attributes and the view model's source, and then
 * tells the listener that the page was closed. The init block sets the close button's alignment
 * from a resource flag and enables the button.
 */
package com.welsavel.igniteui.view.viewcontroller

import android.view.View
import android.widget.LinearLayout
import com.welsavel.ignite.Ignite
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.R
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.interfaces.AppListInstallPageListener
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.util.AppListHelper

class InstallingNavigationBarViewController(
    navigationBar: LinearLayout,
    backButtonStringId: Int,
    forwardButtonStringId: Int,
    skipButtonStringId: Int,
    mainActivity: MainActivity?,
    igniteConnector: IgniteConnector?,
    appListHelper: AppListHelper?,
    private val appListInstallPageListener: AppListInstallPageListener,
    private val appCount: Int
) :
    NavigationBarViewController(
        navigationBar,
        backButtonStringId,
        forwardButtonStringId,
        skipButtonStringId,
        mainActivity,
        igniteConnector,
        appListHelper
    ) {

    /**
     * Back and skip get empty labels because this page removes or hides those buttons.
     */
    override fun getBackButtonLocalization(localeConfigResources: LocaleConfigResources): String {
        return ""
    }

    override fun getForwardButtonLocalization(localeConfigResources: LocaleConfigResources): String {
        return localeConfigResources.resInstallPageButtonText
    }

    override fun getSkipButtonLocalization(localeConfigResources: LocaleConfigResources): String {
        return ""
    }

    override fun initButtonListeners() {
        backButtonOnClickListener = View.OnClickListener { onBackButtonClicked() }
        forwardButtonOnClickListener =
            View.OnClickListener { onForwardButtonClicked(appCount) }
        skipButtonOnClickListener = View.OnClickListener { onSkipButtonClicked() }
    }

    /**
     * A back action counts as closing the page, so it runs the same report-and-close path as the
     * close button.
     */
    override fun onBackButtonClicked() {
        onForwardButtonClicked(appCount)
    }

    /**
     * The count argument is ignored here, and the reported data comes only from the helper and the
     * view model.
     */
    override fun onForwardButtonClicked(count: Int) {
        Ignite.getDefaultController().reportingFacade.report(
            MedusaReportingEvent.AppListInstallPageCloseClickedEvent(
                appListHelper.createAttributesForReporting(),
                appListHelper.createMetadataForReporting()
            ),
            mainActivity.appListViewModel.source
        )
        appListInstallPageListener.onCloseClicked()
    }

    override fun onSkipButtonClicked() {
        onForwardButtonClicked(appCount)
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

        // These calls run after the base update, so they take effect last and override whatever
        // visibility the base update set.
        processBackButtonVisibility()

        hideSkipButton(true)

        hideForwardButton(false)
    }

    init {
        // The close button is centered only when the resource flag is true; a null activity or a
        // false flag keeps it right-aligned.
        setForwardButtonAlignment(
            if (mainActivity?.resources?.getBoolean(R.bool.INSTALL_SCREEN_CLOSE_BUTTON_IN_CENTER) == true) "alignCenter" else "alignRight"
        )
        enableForwardButton(true)
    }
}
