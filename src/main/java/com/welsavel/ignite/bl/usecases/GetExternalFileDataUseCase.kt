package com.welsavel.ignite.bl.usecases

import androidx.core.content.pm.PackageInfoCompat
import com.welsavel.ignite.bl.common.helper.FileHelper
import com.welsavel.ignite.bl.models.common.FileData
import com.welsavel.ignite.bl.usecases.base.ErrorHandler
import com.welsavel.ignite.bl.usecases.base.UseCase
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider
import com.welsavel.ignite.exception.ApksInfoException
import com.welsavel.ignite.exception.FileInfoException
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Copies an APK (or .apks) file a partner shares through a content URI into the engine's download
 * folder and reads the package inside. A copy that is not a readable package is deleted.
 */
class GetExternalFileDataUseCase @Inject constructor(
    errorHandler: ErrorHandler,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
    private val fileHelper: FileHelper,
) : UseCase<FileData, GetExternalFileDataUseCase.Params>(errorHandler) {

    override suspend fun run(params: Params): FileData = withContext(dispatcherProvider.io) {
        val file = fileHelper.copy(params.uriString) ?: throw FileInfoException("Cannot copy ${params.uriString}")
        val packageInfo = fileHelper.getPackageInfoFor(file)
        if (packageInfo == null) {
            file.delete()
            throw ApksInfoException("No package in ${file.name}")
        }
        FileData(
            localPath = file.absolutePath,
            size = file.length(),
            packageName = packageInfo.packageName,
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        )
    }

    data class Params(val uriString: String)
}
