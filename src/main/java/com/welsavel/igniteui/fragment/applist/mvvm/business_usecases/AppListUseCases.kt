package com.welsavel.igniteui.fragment.applist.mvvm.business_usecases

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.fragment.applist.AppListIgniteConnectorCallbackImpl
import com.welsavel.igniteui.fragment.applist.data.AppListSavedInstanceState
import com.welsavel.igniteui.fragment.applist.data.GetAppsResponse
import com.welsavel.igniteui.fragment.applist.data.GetAppsState
import com.welsavel.igniteui.fragment.applist.mvvm.AppListUseCasesIgniteConnectorHelper
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.integration.IntegrationController
import com.welsavel.igniteui.model.App
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.util.AppListResources
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.util.StorageUtils
import com.welsavel.igniteui.view.util.AppListHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The app list's work behind [AppListViewModel]: fetching the list through the connector (or
 * taking it from the cache while it is valid), the selection and scroll state, the display type,
 * the colours of the options and telling the integration side how the fetch went. Results are
 * written into the LiveData the view model passes in.
 */
class AppListUseCases(
    private val context: Context,
    private val integrationController: IntegrationController,
    private val repo: MainRepo,
    private val igniteConnector: IgniteConnector,
    private val appListResources: AppListResources,
) {
    var viewModel: AppListViewModel? = null
    var appListHelper: AppListHelper? = null
    var appListConnector: AppListIgniteConnectorCallbackImpl? = null

    val localeConfigResources: LiveData<LocaleConfigResources>
        get() = repo.locale

    private val connectorHelper = AppListUseCasesIgniteConnectorHelper()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var retrieving: Job? = null

    init {
        // The helper hands each app list the connector delivers to the request waiting for it.
        igniteConnector.registerCallback(connectorHelper)
    }

    private val listType: Int
        get() = appListHelper?.getListType() ?: 0

    /**
     * The colours and texts of the options received so far, and again whenever the options change.
     */
    fun updateAppListResources(appListResourcesLiveData: MutableLiveData<AppListResources>) {
        appListResourcesLiveData.value = appListResources
        repo.appListOptions.observeForever { options ->
            appListResourcesLiveData.value = AppListResources(context, options)
        }
    }

    fun communicateGetAppsState(getAppsState: GetAppsState) {
        Logger.d("$TAG communicateGetAppsState: $getAppsState")
        when (getAppsState) {
            GetAppsState.SUCCESS -> integrationController.resetError()
            GetAppsState.EMPTY -> integrationController.sendError(ERROR_EMPTY_APP_LIST)
            GetAppsState.FAILURE -> integrationController.sendError(ERROR_GET_APPS_FAILED)
        }
    }

    private fun cachedAppList(): AppList? =
        try {
            repo.appListCache.getIfValid(listType)
        } catch (e: UninitializedPropertyAccessException) {
            null
        }

    fun appListValidCache(): Boolean = cachedAppList() != null

    /**
     * The cached list when it is still valid; otherwise one request to the backend through the
     * connector (a request already on its way is not repeated), whose answer is posted.
     */
    fun triggerAppListRetrieving(appsLiveData: MutableLiveData<GetAppsResponse>) {
        val cached = cachedAppList()
        if (cached != null) {
            Logger.d("$TAG triggerAppListRetrieving: cached list of type $listType")
            appsLiveData.postValue(GetAppsResponse(cached))
            return
        }
        if (retrieving?.isActive == true) {
            Logger.d("$TAG triggerAppListRetrieving: a request is already on its way")
            return
        }
        val type = listType
        retrieving = scope.launch {
            val response = connectorHelper.getApps(igniteConnector, type)
            Logger.d("$TAG app list of type $type: ${response.list?.size} apps, error ${response.exception}")
            appsLiveData.postValue(response)
        }
    }

    fun initSavedInstanceState(
        appListSavedInstanceState: AppListSavedInstanceState,
        savedInstanceState: MutableLiveData<AppListSavedInstanceState>
    ) {
        savedInstanceState.value = appListSavedInstanceState
    }

    /**
     * While the list is on screen, its helper hears of selections made elsewhere (the details
     * screen), so a refetch right after one does not flash the progress bar.
     */
    fun onViewResume() {
        appListHelper?.let { igniteConnector.registerAppListEventBusClient(it) }
    }

    fun onViewPause() {
        appListHelper?.let { igniteConnector.unregisterAppListEventBusClient(it) }
    }

    /**
     * For one app when it is known, else for the whole selection.
     */
    fun showInsufficientStorageError(activityContext: Context, app: App?) {
        StorageUtils.showInsufficientStorageError(
            activityContext, app as? AppProductionExtension, app != null, appListResources
        )
    }

    fun updateAppListDisplayType(displayType: Int, appListDisplayType: MutableLiveData<Int>) {
        appListDisplayType.value = displayType
    }

    /**
     * The display type the app-list options ask for (1 a list, 2 a grid).
     */
    fun updateAppListDisplayType(appListDisplayType: MutableLiveData<Int>) {
        val options = repo.appListOptions.value ?: appListHelper?.getConfiguredAppListOptions()
        appListDisplayType.value = options?.listDisplayType ?: DISPLAY_TYPE_LIST
    }

    /**
     * A null argument keeps the value held so far.
     */
    fun updateInstanceState(
        selectedList: ArrayList<String>?,
        lastVisibleItemIndex: Int?,
        savedInstanceState: MutableLiveData<AppListSavedInstanceState>
    ) {
        val current = savedInstanceState.value ?: AppListSavedInstanceState(ArrayList(), -1)
        savedInstanceState.value = current.copy(
            selectedList = selectedList ?: current.selectedList,
            lastVisibleItemIndex = lastVisibleItemIndex ?: current.lastVisibleItemIndex
        )
    }

    fun updateSelectedListStateOnAppSelectedChanged(
        packageName: String,
        selected: Boolean,
        savedInstanceState: MutableLiveData<AppListSavedInstanceState>
    ) {
        val current = savedInstanceState.value ?: AppListSavedInstanceState(ArrayList(), -1)
        val selectedList = ArrayList(current.selectedList ?: emptyList())
        if (selected) {
            if (!selectedList.contains(packageName)) {
                selectedList.add(packageName)
            }
        } else {
            selectedList.remove(packageName)
        }
        savedInstanceState.value = current.copy(selectedList = selectedList)
    }

    companion object {
        private const val TAG = "[AppListUseCases]"
        const val DISPLAY_TYPE_LIST = 1
        const val ERROR_EMPTY_APP_LIST = "emptyAppList"
        const val ERROR_GET_APPS_FAILED = "getAppsFailed"
    }
}
