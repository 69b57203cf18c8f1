/*
 * Passes a ServerError to callers inside an exception; its message is left null.
 */
package com.welsavel.ignite.exception

import com.welsavel.ignite.bl.models.error.ServerError

class ServiceException(val serverError: ServerError) : Exception()
