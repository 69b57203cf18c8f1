/*
 * Converts stored Application rows into the business-layer ApplicationSummary and
 * ApplicationDetails. It also builds an Application from backend JSON. The summary copies a subset
 * of the row; details adds descriptions, category, developer, version, size and screenshots.
 */
package com.welsavel.ignite.dl.entities

import com.welsavel.ignite.bl.models.application.ApplicationDetails
import com.welsavel.ignite.bl.models.application.ApplicationSummary
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

fun Application.toApplicationSummary(): ApplicationSummary = ApplicationSummary(
    applicationId = applicationId,
    id = id,
    packageName = packageName,
    applicationName = applicationName,
    applicationShortDescription = applicationShortDescription,
    iconUrl = iconUrl,
)

fun Application.toApplicationDetails(): ApplicationDetails = ApplicationDetails(
    applicationId = applicationId,
    id = id,
    packageName = packageName,
    applicationName = applicationName,
    applicationShortDescription = applicationShortDescription,
    applicationLongDescription = applicationLongDescription,
    iconUrl = iconUrl,
    category = category,
    developer = developer,
    versionCode = versionCode,
    apkFileSize = apkFileSize,
    screenshotUrls = screenshotUrls,
)

/**
 * Reads a backend application row. Keys the backend left out of a text column become "", so the
 * row can be stored (those columns are NOT NULL).
 */
fun Gson.toApplication(json: JsonElement): Application {
    // Copied so that filling in defaults leaves the caller's element untouched. A JSON value that
    // is not an object fails this cast with ClassCastException.
    val row = json.deepCopy() as JsonObject
    // Checks only String fields that carry @SerializedName, by their JSON key. Both a missing key
    // and an explicit JSON null get "".
    Application::class.java.declaredFields
        .filter { it.type == String::class.java }
        .mapNotNull { it.getAnnotation(SerializedName::class.java)?.value }
        .filter { !row.has(it) || row.get(it).isJsonNull }
        .forEach { row.addProperty(it, "") }
    // Gson then reads the patched copy into the entity.
    return fromJson(row, Application::class.java)
}
