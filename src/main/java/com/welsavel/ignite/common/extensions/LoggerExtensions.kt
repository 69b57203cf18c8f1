/*
 * Logging helpers usable on any non-null receiver, each forwarding to Logger with the message
 * prefixed by a bracketed tag.
 */
package com.welsavel.ignite.common.extensions

import com.welsavel.ignite.logger.Logger

fun <T : Any> T.logTag(): String = this.javaClass.simpleName

/**
 * An explicit tag replaces the receiver's class name, so tag "Net" with "msg" logs "[Net] msg".
 */
fun <T : Any> T.debug(message: String, tag: String? = null) =
    Logger.d("[${tag ?: this.logTag()}] $message")

fun <T : Any> T.info(message: String, tag: String? = null) =
    Logger.i("[${tag ?: this.logTag()}] $message")

fun <T : Any> T.warning(message: String, tag: String? = null) =
    Logger.w("[${tag ?: this.logTag()}] $message")

fun <T : Any> T.logError(message: String?, throwable: Throwable? = null, tag: String? = null) =
    Logger.e("[${tag ?: this.logTag()}] $message", throwable)
