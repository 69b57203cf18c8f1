/*
 * Models an app's wizard download and install progress as a sealed hierarchy, with each state
 * tagged by one of the companion's string constants. Installed and both failures are singletons,
 * while Downloading and Installing are new instances that carry an optional percentage.
 */
package com.welsavel.igniteui.web.wizardv3.model

sealed class WizardAppState(val value: String) {
    companion object {
        const val APP_STATE_DOWNLOADING = "PROGRESS_DOWNLOADING"
        const val APP_STATE_DOWNLOAD_FAILED = "PROGRESS_ERROR_DOWNLOADING"
        const val APP_STATE_INSTALLING = "PROGRESS_INSTALLING"
        const val APP_STATE_INSTALL_FAILED = "PROGRESS_ERROR_INSTALLING"
        const val APP_STATE_INSTALLED = "PROGRESS_DONE_INSTALLING"
    }

    /**
     * These open bases let callers match any progress or failure state with one is check;
     * progressPercentage may be null.
     */
    open class ProgressWizardAppState(value: String, val progressPercentage: Int?) : WizardAppState(value)
    open class FailedWizardAppState(value: String) : WizardAppState(value)

    object InstallFailed : FailedWizardAppState(APP_STATE_INSTALL_FAILED)
    object DownloadFailed : FailedWizardAppState(APP_STATE_DOWNLOAD_FAILED)
    object Installed : WizardAppState(APP_STATE_INSTALLED)
    class Installing(progressPercentage: Int? = null) : ProgressWizardAppState(APP_STATE_INSTALLING, progressPercentage)
    class Downloading(progressPercentage: Int? = null) : ProgressWizardAppState(APP_STATE_DOWNLOADING, progressPercentage)
}
