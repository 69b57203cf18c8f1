package com.welsavel.ignite.bl.managers

import com.welsavel.ignite.bl.models.common.FileData
import com.welsavel.ignite.bl.usecases.GetExternalFileDataUseCase
import com.welsavel.ignite.common.base.DataResult
import javax.inject.Inject

/**
 * Passes the URI string unchanged to GetExternalFileDataUseCase and answers its result.
 */
class FileManager @Inject constructor(
    private val getExternalFileDataUseCase: GetExternalFileDataUseCase,
) {
    suspend fun getExternalFileData(uriString: String): DataResult<FileData> =
        getExternalFileDataUseCase(GetExternalFileDataUseCase.Params(uriString))
}
