/*
 * Delegates a State property and reacts after each assignment. When the value really changed, it
 * computes whether geolocation is set in the new state. It then launches ConsentListenersNotifier
 * with that flag, without waiting for it to finish.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.util.geolocationSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class StateObserver(
    initialValue: State,
    private val common: AppConsentCommon
) : ObservableProperty<State>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: State, newValue: State) {
        // Reassigning an equal State, by its equals, notifies no listener.
        if (oldValue != newValue) {
            // The flag is read before launching, so the notifier gets the value for this exact new
            // state.
            val geolocationIsSet = newValue.geolocationSet()
            // Listeners are notified on the main thread in an independent scope
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch(
                block = ConsentListenersNotifier(geolocationIsSet, common)
            )
        }
    }
}
