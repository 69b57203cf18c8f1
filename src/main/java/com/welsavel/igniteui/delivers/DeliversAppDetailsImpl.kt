package com.welsavel.igniteui.delivers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.appdetails.logic.AppDetailsInterface
import com.welsavel.igniteui.delivers.model.DeliversDeepLink
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.model.AppProductionExtension

/**
 * The app-details screen of a deep link's offer: installs and opens the app through the engine,
 * and reports what the user did on the screen as delivers events.
 */
class DeliversAppDetailsImpl(
    private val deepLink: DeliversDeepLink?,
    private val deliversHelper: DeliversHelper,
) : AppDetailsInterface {

    /**
     * The offered app is installed already: it is re-attributed when the campaign asks for a
     * reclick, marked for update when the link allows it and the installed one is older, and the
     * screen's handler is told to auto-launch it (message [MSG_AUTO_LAUNCH]).
     */
    fun startAttributionProcessAppAlreadyInstalled(activity: Activity, app: AppProductionExtension, handler: Handler?) {
        val shouldUpdate = java.lang.Boolean.parseBoolean(deepLink?.updateApp) &&
            IgniteConnectorImpl.isInstalledAppOutdated(activity, app.packageName, app.reference?.VersionCode)
        app.setStiAppShouldUpdate(shouldUpdate)
        deliversHelper.reportDeliversEvent(DeliversEventCode.APP_DETAILS_DIALOG_APP_ALREADY_EXISTS, deepLink, app)
        if (app.reclickAttribution && deliversHelper.shouldAttributeApp(activity, app)) {
            deliversHelper.attributeApp(deliversHelper.createAttributionTaskInfo(app), app.reference)
        }
        handler?.sendEmptyMessage(MSG_AUTO_LAUNCH)
    }

    /** Reports that the native app details of the offer were shown. */
    fun onDisplayed(app: AppProductionExtension) {
        deliversHelper.reportDeliversEvent(DeliversEventCode.APP_DETAILS_DIALOG_OPENED, deepLink, app)
    }

    override fun onClosedViaButton(context: Context, ldGuid: String?, app: AppProductionExtension) {
        deliversHelper.reportDeliversEvent(DeliversEventCode.APP_DETAILS_DIALOG_CLOSED, deepLink, app)
    }

    override fun onOtherButtonClicked(context: Context, ldGuid: String?, app: AppProductionExtension, buttonCode: Int) {
        val code = when (buttonCode) {
            AppDetailsInterface.BUTTON_SHOW_MORE -> DeliversEventCode.APP_DETAILS_DIALOG_MORE_DETAILS_VIEWED
            AppDetailsInterface.BUTTON_SCREENSHOT -> DeliversEventCode.APP_DETAILS_DIALOG_SCREENSHOTS_VIEWED
            AppDetailsInterface.BUTTON_POWERED_BY -> DeliversEventCode.APP_DETAILS_DIALOG_POWERED_BY_LINK_CLICKED
            AppDetailsInterface.BUTTON_TERMS_OF_USE -> DeliversEventCode.APP_DETAILS_DIALOG_TERMS_OF_USE_CLICKED
            AppDetailsInterface.BUTTON_DEVELOPER_SITE -> DeliversEventCode.APP_DETAILS_DIALOG_DEVELOPER_SITE_CLICKED
            AppDetailsInterface.BUTTON_PRIVACY_POLICY -> DeliversEventCode.APP_DETAILS_DIALOG_APP_PRIVACY_POLICY_CLICKED
            AppDetailsInterface.BUTTON_PLAY_STORE -> DeliversEventCode.APP_DETAILS_DIALOG_GOOGLE_PLAY_SITE_CLICKED
            AppDetailsInterface.BUTTON_CANCEL -> DeliversEventCode.APP_DETAILS_DIALOG_CANCEL_BUTTON_CLICKED
            // Collapsing the additional information is not reported.
            else -> null
        }
        code?.let { deliversHelper.reportDeliversEvent(it, deepLink, app) }
    }

    /**
     * Starts the download and install of the app through the engine (as a single-tap install when
     * the campaign enables it), unless it is already queued or running. The app gets its row in the
     * engine's app table, as the apps of a GetApps answer have theirs, for the screen's recheck and
     * cancel button.
     */
    override fun onInstallButtonClicked(context: Context, ldGuid: String?, sessionId: String?, app: AppProductionExtension) {
        val connector = IgniteConnector.getInstance(context)
        if (connector.isPackageEnqueuedOrInProgressOrConstrained(app.packageName)) {
            deliversHelper.reportDeliversEvent(DeliversEventCode.APP_DETAILS_DIALOG_APP_IS_ALREADY_BEING_PROCESSED, deepLink, app)
            return
        }
        deliversHelper.reportDeliversEvent(DeliversEventCode.APP_DETAILS_DIALOG_INSTALL_BUTTON_CLICKED, deepLink, app)
        Ignite.getDefaultController().dbHelper.savePreinstallSettings(
            ServerResponse().apply { Applications = arrayOf(app.reference) }, false, app.deviceState, false, null)
        connector.downloadApp(app, true, false, app.isStiEnabled, false)
    }

    override fun onOpenButtonClicked(context: Context, ldGuid: String?, app: AppProductionExtension) {
        deliversHelper.reportDeliversEvent(DeliversEventCode.APP_DETAILS_DIALOG_OPEN_BUTTON_CLICKED, deepLink, app)
        val launchIntent = context.packageManager.getLaunchIntentForPackage(app.packageName)
        if (launchIntent == null) {
            Logger.d("$TAG onOpenButtonClicked: ${app.packageName} has no launcher activity")
            return
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(launchIntent)
    }

    override fun onCheckUncheckButtonClicked(context: Context, ldGuid: String?, sessionId: String?, app: AppProductionExtension) {
        // A deep link offers one app; there is no selection to keep.
        Logger.d("$TAG onCheckUncheckButtonClicked: ${app.packageName} selected ${app.isSelected}")
    }

    override fun onError(context: Context?, ldGuid: String?, app: AppProductionExtension?, exception: Exception?) {
        Logger.e("$TAG app details error", exception)
        deliversHelper.reportDeliversEvent(DeliversEventCode.CLIENT_ERROR, deepLink, app, error = exception?.toString())
    }

    companion object {
        private const val TAG = "[DeliversAppDetailsImpl]"

        /** The deep-link screen's handler message that auto-launches the installed app. */
        const val MSG_AUTO_LAUNCH = 987654
    }
}
