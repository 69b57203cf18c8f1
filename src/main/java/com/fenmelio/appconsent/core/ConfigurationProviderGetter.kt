/*
 * Asks CoreInjector for a ConfigurationProvider on every get call, handing it AppConsentCommon's
 * context; no result is kept.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.ConfigurationProvider

private class ConfigurationProviderGetter(
    private val injector: CoreInjector,
    private val common: AppConsentCommon
) {
    fun get(): ConfigurationProvider = injector.provideConfigurationProvider(common.context)
}
