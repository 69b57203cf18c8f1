package com.welsavel.ignite.cl

/**
 * Keys of the metadata Bundle a partner SDK sends with each call, and of the entries the
 * endpoints add to it.
 */
object ServiceMetadataKeys {
    const val TOKEN = "token"
    const val PARTNER_METADATA = "partnerMetadata"
    const val SDK_VERSION_NAME = "sdkVersionName"
    const val FEATURE_VERSION_CODE = "featureVersionCode"
    const val CALLING_PACKAGE_NAME = "callingPackageName"
    const val INITIAL_FILE_URI = "initialFileUri"
    const val PACKAGE_TO_INSTALL = "application_to_install_package_name"
    const val URI_TO_INSTALL = "application_to_install_uri"
    const val RECONNECTION = "reconnection"
}
