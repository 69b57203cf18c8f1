/*
 * A shared no-op callback for places that need a () -> Unit but have nothing to run.
 */
package com.fenmelio.appconsent.core

object EmptyAction : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
