/*
 * Supplies a ConsentProvider on demand by asking the injector with the shared common context; each
 * call repeats that request, and this class keeps no result.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.ConsentProvider

internal class ConsentProviderGetter(
    private val injector: CoreInjector,
    private val common: AppConsentCommon
) : () -> ConsentProvider {
    override fun invoke(): ConsentProvider {
        return injector.provideConsentProvider(common.context)
    }
}
