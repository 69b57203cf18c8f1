package com.welsavel.ignite.bl.models.application

/**
 * An application of the catalog with what is needed to show and fetch it.
 */
data class ApplicationDetails(
    val applicationId: Int,
    val id: Int,
    val packageName: String,
    val applicationName: String,
    val applicationShortDescription: String?,
    val applicationLongDescription: String?,
    val iconUrl: String?,
    val category: String?,
    val developer: String?,
    val versionCode: String?,
    val apkFileSize: Double,
    val screenshotUrls: List<String>?,
)
