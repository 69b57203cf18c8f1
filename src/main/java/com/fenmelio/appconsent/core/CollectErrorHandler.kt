/*
 * Passes a collection failure's cause unchanged to the supplied handler callback.
 */
package com.fenmelio.appconsent.core

internal fun CollectErrorHandler(cause: Throwable, handler: (Throwable) -> Unit) {
    handler(cause)
}
