/*
 * Supplies a ConsentRepository when invoked, delegating to the injector with the common context at
 * call time, so nothing is stored between calls here.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.repository.ConsentRepository

internal class ConsentRepositoryGetter(
    private val injector: CoreInjector,
    private val common: AppConsentCommon
) : () -> ConsentRepository {
    override fun invoke(): ConsentRepository {
        return injector.provideConsentRepository(common.context)
    }
}
