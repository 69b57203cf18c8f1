/*
 * A shared no-op error callback that drops any throwable passed to it.
 */
package com.fenmelio.appconsent.core

object EmptyErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Do nothing
    }
}
