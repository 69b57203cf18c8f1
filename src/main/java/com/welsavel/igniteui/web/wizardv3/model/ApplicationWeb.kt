/*
 * Carries one app's details as read by Gson from the JSON keys named in @SerializedName, and
 * converts them into the ServerResponse.AppData and AppProductionExtension models.
 * mapToAppProductionExtension first calls mapToAppData and passes that result to the extension's
 * constructor, then copies some fields onto the extension directly. Nullable inputs get their
 * fallbacks during conversion, not at parse time.
 */
package com.welsavel.igniteui.web.wizardv3.model

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse
import com.welsavel.igniteui.model.AppProductionExtension
import com.google.gson.annotations.SerializedName

/**
 * ServerResponse.AppData
 */
data class ApplicationWeb(
    @SerializedName("APKPackageName")
    val packageName: String, // Apk Package name
    @SerializedName("Name")
    val name: String, // Application Name
    @SerializedName("VersionName")
    val versionName: String?, // Version Name
    @SerializedName("VersionCode")
    val versionCode: Int, // Application VersionCode
    @SerializedName("appId")
    val appId: Int = -1, // APP_ID, if not available set it to -1
    @SerializedName("Hash")
    val hash: String, // Hash of the APK File
    @SerializedName("DownloadUrl")
    val downloadUrl: String, // Url to download apk
    @SerializedName("TrackingUrl")
    val trackingUrl: String?,
    @SerializedName("ImpressionTrackingURL")
    val impressionTrackingUrl: String,
    @SerializedName("IconUrl")
    val iconUrl: String?,
    @SerializedName("APKFileChecksum")
    val apkFileChecksum: String,
    @SerializedName("TargetApks")
    val targetApks: List<String>?,
    @SerializedName("CreateShortcut")
    val createShortcut: Boolean?,
    @SerializedName("TransactionId")
    val transactionId: Int?,
    @SerializedName("Developer")
    val developer: String?
) {
    /**
     * Fills a new AppData field by field. appId goes into both ID and ApplicationId, and
     * versionCode becomes its decimal string, so 57 turns into "57".
     */
    fun mapToAppData(): ServerResponse.AppData {
        return ServerResponse.AppData().apply {
            this.APKPackageName = this@ApplicationWeb.packageName
            this.ApplicationName = this@ApplicationWeb.name
            this.Version = this@ApplicationWeb.versionName
            this.VersionCode = this@ApplicationWeb.versionCode.toString()
            this.ID = this@ApplicationWeb.appId
            this.ApplicationId = this@ApplicationWeb.appId
            this.Hash = this@ApplicationWeb.hash
            this.DownloadUrl = this@ApplicationWeb.downloadUrl
            this.TrackingUrl = this@ApplicationWeb.trackingUrl
            this.ImpressionTrackingURL = this@ApplicationWeb.impressionTrackingUrl
            this.IconUrl = this@ApplicationWeb.iconUrl
            // Copies into a new ArrayList so AppData does not share the parsed list; null stays
            // null.
            this.TargetApks = this@ApplicationWeb.targetApks?.let { ArrayList(it) }
            this.CreateShortcut = this@ApplicationWeb.createShortcut ?: false
            // Widens to Long, with -1 when absent, so 12 becomes 12L and null becomes -1L.
            this.TransactionId = this@ApplicationWeb.transactionId?.toLong() ?: -1L
            // Set to the same constant for every app, not read from the JSON.
            this.InstallAction = 37
            this.Developer = this@ApplicationWeb.developer ?: ""
        }
    }

    /**
     * deviceState is passed through unchanged and is null by default; impressionTrackingUrl is
     * stored as impressionUrl.
     */
    fun mapToAppProductionExtension(deviceState: String? = null): AppProductionExtension {
        return AppProductionExtension(deviceState, mapToAppData()).apply {
            this.packageName = this@ApplicationWeb.packageName
            this.name = this@ApplicationWeb.name
            this.versionName = this@ApplicationWeb.versionName
            this.impressionUrl = this@ApplicationWeb.impressionTrackingUrl
            this.iconUrl = this@ApplicationWeb.iconUrl
        }
    }
}
