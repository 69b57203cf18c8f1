/*
 * Displays the apps returned by AppListViewModel and turns the user's selections into downloads.
 * onCreate gets the view model and reads the arguments written by newInstance. onViewCreated binds
 * views, subscribes to the getApps LiveData, creates the main-thread Handler, callbacks and
 * listeners, then reports the shown event and sets the skip-button state. Each response is cloned,
 * filtered against installed apps, reported, and drawn on the main thread; the adapter is created
 * once and then updated in place. Selection changes flow back from the adapter into the view
 * model's saved state and the forward button, and connector and connectivity callbacks stay
 * registered only between onResume and onPause.
 */
package com.welsavel.igniteui.fragment.applist.mvvm

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.logger.Logger
import com.welsavel.igniteui.MainActivity
import com.welsavel.igniteui.R
import com.welsavel.igniteui.adapter.IgniteAppListAdapterBase
import com.welsavel.igniteui.adapter.IgniteAppListAdapterBase.OnPackageSelectedChangedListener
import com.welsavel.igniteui.adapter.IgniteAppListAdapterFactory
import com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel
import com.welsavel.igniteui.controller.UIController
import com.welsavel.igniteui.exception.StorageException
import com.welsavel.igniteui.fragment.applist.AppListConnectivityCallbackImpl
import com.welsavel.igniteui.fragment.applist.AppListIgniteConnectorCallbackImpl
import com.welsavel.igniteui.fragment.applist.AppListListenerInterface
import com.welsavel.igniteui.fragment.applist.data.AppListSavedInstanceState
import com.welsavel.igniteui.fragment.applist.data.GetAppsResponse
import com.welsavel.igniteui.fragment.applist.data.GetAppsState
import com.welsavel.igniteui.fragment.applist.mvvm.ui_usecases.AppListRecyclerViewUseCases
import com.welsavel.igniteui.igniteconnector.IgniteConnector
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.list.interfaces.OnAppInstallClickedListener
import com.welsavel.igniteui.model.App
import com.welsavel.igniteui.model.AppList
import com.welsavel.igniteui.model.AppProductionExtension
import com.welsavel.igniteui.notification.ConnectivityNotificationManager
import com.welsavel.igniteui.reporting.MedusaReportingEvent
import com.welsavel.igniteui.util.LocaleConfigResources
import com.welsavel.igniteui.view.util.AppListHelper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
open class AppListFragment : Hilt_AppListFragment() {

    /**
     * Created in onViewCreated from the activity's main looper. Every UI change after a getApps
     * response is posted through it, and while it is null those posts are skipped. onDetach clears
     * its pending work.
     */
    private var mainHandler: Handler? = null
    /**
     * Set in onAttach only when the host context implements AppListListenerInterface. Otherwise it
     * stays null, and selection counts and skip-button state are not forwarded anywhere.
     */
    @VisibleForTesting
    var appListListenerInterface: AppListListenerInterface? = null
    private var packageSelectedChangedListener: IgniteAppListAdapterBase.OnPackageSelectedChangedListener? = null
    private var onAppInstallClickedListener: OnAppInstallClickedListener? = null
    private var sessionId: String? = null
    lateinit var viewModel: AppListViewModel
    /**
     * Read from the arguments with a default of 0, and passed to appListHelper in
     * initAppListHelper.
     */
    private var listType = 0
    private var connectivityCallbackImpl: AppListConnectivityCallbackImpl? = null
    private var appListConnectorImpl: AppListIgniteConnectorCallbackImpl? = null

    private var mConnectivityNotificationManager: ConnectivityNotificationManager? = null
    var igniteConnector: IgniteConnector? = null
    lateinit var appListProgressBar: ProgressBar
    lateinit var appListEmptyView: TextView
    lateinit var welcomeScreenContainer: ConstraintLayout
    lateinit var appListRecyclerView: RecyclerView
    lateinit var optInInlineContainerAppList: View

    /**
     * Stays -1 until reportAppListAlreadyShown actually sends the shown event.
     */
    var lastReportedEvent = -1

    /**
     * Null until the first successful response builds it through AppListAdapterCreator and
     * initNewAppListAdapter. Later responses reuse it through changeAppList.
     */
    @VisibleForTesting
    var igniteAppListAdapter: IgniteAppListAdapterBase? = null
    lateinit var recyclerViewUseCases: AppListRecyclerViewUseCases

    /**
     * Gives -1 rather than 0 while no adapter exists.
     */
    private val appsSelectedCounter: Int
        get() = igniteAppListAdapter?.selectedAppsForInstallCounter ?: -1

    fun getAppListAdapter(): IgniteAppListAdapterBase? = igniteAppListAdapter

    private fun customOnCreate(savedInstanceState: Bundle?) {
        // The view model is scoped to this fragment, so the same instance is returned across
        // configuration changes. Its saved selection is seeded from the restored bundle, which is
        // null on first creation.
        viewModel = ViewModelProvider(this).get(AppListViewModel::class.java)
        viewModel.initSavedInstanceState(AppListSavedInstanceState.fromSavedInstanceState(savedInstanceState))
    }

    private fun customOnPause() {
        viewModel.onViewPause()
    }

    private fun customOnResume() {
        viewModel.onViewResume()
    }

    /**
     * Missing or empty arguments leave appListOptions, sessionId and listType unchanged. An
     * options entry of another type is ignored, sessionId becomes null when absent, and listType
     * falls back to 0.
     */
    private fun parseAndSaveBundleArguments(args: Bundle?) {
        if (args != null && !args.isEmpty) {
            val argObject: Any? = args.getSerializable(ARG_NEW_INSTANCE_APPLIST_OPTIONS)
            if (argObject is AppListOptions) {
                appListOptions = argObject
            }
            sessionId = args.getString(ARG_NEW_INSTANCE_SESSION_ID)
            listType = args.getInt(ARG_NEW_INSTANCE_LIST_TYPE, 0)
        }
    }

    private fun customOnActivityCreated(savedInstanceState: Bundle?) {
        viewModel.initSavedInstanceState(AppListSavedInstanceState.fromSavedInstanceState(savedInstanceState)
        )
    }

    /**
     * Builds the connector callback that onResume registers. List and exception results are
     * dropped through the no-op consumers. Download progress is pushed into the current adapter by
     * package name, and a storage failure shows the insufficient-storage error for the matching
     * app. mainHandler and appListListenerInterface are passed as they are at creation time, so
     * this must run after mainHandler is set.
     */
    private fun createAppListConnectorImpl(): AppListIgniteConnectorCallbackImpl {
        return AppListIgniteConnectorCallbackImpl(
            mainHandler,
            appListListenerInterface,
            AppListNoOpConsumer,
            ExceptionNoOpConsumer,
            { packageName, progress ->
                this.igniteAppListAdapter?.setCampaignDownloadProgress(packageName, progress)
            },
            { packageName ->
                this.viewModel.showInsufficientStorageError(
                    requireActivity(),
                    this.igniteAppListAdapter?.getAppByPackageName(packageName)
                )
            })
    }

    private fun createConnectivityCallbackImpl(): AppListConnectivityCallbackImpl {
        // Every connectivity event delivered to this callback reruns getAppList, which shows
        // progress and requests a fresh list.
        return AppListConnectivityCallbackImpl(mainHandler) { getAppList() }
    }

    private fun createPackageSelectedListener(): OnPackageSelectedChangedListener {
        // A null package name replaces any passed exception with a NullPointerException, which is
        // only logged. On StorageException the error is shown and the view model records
        // !isSelected, which reverts the selection in saved state. In every other case the forward
        // button, the host's counter and the saved selection follow the new state.
        return OnPackageSelectedChangedListener { packageName, isSelected, exception ->
            var e = exception
            if (packageName == null) {
                e = NullPointerException("PackageName is null, failed to select the app")
            }
            if (e is StorageException) {
                this.viewModel.showInsufficientStorageError(
                    requireActivity(),
                    this.igniteAppListAdapter?.getAppByPackageName(packageName)
                )
                this.viewModel.updateSelectedListStateOnAppSelectedChanged(packageName, !isSelected)
            } else if (e is NullPointerException) {
                Logger.e("$TAG ${e.message}")
            } else {
                refreshForwardButton();
                this.appListListenerInterface?.onUserSelectedAppsFromAppList(this.appsSelectedCounter)
                this.viewModel.updateSelectedListStateOnAppSelectedChanged(packageName, isSelected)

                val message =
                    "$TAG onAppSelectedChanged: Current counter is: $appsSelectedCounter"
                Logger.d(message);
            }
        }
    }

    private fun createOnAppInstallImpl(): OnAppInstallClickedListener {
        // Looks up the app in the current adapter and hands it to UIController. Clicks that arrive
        // before an adapter exists do nothing.
        return OnAppInstallClickedListener { packageName ->
            this.igniteAppListAdapter?.let { adapter ->
                val app = adapter.getAppByPackageName(packageName)
                UIController.getInstance()
                    .appCardInstallButtonClicked(requireActivity().applicationContext, app)
            }
        }
    }

    /**
     * Method purpose is to manage the state of forward button relative to the number of apps
     * that the user wants to install.
     */
    private fun refreshForwardButton() {
        // Enabled only when the adapter lists at least one app to install; a missing adapter
        // disables the button.
        igniteAppListAdapter?.let {
            setForwardButtonEnable(it.getAppsToInstall().size > 0)
        } ?: setForwardButtonEnable(false)
    }

    /**
     * recyclerViewUseCases must exist before initViews, which calls its initViewState and
     * animateAppListRecyclerView.
     */
    private fun customOnViewCreated(view: View) {
        this.recyclerViewUseCases =
            AppListRecyclerViewUseCases(viewLifecycleOwner, requireActivity())
        initViews(view)
        initAppListHelper()

        viewModel.initServiceEntitiesThatShouldNotBeThere(appListHelper, appListConnectorImpl)
        // A response counts as success only when it has a list and no exception, so a list that
        // comes with an exception takes the failure path. A response with neither does nothing,
        // because onGetAppsFailure returns early on null.
        val getAppViewModelObserver = Observer<GetAppsResponse> { response ->
            val appList = response.list
            val exception = response.exception
            if (appList != null && exception == null) {
                onGetAppsSuccess(appList)
            } else {
                onGetAppsFailure(exception)
            }
        }
        // Passes false here, while getAppList and onResume pass true.
        viewModel.getAppsLiveData(false).observe(viewLifecycleOwner, getAppViewModelObserver)
        recyclerViewUseCases.captureImpressions()
    }

    /**
     * A null exception leaves the UI untouched. Otherwise the FAILURE state is sent at once, and
     * the view changes run on the main thread: the progress bar hides, the empty view shows
     * because the list is null, and the buttons get 0.
     */
    private fun onGetAppsFailure(ex: Exception?) {
        if (ex == null) {
            return
        }
        Logger.d("${TAG}onGetAppsCompleted: ${ex.message}", ex)
        viewModel.communicateGetAppsState(GetAppsState.FAILURE)
        mainHandler?.post {
            setAppListVisibility(null)
            setPrimaryAndSecondaryButtons(0)
        }
    }

    private fun onGetAppsSuccess(appList: AppList) {
        // Filtering removes entries, so the state reporting, helper reporting and drawing below
        // all work on this clone.
        val list = appList.clone()
        // Must come first, because both the state sent to the view model and the drawn list rely
        // on installed apps already being removed or marked.
        doAppListFiltering(list)
        doIntegrationControllerCommunicationOnSuccessfulGetApps(list)
        handleUiChangesAfterSuccessfulGetApps(list)
    }

    private fun doIntegrationControllerCommunicationOnSuccessfulGetApps(appList: AppList) {
        viewModel.communicateGetAppsState(GetAppsState.appStateFromList(appList))
    }

    private fun handleUiChangesAfterSuccessfulGetApps(appList: AppList) {
        // For an empty list, the buttons are set with 0 before drawAppList, which then sets them
        // again from the adapter's count.
        this.mainHandler?.post {
            setAppListVisibility(appList)
            if (AppList.isNullOrEmpty(appList)) {
                setPrimaryAndSecondaryButtons(0)
            }
            drawAppList(appList)
        }
    }

    private fun doAppListFiltering(list: AppList) {
        Logger.d("$TAG onGetAppsCompleted: size of list before filtering: ${list.size}")
        filterAppList(list)
        // The helper receives the filtered list, not the one from the response.
        this.appListHelper.reportOnListReturn(list, this.viewModel.source)
        Logger.d("$TAG onGetAppsCompleted: size of list after filtering: ${list.size}")
    }

    /**
     * Initializes AppListHelper and sets its listType. AppListHelper does the reporting part
     * for us.
     */
    private fun initAppListHelper() {
        // Prefers the helper that MainActivity already holds, so both use the same instance. Any
        // other host, or a MainActivity without a helper, falls back to AppListHelper.getInstance.
        if (activity is MainActivity && (activity as MainActivity).appListHelper != null) {
            setAppListHelper((activity as MainActivity).appListHelper, sessionId)
        } else {
            setAppListHelper(AppListHelper.getInstance(requireActivity()), sessionId)
        }
        appListHelper.setListType(listType)
    }

    private fun initViews(view: View) {
        // These lateinit views are read by later callbacks and posted UI work, so they must be
        // bound before any response is drawn.
        appListRecyclerView = view.findViewById(R.id.recyclerview_app_list)
        welcomeScreenContainer = view.findViewById(R.id.welcomeScreenContainer)
        appListProgressBar = view.findViewById(R.id.appListProgressBar)
        appListEmptyView = view.findViewById(R.id.appListEmptyView)
        optInInlineContainerAppList = view.findViewById(R.id.optInInlineContainerAppList)
        recyclerViewUseCases.initViewState(view, viewModel)

        // Both the container's and the host activity's background follow every new resources
        // value.
        viewModel.appListResources.observe(viewLifecycleOwner, {
            welcomeScreenContainer.setBackgroundColor(it.resAppListScreenBackgroundColor)
            setActivityBackgroundColor(it.resAppListScreenBackgroundColor)
        })
        viewModel.localeConfigResources.observe(viewLifecycleOwner, {
            appListEmptyView.text = it.resMsgAppListEmpty
        })
        recyclerViewUseCases.animateAppListRecyclerView()
    }

    private fun drawAppList(list: AppList) {
        // On the first draw, the adapter is built only when localeConfigResources delivers a
        // value. The steps below may therefore still see a null adapter and fall back to -1.
        updateAppListAdapterWithNewAppList(list)
        setSelectedAppsIntoAppListAdapter()
        // Taken after the adapter gets the new list and the restored selection; -1 means no
        // adapter exists yet, and both -1 and 0 disable the forward button.
        val appsToInstallSizeAfterSelection: Int = igniteAppListAdapter?.getAppsToInstall()?.size ?: -1
        treatForwardButtonRelativeToAppsToInstall(appsToInstallSizeAfterSelection)
        // When preselect-all applies, every app counts as selected. For example, a list of 5 with
        // 2 restored selections gives 5 here; without preselection it gives 2.
        val appsToInstallSizeAfterUpdate: Int =
            if (checkForNeedToSelectAllApps()) list.size else appsToInstallSizeAfterSelection
        setPrimaryAndSecondaryButtons(appsToInstallSizeAfterUpdate)
    }

    /*
     * Enables the forward button when there are apps to install and disables it otherwise.
     */
    private fun treatForwardButtonRelativeToAppsToInstall(appsToInstallSizeBeforeUpdate: Int) {
        if (appsToInstallSizeBeforeUpdate > 0) {
            setForwardButtonEnable(true)
            // The count reaches the host listener only when it is positive.
            appListListenerInterface?.onUserSelectedAppsFromAppList(appsToInstallSizeBeforeUpdate)
        } else {
            setForwardButtonEnable(false)
        }
    }

    /**
     * An existing adapter swaps its list in place. Otherwise the display type is refreshed, and
     * the adapter is built from this call's list when localeConfigResources delivers a value. The
     * null check inside stops later emissions of that observer from replacing the adapter.
     */
    private fun updateAppListAdapterWithNewAppList(list: AppList) {
        if (igniteAppListAdapter != null) {
            igniteAppListAdapter!!.changeAppList(list)
            recyclerViewUseCases.setAppListTalkbackAccessibility(igniteAppListAdapter)
        } else {
            viewModel.updateAppListDisplayType()
            viewModel.localeConfigResources.observe(viewLifecycleOwner) { resources ->
                if (igniteAppListAdapter == null) {
                    recyclerViewUseCases.setAdapterAndLayoutManager(
                        AppListAdapterCreator(this, resources, list)
                    )
                }
            }
        }
    }

    private fun setSelectedAppsIntoAppListAdapter() {
        // Restores the selection kept in the view model's saved state. With no saved state, no
        // selected list, or no adapter yet, nothing is selected.
        val instanceState: AppListSavedInstanceState? = viewModel.savedInstanceState.value
        val selectedList = instanceState?.selectedList
        if (selectedList != null) {
            igniteAppListAdapter?.setSelected(selectedList)
        }
    }

    private fun checkForNeedToSelectAllApps(): Boolean {
        // Preselection needs a selectable list plus either the remote option (config received and
        // preselectAllItems) or the local default flag, and a null appListOptions counts as no
        // remote preselection. For example, selectable true, config not received and local flag
        // true selects everything in the adapter and returns true.
        val booleanSelectableAppList = resources.getBoolean(R.bool.selectableAppList)
        val preselectRemote = appListOptions?.let { it.isConfigReceived && it.preselectAllItems } ?: false
        val preselectLocal = resources.getBoolean(R.bool.selectAllCheckboxSelectedByDefault)
        if (booleanSelectableAppList && (preselectRemote || preselectLocal)) {
            val debugMessage =
                ("$TAG  onGetAppsCompletedHelper: preselect all items. PreselectRemote = $preselectRemote, preselectLocal = $preselectLocal"
                        + "")
            Logger.d(debugMessage)
            igniteAppListAdapter?.onSelectAllChanged(true)
            return true
        }
        return false
    }

    private fun setAppListVisibility(list: AppList?) {
        // The progress bar always hides here. The empty view shows for a null or empty list.
        this.appListProgressBar.visibility = View.GONE
        this.appListEmptyView.visibility =
            if (AppList.isNullOrEmpty(list)) View.VISIBLE else View.GONE
    }

    private fun setDeviceStateForAppProductExtension(
        appListHelper: AppListHelper,
        app: AppProductionExtension
    ) {
        // Only the new app list flow stamps the trigger source onto each app.
        if (appListHelper.isNewAppListFlow) {
            app.deviceState = appListHelper.appListTriggerSource
        }
    }

    private fun showProgress() {
        // While the helper reports recent selection changes, neither view changes. Otherwise the
        // progress bar appears and the empty view hides.
        if (appListHelper != null && appListHelper.wereAppsRecentlySelected()) {
            Logger.d(
                "$TAG Some apps were recently selected or deselected, so we will not show progress bar"
            )
        } else {
            appListProgressBar.visibility = View.VISIBLE
            appListEmptyView.visibility = View.GONE
        }
    }

    private fun checkSkipButtonShouldBeHidden(): Boolean {
        // A null optInController skips the inline-terms check and goes straight to the opt-in
        // setting.
        if (optInController != null && optInController!!.isInlineTermsShouldBeShown) {
            return false
        }
        return appListOptions.optInEnabled
    }

    /**
     * This method decides whether Skip button should be hidden. It is not hidden while the
     * inline opt-in terms should be shown; otherwise it follows appListOptions' opt-in setting.
     */
    fun handleSkipButtonsLogic() {
        val shouldHideSkipButton = checkSkipButtonShouldBeHidden()
        appListListenerInterface?.hideSkipButton(shouldHideSkipButton)

        // Decide if skip button acts as forward, too. Only on new app list flow
        var skipButtonBeForward = shouldHideSkipButton && appListHelper.isNewAppListFlow
        // The hide flag receives the same value, so outside the new flow the helper is told not to
        // hide Skip even when the host was told to.
        appListHelper.setHideSkipButton(skipButtonBeForward)
        appListHelper.setSkipButtonBeForwardButton(skipButtonBeForward)
    }

    override fun initOptInController() {
        // The opt-in controller is initialised again on every localeConfigResources value and on
        // every locale value from MainActivityViewModel. It needs optInInlineContainerAppList, so
        // it must run after initViews.
        viewModel.localeConfigResources.observe(this.viewLifecycleOwner) { resources ->
            this.initOptInControllerHelper(
                this.optInInlineContainerAppList,
                2,
                resources
            )
        }
        if (activity != null) {
            val mainActivityViewModel =
                ViewModelProvider(this).get(MainActivityViewModel::class.java)
            mainActivityViewModel.locale.observe(viewLifecycleOwner, {
                initOptInControllerHelper(
                    optInInlineContainerAppList,
                    2,
                    it
                )
            })
        }
    }

    override fun onBackNavButtonClicked(): Boolean {
        return false
    }

    /**
     * Starts a download for each app the adapter lists to install, removing it from the returned
     * list and refreshing the forward button after each one. Returns false in every case,
     * including when there is no adapter.
     */
    override fun onForwardNavButtonClicked(): Boolean {
        val appsToInstallList = igniteAppListAdapter?.getAppsToInstall()
        if (igniteAppListAdapter != null && appsToInstallList != null) {
            val iterator: MutableListIterator<App> = appsToInstallList.listIterator()

            while (iterator.hasNext()) {
                val app = iterator.next()
                // download app
                igniteConnector?.downloadApp(
                    app,
                    appListOptions.isAppListNotificationsEnabled,
                    false,
                    false,
                    true
                )
                iterator.remove()
                refreshForwardButton()
            }
        }
        return false
    }

    override fun onSkipNavButtonClicked(): Boolean {
        return false
    }

    /**
     * Creates a new app list adapter for this RecyclerView, sets its listeners and keeps it
     * as the current adapter.
     */
    fun RecyclerView?.initNewAppListAdapter(
        localeConfigResources: LocaleConfigResources?,
        list: AppList?,
        displayType: Int
    ): IgniteAppListAdapterBase {
        // The factory receives the receiver RecyclerView, the view model, the current options and
        // helper, and the connector's storage directory, which is null while no connector exists.
        // The listeners come from fields set in initManagersAndCallbacks.
        igniteAppListAdapter = IgniteAppListAdapterFactory.getAdapter(
            activity,
            list,
            viewModel,
            this,
            localeConfigResources,
            appListOptions,
            appListHelper,
            igniteConnector?.storageDirectory,
            displayType
        )?.apply {
            setOnAppInstallClickedListener(this@AppListFragment.onAppInstallClickedListener)
            setOnAppSelectedChangedListener(this@AppListFragment.packageSelectedChangedListener)
        }

        return igniteAppListAdapter!!
    }

    /**
     * Filters the given application list based on selectable app list configuration,
     * user agreement requirements, and installed apps.
     *
     * @param appList The list of apps to be filtered.
     */
    @VisibleForTesting
    fun filterAppList(appList: AppList) {

        // These three settings are read once per call, not once per app.
        val requiresUserAgreement: Boolean = resources.getBoolean(R.bool.requiresUserAgreement)
        val termsAccepted = Ignite.getDefaultController().userConfig.termsAndConditionAccepted
        val showTermsDialog = UIController.getInstance().optInUIGate.enabled()

        val iterator: MutableListIterator<AppProductionExtension> = appList.listIterator()
        while (iterator.hasNext()) {
            val app = iterator.next()
            // nextIndex() after next() is the app's position plus one in the list as it stands, so
            // orders start at 1 and count only apps kept so far. For example, if the first app of
            // three is removed, the second app also gets 1.
            app.appOrder = iterator.nextIndex()
            setDeviceStateForAppProductExtension(appListHelper, app)
            // while legal terms are not accepted, skip the installed-app checks
            if (requiresUserAgreement && !termsAccepted && showTermsDialog) {
                continue
            }

            val isInstalled = IgniteConnectorImpl.isAppInstalled(context, app.packageName)

            // Remove installed apps from a "selectable" app list.
            if (resources.getBoolean(R.bool.selectableAppList) && isInstalled) {
                Logger.d(TAG + " filterAppList: App is installed: " + app.packageName)
                iterator.remove()
                continue
            }

            // Reached only for apps that are not installed, or for lists that are not selectable.
            if (isInstalled) {
                // Installed apps get an artificially high progress value.
                app.setProgress(200)
            }
        }
    }

    /**
     * Called by the connectivity callback. The result arrives through the LiveData observer set up
     * in customOnViewCreated.
     */
    open fun getAppList() {
        showProgress()
        viewModel.getAppsLiveData(true)
    }

    @VisibleForTesting
    open fun getNumOfSections(): Int {
        // Returns Int.MIN_VALUE while no adapter exists.
        return if (igniteAppListAdapter != null) igniteAppListAdapter!!.getNumOfSections() else Int.MIN_VALUE
    }

    fun isAppListAlreadyShownForCurrentSession(): Boolean {
        return appListHelper.isAppListScreenAlreadyShown
    }

    /**
     * Acts only when the list was not yet shown in this session. It then marks the list shown,
     * stores the current time and reports AppListShownEvent. The adListId added to the metadata
     * may be null if the adapter is not built yet, and nothing is added when the helper returns no
     * metadata.
     */
    fun reportAppListAlreadyShown(isAppListAlreadyShownForCurrentSession: Boolean ) {
        if (!isAppListAlreadyShownForCurrentSession) {
            Logger.d("$TAG appListScreenShown = false. Saving appsListShown and reporting event")
            appListHelper.saveAppListShown(true)
            appListHelper.setAppListSeenTimestampForIntervalWizard(System.currentTimeMillis())
           Ignite.getDefaultController().reportingFacade.report(
                MedusaReportingEvent.AppListShownEvent(
                    appListHelper.createAttributesForReporting(),
                    appListHelper.createMetadataForReporting()?.let { it + ("adListId" to this@AppListFragment.igniteAppListAdapter?.adListId) }
                ),
                viewModel.source
            )
            lastReportedEvent = 7005
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements AppListListenerInterface is kept as the listener.
        if (context is AppListListenerInterface) {
            appListListenerInterface = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customOnCreate(savedInstanceState)
        parseAndSaveBundleArguments(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        customOnCreateView()
        return createRootView(layoutInflater, container)
    }

    private fun customOnCreateView() {

    }

    private fun createRootView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_app_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        customOnActivityCreated(savedInstanceState)
    }

    /**
     * The order matters. customOnViewCreated binds the views and the helper that
     * initOptInController, reporting and the skip logic read. The handler must exist before
     * initManagersAndCallbacks, whose callbacks receive it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        customOnViewCreated(view)
        initOptInController()
        mainHandler = Handler(requireActivity().mainLooper)

        initManagersAndCallbacks()

        reportAppListAlreadyShown(isAppListAlreadyShownForCurrentSession())

        handleSkipButtonsLogic()
    }

    private fun initManagersAndCallbacks() {
        // Both managers come from shared getInstance accessors and are not owned by this fragment.
        igniteConnector = IgniteConnector.getInstance(requireActivity().applicationContext)
        mConnectivityNotificationManager =
            ConnectivityNotificationManager.getInstance(activity)
        connectivityCallbackImpl = createConnectivityCallbackImpl()
        appListConnectorImpl = createAppListConnectorImpl()
        packageSelectedChangedListener = createPackageSelectedListener()
        onAppInstallClickedListener = createOnAppInstallImpl()
    }

    /**
     * Callbacks are removed here to pair with their registration in onResume, so no connector or
     * connectivity events reach a paused fragment.
     */
    override fun onPause() {
        super.onPause()
        customOnPause()
        igniteConnector?.unregisterCallback(appListConnectorImpl)
        mConnectivityNotificationManager?.removeEventListener(connectivityCallbackImpl)
    }

    /**
     * The adapter's selected packages are written back into saved state before a fresh list is
     * requested, so drawAppList can restore them.
     */
    override fun onResume() {
        super.onResume()
        customOnResume()
        igniteConnector?.registerCallback(appListConnectorImpl)
        mConnectivityNotificationManager?.addEventListener(connectivityCallbackImpl)
        igniteAppListAdapter?.updateAppListInstanceStateForSelectedPackages()
        viewModel.getAppsLiveData(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved state is refreshed from the adapter first. fillWithAppListInstanceState then
        // writes it into outState and returns the bundle passed to super.
        igniteAppListAdapter?.updateAppListInstanceStateForSelectedPackages()
        val instanceState = viewModel.savedInstanceState.value
        if (instanceState != null) {
            Logger.e("$TAG Fragment:onSaveInstanceState: instanceState: $instanceState")
            super.onSaveInstanceState(
                with(AppListSavedInstanceState) {
                    outState.fillWithAppListInstanceState(
                    instanceState
                ) }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // appListRecyclerView is lateinit and set only in initViews. The check prevents
        // UninitializedPropertyAccessException when no view was ever created.
        if (::appListRecyclerView.isInitialized) {
            appListRecyclerView.clearOnScrollListeners()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // sessionId is persisted only when present. Removing all callbacks and messages drops any
        // UI update still posted from a getApps response.
        sessionId?.let { appListHelper?.saveCurrentSessionIdToPreferences(it) }
        mainHandler?.removeCallbacksAndMessages(null)
    }

    companion object {
        private val TAG = "[" + AppListFragment::class.java.simpleName + "] "

        private const val ARG_NEW_INSTANCE_APPLIST_OPTIONS = "argNewInstanceAppListOptions"
        private const val ARG_NEW_INSTANCE_SESSION_ID = "argNewInstanceSessionId"
        private const val ARG_NEW_INSTANCE_LIST_TYPE = "argNewInstanceListType"

        /**
         * The keys match those read by parseAndSaveBundleArguments in onCreate. A null options
         * value is stored, then ignored there because it is not an AppListOptions.
         */
        fun newInstance(
            appListOptions: AppListOptions?,
            sessionId: String?,
            listType: Int
        ): AppListFragment {
            val appListFragment = AppListFragment()
            val args = Bundle().apply {
                putSerializable(ARG_NEW_INSTANCE_APPLIST_OPTIONS, appListOptions)
                putString(ARG_NEW_INSTANCE_SESSION_ID, sessionId)
                putInt(ARG_NEW_INSTANCE_LIST_TYPE, listType)
            }
            appListFragment.arguments = args
            return appListFragment
        }
    }
}
