/*
 * Callable that copies the received Boolean straight into theme.defaultFlag.
 */
package com.fenmelio.appconsentv3.ui

internal class DefaultFlagSetter(private val theme: AppConsentTheme) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        theme.defaultFlag = it
    }
}
