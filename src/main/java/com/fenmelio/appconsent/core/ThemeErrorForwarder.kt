/*
 * Holds an error callback and hands each forwarded throwable to it unchanged.
 */
package com.fenmelio.appconsent.core

class ThemeErrorForwarder(private val onError: (Throwable) -> Unit) {
    fun forward(throwable: Throwable) {
        onError(throwable)
    }
}
