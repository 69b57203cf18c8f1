package com.welsavel.ignite.bl.usecases

import androidx.core.content.pm.PackageInfoCompat
import com.welsavel.ignite.bl.agent.ReportAgent
import com.welsavel.ignite.bl.models.uievent.ServiceApiReportEvent
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository
import javax.inject.Inject

/**
 * Sends a service-API event. Install events are completed first with the target package (from
 * the requested application id when the partner gave no package name) and whether that package,
 * and in which version, is installed already.
 */
class SendReportEventUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val reportAgent: ReportAgent,
    private val applicationsRepository: ApplicationsRepository,
) : UseCase<Unit, ServiceApiReportEvent>(errorHandler) {

    override suspend fun run(params: ServiceApiReportEvent) {
        if (params is ServiceApiReportEvent.InstallReportEvent) {
            if (params.targetPackageName.isEmpty()) {
                params.applicationId?.let { applicationsRepository.getPackageName(it) }?.let { params.targetPackageName = it }
            }
            applicationsRepository.getInstalledPackageInfo(params.targetPackageName)?.let {
                params.isTargetPackageNameExisted = true
                params.existedTargetPackageNameVersionCode = PackageInfoCompat.getLongVersionCode(it).toString()
                params.existedTargetPackageNameVersionName = it.versionName
            }
        }
        reportAgent.send(params)
    }
}
