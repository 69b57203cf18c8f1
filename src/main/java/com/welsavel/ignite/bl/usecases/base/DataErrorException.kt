package com.welsavel.ignite.bl.usecases.base

import com.welsavel.ignite.common.base.DataError

/**
 * Thrown by the data layer when it already knows which DataError a failure is.
 */
class DataErrorException(val dataError: DataError) : Exception(dataError.message)
