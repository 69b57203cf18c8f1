package com.fenmelio.appconsent.core

/**
 * File-local default error handler that swallows the throwable.
 */
private val throwableNoOp: (Throwable) -> Unit = { _ -> }
