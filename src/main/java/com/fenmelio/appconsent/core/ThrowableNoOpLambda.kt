/*
 * A Throwable callback that ignores the error and does nothing.
 */
package com.fenmelio.appconsent.core

private val throwableNoOp: (Throwable) -> Unit = { _ -> }
