/*
 * Turns installation outcomes into the status codes broadcast to partners. Errors go through the
 * first function and live statuses through the second. Between them they map every error and every
 * status.
 */
package com.welsavel.ignite.bl.common.helper

import com.welsavel.ignite.bl.models.application.ApplicationInstallationStatus
import com.welsavel.ignite.common.V2Enums
import com.welsavel.ignite.common.base.DataError

/**
 * A cancelled download is broadcast as CANCELLED; every other error as FAILED.
 */
fun buildBroadcastStatusCodeFromException(error: DataError): V2Enums.Broadcast.Status = when (error) {
    is DataError.DownloadCancelledError -> V2Enums.Broadcast.Status.CANCELLED
    else -> V2Enums.Broadcast.Status.FAILED
}

/**
 * The when has no else, so adding an ApplicationInstallationStatus subclass fails to compile until
 * it is mapped here. InstallationFailure shares FAILED with errors, so a receiver cannot tell the
 * two apart.
 */
fun buildBroadcastStatusCodeFromInstallationStatus(status: ApplicationInstallationStatus): V2Enums.Broadcast.Status =
    when (status) {
        is ApplicationInstallationStatus.Scheduled -> V2Enums.Broadcast.Status.SCHEDULED
        is ApplicationInstallationStatus.DownloadStarted -> V2Enums.Broadcast.Status.DOWNLOAD_STARTED
        is ApplicationInstallationStatus.DownloadInProgress -> V2Enums.Broadcast.Status.DOWNLOAD_IN_PROGRESS
        is ApplicationInstallationStatus.DownloadEnded -> V2Enums.Broadcast.Status.DOWNLOAD_ENDED
        is ApplicationInstallationStatus.InstallationStarted -> V2Enums.Broadcast.Status.INSTALLATION_STARTED
        is ApplicationInstallationStatus.InstallationFinished -> V2Enums.Broadcast.Status.INSTALLATION_FINISHED
        is ApplicationInstallationStatus.InstallationFailure -> V2Enums.Broadcast.Status.FAILED
    }
