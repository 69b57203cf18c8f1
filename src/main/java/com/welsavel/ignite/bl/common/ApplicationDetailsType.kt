package com.welsavel.ignite.bl.common

import com.welsavel.ignite.cl.aidl.models.Application

sealed class ApplicationDetailsType {
    data class ByApplicationId(val applicationId: Int) : ApplicationDetailsType()

    data class ByPackageName(val packageName: String) : ApplicationDetailsType()

    companion object {
        /**
         * An id wins over a package name; with neither, the empty package name fails validation.
         */
        fun createFrom(application: Application): ApplicationDetailsType =
            application.applicationId?.let { ByApplicationId(it) } ?: ByPackageName(application.packageName.orEmpty())
    }
}
