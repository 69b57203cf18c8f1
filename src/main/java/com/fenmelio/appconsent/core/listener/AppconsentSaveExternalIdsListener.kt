/*
 * Listener with success and failed hooks, the shape of saveExternalIds' callbacks.
 */
package com.fenmelio.appconsent.core.listener

interface AppconsentSaveExternalIdsListener {
    fun success()
    fun failed(throwable: Throwable)
}
