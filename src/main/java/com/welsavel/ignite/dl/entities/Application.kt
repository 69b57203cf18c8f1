/*
 * Describes one app offered for install, as a single object that Gson fills from JSON and Room
 * stores as one table row. Each property carries the same key in @ColumnInfo and @SerializedName,
 * so a JSON field, its Kotlin property and its database column share one name, and a parsed object
 * can be saved without any mapping step. Most properties are var, so callers can change values
 * such as packageName or priority after parsing. The generated copy, equals and hashCode cover
 * every constructor property, not just the key.
 */
package com.welsavel.ignite.dl.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * With no tableName given, Room names the table Application. The primary key is applicationId, not
 * id, so two rows with the same applicationId collide on insert even when their id values differ.
 * The property hideSyntheticAction is stored and read under the key HideSyntheticIcon. Room has no
 * built-in mapping for the List<String> columns targetApks and screenshotUrls, so the database
 * must register a type converter for them. Gson sets fields by reflection, so a key missing from
 * the JSON leaves a non-nullable String such as downloadUrl holding null at runtime.
 */
@Entity
data class Application(
    @PrimaryKey
    @ColumnInfo(name = "ApplicationId")
    @SerializedName("ApplicationId")
    val applicationId: Int,

    @ColumnInfo(name = "ID")
    @SerializedName("ID")
    val id: Int,

    @ColumnInfo(name = "CarrierAppId")
    @SerializedName("CarrierAppId")
    var carrierAppId: Int,

    @ColumnInfo(name = "ApplicationName")
    @SerializedName("ApplicationName")
    val applicationName: String,

    @ColumnInfo(name = "Rating")
    @SerializedName("Rating")
    val rating: String?,

    @ColumnInfo(name = "APKFileName")
    @SerializedName("APKFileName")
    val apkFileName: String,

    @ColumnInfo(name = "APKPackageName")
    @SerializedName("APKPackageName")
    var packageName: String,

    @ColumnInfo(name = "HeaderKey")
    @SerializedName("HeaderKey")
    var headerKey: String,

    @ColumnInfo(name = "NetworkType")
    @SerializedName("NetworkType")
    var networkType: String,

    @ColumnInfo(name = "VersionCode")
    @SerializedName("VersionCode")
    var versionCode: String,

    @ColumnInfo(name = "ApplicationShortDescription")
    @SerializedName("ApplicationShortDescription")
    var applicationShortDescription: String,

    @ColumnInfo(name = "ApplicationLongDescription")
    @SerializedName("ApplicationLongDescription")
    var applicationLongDescription: String,

    @ColumnInfo(name = "IconStream")
    @SerializedName("IconStream")
    var iconStream: String?,

    @ColumnInfo(name = "IconUrl")
    @SerializedName("IconUrl")
    var iconUrl: String,

    @ColumnInfo(name = "DownloadUrl")
    @SerializedName("DownloadUrl")
    var downloadUrl: String,

    @ColumnInfo(name = "TrackingUrl")
    @SerializedName("TrackingUrl")
    var trackingUrl: String,

    @ColumnInfo(name = "Hash")
    @SerializedName("Hash")
    var hash: String,

    @ColumnInfo(name = "Category")
    @SerializedName("Category")
    var category: String,

    @ColumnInfo(name = "Variant")
    @SerializedName("Variant")
    var variant: String,

    @ColumnInfo(name = "Developer")
    @SerializedName("Developer")
    var developer: String,

    @ColumnInfo(name = "HasIap")
    @SerializedName("HasIap")
    var hasIap: Boolean,

    @ColumnInfo(name = "ImpressionTrackingURL")
    @SerializedName("ImpressionTrackingURL")
    var impressionTrackingURL: String,

    @ColumnInfo(name = "IsUseInstallerBroadcast")
    @SerializedName("IsUseInstallerBroadcast")
    var useInstallerBroadcast: Boolean,

    @ColumnInfo(name = "Priority")
    @SerializedName("Priority")
    var priority: Int,

    @ColumnInfo(name = "TransactionId")
    @SerializedName("TransactionId")
    var transactionId: Long,

    @ColumnInfo(name = "InstallAction")
    @SerializedName("InstallAction")
    var installAction: Int,

    @ColumnInfo(name = "APKFileSize")
    @SerializedName("APKFileSize")
    var apkFileSize: Double,

    @ColumnInfo(name = "CreateShortcut")
    @SerializedName("CreateShortcut")
    var createShortcut: Boolean,

    @ColumnInfo(name = "HasReminder")
    @SerializedName("HasReminder")
    var hasReminder: Boolean,

    @ColumnInfo(name = "UseMmpAttributionProcess")
    @SerializedName("UseMmpAttributionProcess")
    var useMmpAttributionProcess: Boolean,

    @ColumnInfo(name = "DeviceState")
    @SerializedName("DeviceState")
    var deviceState: String?,

    @ColumnInfo(name = "HideSyntheticIcon")
    @SerializedName("HideSyntheticIcon")
    var hideSyntheticAction: Boolean,

    @ColumnInfo(name = "ProcessId")
    @SerializedName("ProcessId")
    var processId: String,

    @ColumnInfo(name = "SiteId")
    @SerializedName("SiteId")
    var siteId: String?,

    @ColumnInfo(name = "CampaignId")
    @SerializedName("CampaignId")
    var campaignId: String?,

    @ColumnInfo(name = "MaxRetries")
    @SerializedName("MaxRetries")
    var maxRetries: Int,

    @ColumnInfo(name = "DeadlineSeconds")
    @SerializedName("DeadlineSeconds")
    var deadlineSeconds: Int,

    @ColumnInfo(name = "RepeatIntervalType")
    @SerializedName("RepeatIntervalType")
    var repeatIntervalType: String?,

    @ColumnInfo(name = "RepeatIntervalSeconds")
    @SerializedName("RepeatIntervalSeconds")
    var repeatIntervalSeconds: Int,

    @ColumnInfo(name = "SessionId")
    @SerializedName("SessionId")
    var sessionId: String?,

    @ColumnInfo(name = "Section")
    @SerializedName("Section")
    var section: String?,

    @ColumnInfo(name = "SectionId")
    @SerializedName("SectionId")
    var sectionId: String?,

    @ColumnInfo(name = "SectionType")
    @SerializedName("SectionType")
    var sectionType: Int,

    @ColumnInfo(name = "TargetApks")
    @SerializedName("TargetApks")
    var targetApks: List<String>?,

    @ColumnInfo(name = "ScreenshotUrls")
    @SerializedName("ScreenshotUrls")
    var screenshotUrls: List<String>?
) {
    // Replaces the generated data class text, which would print every constructor property, with
    // just id and packageName; applicationId, the primary key, is left out. For example, id 7 and
    // packageName a.b give "Application: [id: 7, packageName: a.b]".
    override fun toString(): String {
        return "Application: [id: $id, packageName: $packageName]"
    }
}
