package com.fenmelio.appconsent.core.listener

import com.fenmelio.appconsent.core.AppConsentError

/** Told when the user's consent has been given and saved, or when loading or saving failed. */
interface AppConsentNoticeListener {
    fun onConsentGiven()
    fun onError(error: AppConsentError)
}
