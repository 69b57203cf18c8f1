/*
 * Subclasses AppConsentImpl with a constructor that defaults the theme, GDPR flag and ready
 * callback, so callers can pass just a context and app key. It also forwards the xchange calls to
 * mAppConsentCore.
 */
package com.fenmelio.appconsentv3.ui

import android.content.Context
import com.fenmelio.appconsent.core.model.api.XChangeUserData

class AppConsentUIV3 @JvmOverloads constructor(
    context: Context, appKey: String, theme: AppConsentTheme = AppConsentTheme.Builder(context).build(),
    forceApplyGDPR: Boolean = false, onReady: (AppConsentImpl) -> Unit = NoOpReadyCallback) :
    AppConsentImpl(context.applicationContext, appKey, theme, forceApplyGDPR, onReady) {
    override fun onCoreReady() {
        super.onCoreReady()

    }

    // METHODS
    fun sendXchangeData() {
        mAppConsentCore.sendXchangeData()
    }
    fun setXchangeUserData(xChangeUserData: XChangeUserData?) {
        // A null value is stored as given, with no check here.
        mAppConsentCore.xChangeUserData = xChangeUserData
    }
}
