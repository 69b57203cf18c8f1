/*
 * Builds each screen's view model over the one core this factory was given, so every screen reads
 * and writes the same core state. Classes are matched by exact equality, so a subclass or any
 * unlisted class falls to the exception.
 */
package com.fenmelio.appconsentv3.ui.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.ConsentableDetailViewModel
import com.fenmelio.appconsentv3.ui.ui.introduction.IntroductionViewModel
import com.fenmelio.appconsentv3.ui.ui.notice.NoticeViewModel
import com.fenmelio.appconsentv3.ui.ui.vendor.list.VendorListViewModel

/**
 * Creates the view models of the consent screens, each over the same core.
 */
class ViewModelFactory(private val appConsentCore: AppConsentCore) : ViewModelProvider.Factory {
    /**
     * The cast cannot fail, because each branch builds exactly the class it matched, and that
     * class is T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        IntroductionViewModel::class.java -> IntroductionViewModel(appConsentCore)
        NoticeViewModel::class.java -> NoticeViewModel(appConsentCore)
        ConsentableDetailViewModel::class.java -> ConsentableDetailViewModel(appConsentCore)
        VendorListViewModel::class.java -> VendorListViewModel(appConsentCore)
        else -> throw IllegalArgumentException("Unknown view model $modelClass")
    } as T
}
