/*
 * Exception whose message defaults to empty; JvmOverloads also gives Java a no-argument
 * constructor.
 */
package com.welsavel.ignite.exception

class FileInfoException @JvmOverloads constructor(message: String = "") : Exception(message)
