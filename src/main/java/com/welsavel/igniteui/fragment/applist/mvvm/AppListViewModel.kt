/*
 * Holds the app list screen's UI state as LiveData and hands almost all work to AppListUseCases,
 * passing it the LiveData it should update. At construction it gives the use cases the resources
 * LiveData and a reference back to itself. Callers then get the app list LiveData, which is
 * cleared when the cache is not valid and can optionally be refreshed. Other calls forward pause
 * and resume events and save the selection and scroll state into savedInstanceState.
 */
package com.welsavel.igniteui.fragment.applist.mvvm

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel
import com.welsavel.igniteui.controller.UiConfig
import com.welsavel.igniteui.fragment.applist.AppListIgniteConnectorCallbackImpl
import com.welsavel.igniteui.fragment.applist.data.AppListSavedInstanceState
import com.welsavel.igniteui.fragment.applist.data.GetAppsResponse
import com.welsavel.igniteui.fragment.applist.data.GetAppsState
import com.welsavel.igniteui.fragment.applist.mvvm.business_usecases.AppListUseCases
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.model.App
import com.welsavel.igniteui.reporting.source.SourceUtil
import com.welsavel.igniteui.util.AppListResources
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.util.AppListHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
open class AppListViewModel @Inject constructor(
    private val useCases: AppListUseCases,
    repo: MainRepo,
    igniteConnector: IgniteConnector
) : IgniteViewModel(repo) {
    /**
     * Callers only get this as read-only LiveData from getAppsLiveData. The use cases receive the
     * mutable instance when retrieval is triggered.
     */
    private val appsLiveData: MutableLiveData<GetAppsResponse> = MutableLiveData()
    val appListResources: MutableLiveData<AppListResources> = MutableLiveData()
    val savedInstanceState: MutableLiveData<AppListSavedInstanceState> = MutableLiveData()
    val appListDisplayType: MutableLiveData<Int> =
        MutableLiveData(0)
    var notificationType = ""
    var isOobe = false
    private val uiConfig: UiConfig = igniteConnector.uiConfig

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so appListResources
     * already exists when it is handed over.
     */
    init {
        useCases.updateAppListResources(appListResources)
        useCases.viewModel = this
    }

    fun communicateGetAppsState(getAppsState: GetAppsState) {
        useCases.communicateGetAppsState(getAppsState)
    }

    /**
     * When the cache is not valid, observers first get a GetAppsResponse with a null list. The
     * finally block triggers retrieval after that value is set but before the caller receives the
     * LiveData, and it still runs if the cache check throws. Example: with shouldRetrieve true and
     * an invalid cache, the call sets the empty response, starts retrieval and returns
     * appsLiveData.
     */
    fun getAppsLiveData(shouldRetrieve: Boolean): LiveData<GetAppsResponse> {
        try {
            if (!useCases.appListValidCache()) {
                // Assigning value rather than posting it means this must run on the main thread,
                // as LiveData requires.
                appsLiveData.value = GetAppsResponse(null)
            }
            return appsLiveData
        } finally {
            if (shouldRetrieve) {
                useCases.triggerAppListRetrieving(appsLiveData)
            }
        }
    }

    val localeConfigResources: LiveData<LocaleConfigResources>
        get() = useCases.localeConfigResources

    /**
     * The source is recomputed from notificationType on every read, so it follows the latest value
     * assigned to that field.
     */
    override val source: Source?
        get() = SourceUtil.getSource(notificationType)

    fun initSavedInstanceState(appListSavedInstanceState: AppListSavedInstanceState) {
        useCases.initSavedInstanceState(appListSavedInstanceState, savedInstanceState)
    }

    /**
     * Both arguments may be null. They are stored on the use cases as given, replacing any earlier
     * pair.
     */
    fun initServiceEntitiesThatShouldNotBeThere(
        appListHelper: AppListHelper?,
        appListIgniteConnectorCallbackImpl: AppListIgniteConnectorCallbackImpl?
    ) {
        useCases.appListHelper = appListHelper
        useCases.appListConnector = appListIgniteConnectorCallbackImpl
    }

    fun onViewPause() {
        useCases.onViewPause()
    }

    fun onViewResume() {
        useCases.onViewResume()
    }

    fun showInsufficientStorageError(activityContext: Context, app: App?) {
        useCases.showInsufficientStorageError(activityContext, app)
    }

    fun updateAppListDisplayType(displayType: Int) {
        useCases.updateAppListDisplayType(displayType, appListDisplayType)
    }

    /**
     * Both parameters default to null, so a caller can pass just the selection or just the scroll
     * position. How a null is treated is decided by the use cases.
     */
    fun updateInstanceState(
        selectedList: java.util.ArrayList<String>? = null,
        lastVisibleItemIndex: Int? = null
    ) {
        useCases.updateInstanceState(selectedList, lastVisibleItemIndex, savedInstanceState)
    }

    fun updateSelectedListStateOnAppSelectedChanged(packageName: String, selected: Boolean) {
        useCases.updateSelectedListStateOnAppSelectedChanged(
            packageName,
            selected,
            savedInstanceState
        )
    }

    /**
     * This overload takes no value; the use cases receive only the LiveData and update it
     * themselves.
     */
    fun updateAppListDisplayType() {
        useCases.updateAppListDisplayType(appListDisplayType)
    }

}
