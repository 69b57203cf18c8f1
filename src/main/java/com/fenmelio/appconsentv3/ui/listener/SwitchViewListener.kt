package com.fenmelio.appconsentv3.ui.listener

import com.fenmelio.appconsent.core.model.ConsentStatus

/**
 * Told when the user turns a consent switch on (ALLOWED) or off (DISALLOWED).
 */
interface SwitchViewListener {
    fun onSwitchChanged(newStatus: ConsentStatus)
}
