package com.welsavel.ignite.cl.versionnegotiations

import com.welsavel.ignite.cl.aidl.models.Feature

/**
 * The features of the service API and the version of each this engine serves. A client SDK reads
 * them from version() and sends the version it uses as "featureVersionCode" in metadata; for
 * INSTALLATION, version 2 adds batch installs (a JSON array of applications).
 */
enum class SdkFeature(val featureName: String, val versionCode: Int) {
    AUTHENTICATION("authentication", 1),
    INSTALLATION("installation", 2),
    INSTALLATION_BY_URI("installation_by_uri", 1),
    INSTALLATION_BROADCAST("installation_broadcast", 1),
    APPLICATIONS("applications", 1),
    APPLICATION_DETAILS("application_details", 1),
    INVENTORY("inventory", 1),
    TASK_INFO("task_info", 1),
    CANCEL("cancel", 1),
    PROPERTIES("properties", 1),
    LAUNCH("launch", 1);

    fun toAIDLModel(): Feature = Feature(featureName, versionCode)
}
