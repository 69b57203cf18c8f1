/*
 * Models the stages an application goes through while it is downloaded and installed, as a closed
 * set of subclasses. Every stage carries the application id and an optional package name, so a
 * `when` over these types can be exhaustive. Some stages add an app name or stage-specific
 * details.
 */
package com.welsavel.ignite.bl.models.application

import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl

sealed class ApplicationInstallationStatus(
    open val applicationId: Int,
    open val appPackageName: String?
) {
    /**
     * As the only data class here, two DownloadStarted values with equal fields compare equal; the
     * other stages compare by identity.
     */
    data class DownloadStarted(
        override val applicationId: Int,
        override val appPackageName: String?,
        val appName: String?
    ) : ApplicationInstallationStatus(applicationId, appPackageName)

    class DownloadEnded(
        applicationId: Int,
        appPackageName: String?,
        val appName: String?
    ) : ApplicationInstallationStatus(applicationId, appPackageName)

    /**
     * Nothing here checks the range of percentage; status and message default to 0 and null when a
     * caller leaves them out.
     */
    class DownloadInProgress(
        applicationId: Int,
        appPackageName: String?,
        val appName: String?,
        val percentage: Int,
        val status: Int = 0,
        val message: String? = null
    ) : ApplicationInstallationStatus(applicationId, appPackageName)

    class InstallationStarted(
        applicationId: Int,
        appPackageName: String?,
        val appName: String?,
        val installOperation: ApplicationManagerImpl.InstallOperation
    ) : ApplicationInstallationStatus(applicationId, appPackageName)

    class InstallationFinished(
        applicationId: Int,
        appPackageName: String?,
        val appName: String?
    ) : ApplicationInstallationStatus(applicationId, appPackageName)

    /**
     * Unlike the other stages, it has no app name, only the exception describing the failure.
     */
    class InstallationFailure(
        applicationId: Int,
        appPackageName: String?,
        val exception: Exception
    ) : ApplicationInstallationStatus(applicationId, appPackageName)

    class Scheduled(
        applicationId: Int,
        appPackageName: String?,
        val appName: String?
    ) : ApplicationInstallationStatus(applicationId, appPackageName)
}
