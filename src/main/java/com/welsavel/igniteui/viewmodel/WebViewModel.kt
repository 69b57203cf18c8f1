/*
 * Keeps a page's load state as LiveData for the UI from three inputs: the URL to load,
 * connectivity events and load results reported by the page. tryLoadUrl picks Loading or an error.
 * The connectivity listener switches between a no-network error and Loading as the connection
 * drops and comes back. urlLoaded and urlLoadError record the outcome. The caller must pair
 * listener registration with unregistration. Once the state is Success or the empty-URL error,
 * further posts are dropped until a forced reload clears it.
 */
package com.welsavel.igniteui.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.welsavel.ignite.common.extensions.debug
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.ErrorType
import com.welsavel.igniteui.view.ViewState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
@StabilityInferred(parameters = 0)
class WebViewModel @Inject constructor(
    repo: MainRepo,
    val connectivityNotificationManager: ConnectivityNotificationManager
) :
    IgniteViewModel(repo) {

    companion object {
        val TAG = WebViewModel::class.java.simpleName
    }

    // Success and an empty URL are final states; later posts are ignored.
    private val viewState = object : MutableLiveData<ViewState>() {
        override fun postValue(value: ViewState) {
            // Only postValue is guarded, so setting value directly, as a forced reload does, gets
            // past this check.
            if (this.value == ViewState.Success || this.value == ViewState.Error(ErrorType.EMPTY_URL_TO_LOAD)) {
                debug("Ignoring viewState: $value update, already in it's final state: ${this.value}", TAG)
            } else {
                super.postValue(value)
            }
        }
    }

    private val connectivityEventListener = object : ConnectivityNotificationManager.ConnectivityEventListener {
        override fun onNotifyConnectivityDown() {
            debug("onNotifyConnectivityDown", TAG)
            // The manager's connection-up flag is cleared on every drop, just as it is at
            // registration.
            connectivityNotificationManager.resetConnectionUpCallbackCalled()
            viewState.postValue(ViewState.Error(ErrorType.NO_NETWORK_CONNECTION))
        }

        override fun onExtendedConnectivityDown() {}

        override fun onNotifyConnectivityUp() {
            debug("onNotifyConnectivityUp", TAG)
            // Like the error above, this is ignored while the page is in a final state.
            viewState.postValue(ViewState.Loading)
        }
    }

    fun getMessageNoNetwork() = (locale.value as LocaleConfigResources?)?.resMessageNoNetwork
    fun getMsgGeneralError() = (locale.value as LocaleConfigResources?)?.resMsgGeneralError

    fun getViewState(): LiveData<ViewState> = viewState

    fun registerConnectivityEventListener() {
        connectivityNotificationManager.addEventListener(connectivityEventListener)
        connectivityNotificationManager.resetConnectionUpCallbackCalled()
    }

    fun tryLoadUrl(url: String, forceReload: Boolean = false) {
        if (forceReload) {
            // Setting value directly clears a final state at once, so the check in the postValue
            // below sees null and lets the new state through. LiveData requires this to run on the
            // main thread.
            viewState.value = null
        }
        // Example: a blank URL gives Error(EMPTY_URL_TO_LOAD) whatever the connectivity. A
        // non-blank URL while disconnected gives Error(NO_NETWORK_CONNECTION).
        viewState.postValue(
            when {
                url.isNotBlank() -> {
                    when {
                        connectivityNotificationManager.isConnected()-> ViewState.Loading
                        else -> ViewState.Error(ErrorType.NO_NETWORK_CONNECTION)
                    }
                }
                else -> ViewState.Error(ErrorType.EMPTY_URL_TO_LOAD)
            })
    }

    fun unregisterConnectivityEventListener() =
        connectivityNotificationManager.removeEventListener(connectivityEventListener)

    fun urlLoadError(error: ViewState.Error) = viewState.postValue(error)
    /**
     * After Success, later errors and connectivity drops are ignored until tryLoadUrl is called
     * with forceReload.
     */
    fun urlLoaded() = viewState.postValue(ViewState.Success)
}
