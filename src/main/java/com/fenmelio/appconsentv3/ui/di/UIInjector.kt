package com.fenmelio.appconsentv3.ui.di

import androidx.lifecycle.ViewModelProvider
import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsentv3.ui.AppConsentTheme

/**
 * Holds the core and the theme of the last AppConsent instance created, for the consent screens,
 * which the system creates without arguments.
 */
object UIInjector {
    private lateinit var appConsentCore: AppConsentCore
    private lateinit var appConsentTheme: AppConsentTheme

    fun init(appConsentCore: AppConsentCore, appConsentTheme: AppConsentTheme) {
        this.appConsentCore = appConsentCore
        this.appConsentTheme = appConsentTheme
    }

    fun provideAppConsentCore(): AppConsentCore = appConsentCore

    fun provideAppConsentTheme(): AppConsentTheme = appConsentTheme

    fun provideViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory(appConsentCore)
}
