/*
 * Holds an error callback and passes each forwarded throwable straight to it.
 */
package com.fenmelio.appconsent.core

class NoticeErrorForwarder(private val onError: (Throwable) -> Unit) {
    fun forward(throwable: Throwable) {
        onError(throwable)
    }
}
