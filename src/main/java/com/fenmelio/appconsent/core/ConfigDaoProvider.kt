/*
 * Asks CoreInjector for a ConfigurationDao on each get call, passing it the context from
 * AppConsentCommon.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.dao.ConfigurationDao
import com.fenmelio.appconsent.core.di.CoreInjector

private class ConfigDaoProvider(
    private val injector: CoreInjector,
    private val common: AppConsentCommon
) {
    fun get(): ConfigurationDao = injector.provideConfigDao(common.context)
}
