package com.welsavel.ignite.bl.common

import com.welsavel.ignite.bl.models.common.FileData
import com.welsavel.ignite.cl.aidl.models.Application

/**
 * How a partner names what to install: one application (by id, by package name, or by the URI of
 * an APK file it shares) or a batch of them.
 */
sealed class ApplicationInstallationType {

    sealed class Single : ApplicationInstallationType()

    data class ByApplicationId(val applicationId: Int?) : Single()

    data class ByPackageName(val packageName: String?) : Single()

    /**
     * The file data (the local copy of the shared APK) is attached once the file has been copied.
     */
    data class ByUri(val uri: String) : Single() {
        private var _fileData: FileData? = null

        val fileData: FileData?
            get() = _fileData

        fun setFileData(fileData: FileData) {
            _fileData = fileData
        }
    }

    object Multiple : ApplicationInstallationType()

    companion object {
        /**
         * A URI wins over an id, and an id over a package name.
         */
        fun createFrom(application: Application): ApplicationInstallationType = when {
            application.uri != null -> ByUri(application.uri)
            application.applicationId != null -> ByApplicationId(application.applicationId)
            else -> ByPackageName(application.packageName)
        }
    }
}
