package com.welsavel.ignite.cl.aidl.models.error

import com.welsavel.ignite.cl.aidl.models.Application

/**
 * An error of an install request, naming the application it is about and, for a batch, every
 * application of the batch.
 */
class InstallationError(
    code: Int,
    message: String,
    val application: Application,
    val applicationsList: List<Application>? = null,
) : Error(code, message)

fun Error.toInstallationError(application: Application, applicationsList: List<Application>?): InstallationError =
    InstallationError(code, message, application, applicationsList)
