package com.fenmelio.appconsentv3.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.fenmelio.appconsentv3.ui.di.UIInjector

/**
 * Base of the consent screens: gives them the view-model factory and the theme of the
 * AppConsent instance that opened them.
 */
abstract class AppConsentActivity : AppCompatActivity() {
    protected val viewModelFactory: ViewModelProvider.Factory by lazy { UIInjector.provideViewModelFactory() }

    protected val appConsentTheme: AppConsentTheme by lazy { UIInjector.provideAppConsentTheme() }
}
