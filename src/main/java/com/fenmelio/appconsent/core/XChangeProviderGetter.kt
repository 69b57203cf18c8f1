/*
 * Supplies an XChangeProvider when invoked by asking the injector with the common context; each
 * call repeats that request.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.XChangeProvider

internal class XChangeProviderGetter(
    private val injector: CoreInjector,
    private val common: AppConsentCommon
) : () -> XChangeProvider {
    override fun invoke(): XChangeProvider {
        return injector.provideXChangeProvider(common.context)
    }
}
