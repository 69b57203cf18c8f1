/*
 * Supplies an XchangeRepository when invoked by asking the injector with the common context,
 * repeating that request on every call.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.repository.XchangeRepository

internal class XchangeRepositoryGetter(
    private val injector: CoreInjector,
    private val common: AppConsentCommon
) : () -> XchangeRepository {
    override fun invoke(): XchangeRepository {
        return injector.provideXchangeRepository(common.context)
    }
}
