/*
 * Supplies a UserProvider when invoked, delegating to the injector with the common context on each
 * call.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.UserProvider

internal class UserProviderGetter(
    private val injector: CoreInjector,
    private val common: AppConsentCommon
) : () -> UserProvider {
    override fun invoke(): UserProvider {
        return injector.provideUserProvider(common.context)
    }
}
