package com.fenmelio.appconsent.core.di

import android.content.Context
import android.content.pm.PackageManager
import com.fenmelio.appconsent.core.dao.ConfigurationDao
import com.fenmelio.appconsent.core.dao.FileConfigurationDao
import com.fenmelio.appconsent.core.dao.FileStateDao
import com.fenmelio.appconsent.core.dao.StateDao
import com.fenmelio.appconsent.core.provider.CachedConfigurationProvider
import com.fenmelio.appconsent.core.provider.ConfigurationProvider
import com.fenmelio.appconsent.core.provider.ConsentProvider
import com.fenmelio.appconsent.core.provider.PreferencesConsentProvider
import com.fenmelio.appconsent.core.provider.PreferencesUserProvider
import com.fenmelio.appconsent.core.provider.PreferencesXChangeProvider
import com.fenmelio.appconsent.core.provider.UserProvider
import com.fenmelio.appconsent.core.provider.XChangeProvider
import com.fenmelio.appconsent.core.repository.ConsentRepository
import com.fenmelio.appconsent.core.repository.HttpConsentRepository
import com.fenmelio.appconsent.core.repository.HttpXchangeRepository
import com.fenmelio.appconsent.core.repository.XchangeRepository

/**
 * Builds the core's parts and holds the library's setting: the consent server's base URL. The parts keep their data
 * in files and preferences of the context, so each call may build a new one.
 */
object CoreInjector {
    /** Manifest meta-data of the host app holding the consent server's base URL */
    const val API_URL_META_DATA = "com.fenmelio.appconsent.core.API_URL"

    /** Base URL of the consent server; when null, the host app's manifest meta-data API_URL_META_DATA is used */
    @JvmStatic
    var apiUrl: String? = null

    /** The base URL in force, empty when none is set */
    fun provideApiUrl(context: Context): String = apiUrl ?: try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(API_URL_META_DATA)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    } ?: ""

    fun provideConfigDao(context: Context): ConfigurationDao = FileConfigurationDao(context.applicationContext)

    fun provideStateDao(context: Context): StateDao = FileStateDao(context.applicationContext, provideConfigDao(context))

    fun provideUserProvider(context: Context): UserProvider = PreferencesUserProvider(context.applicationContext)

    fun provideConsentProvider(context: Context): ConsentProvider =
        PreferencesConsentProvider(context.applicationContext, provideStateDao(context))

    fun provideXChangeProvider(context: Context): XChangeProvider = PreferencesXChangeProvider(context.applicationContext)

    fun provideConsentRepository(context: Context): ConsentRepository = HttpConsentRepository(provideUserProvider(context))

    fun provideXchangeRepository(context: Context): XchangeRepository = HttpXchangeRepository()

    fun provideConfigurationProvider(context: Context): ConfigurationProvider =
        CachedConfigurationProvider(provideConfigDao(context), provideConsentRepository(context))
}
