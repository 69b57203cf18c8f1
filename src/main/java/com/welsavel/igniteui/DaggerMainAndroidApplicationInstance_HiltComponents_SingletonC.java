/*
 * Builds and wires the application's object graph with Dagger Hilt. A root singleton component
 * creates the data layer (database, DAOs, repositories, remote services), the use cases and
 * managers behind the facade, and the shared UI helpers. It then hands out child components for
 * retained activity state, activities, fragments, views, view models and services, each of which
 * keeps references to its parents and resolves requests by reaching back into the singleton's
 * providers. Singleton objects are built lazily on first request through id-keyed switching
 * providers wrapped in DoubleCheck, then shared; unscoped objects come from private factory
 * methods that build a fresh instance on every call. The root builder must receive an
 * ApplicationContextModule before build(), and child components are created only through builders
 * obtained from their parent.
 */
package com.welsavel.igniteui;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.ValnoMex.LogiaDeck.Networking.AppDataHandler;
import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.bl.IIgniteFacade;
import com.welsavel.ignite.bl.IgniteFacade;
import com.welsavel.ignite.bl.agent.BroadcastAgent;
import com.welsavel.ignite.bl.agent.BroadcastAgentImpl;
import com.welsavel.ignite.bl.agent.ReportAgent;
import com.welsavel.ignite.bl.agent.ReportAgentImpl;
import com.welsavel.ignite.bl.common.helper.FileHelper;
import com.welsavel.ignite.bl.common.helper.FilterInventoryPackagesHelper;
import com.welsavel.ignite.bl.di.ManagersModule;
import com.welsavel.ignite.bl.managers.ApplicationsManager;
import com.welsavel.ignite.bl.managers.FileManager;
import com.welsavel.ignite.bl.managers.SessionManager;
import com.welsavel.ignite.bl.managers.TaskManagerV2;
import com.welsavel.ignite.bl.usecases.CancelTaskUseCase;
import com.welsavel.ignite.bl.usecases.CheckTaskOwnerUseCase;
import com.welsavel.ignite.bl.usecases.CreateSessionUseCase;
import com.welsavel.ignite.bl.usecases.GenerateTaskIdUseCase;
import com.welsavel.ignite.bl.usecases.GetAppDetailsUseCase;
import com.welsavel.ignite.bl.usecases.GetApplicationsSummariesUseCase;
import com.welsavel.ignite.bl.usecases.GetApplicationsUseCase;
import com.welsavel.ignite.bl.usecases.GetExternalFileDataUseCase;
import com.welsavel.ignite.bl.usecases.GetInventoryUseCase;
import com.welsavel.ignite.bl.usecases.GetTaskInfoUseCase;
import com.welsavel.ignite.bl.usecases.InstallApplicationUseCase;
import com.welsavel.ignite.bl.usecases.IsAuthorisedPropertyUseCase;
import com.welsavel.ignite.bl.usecases.IsAuthorisedSessionUseCase;
import com.welsavel.ignite.bl.usecases.ReconnectToInstallationApplicationUseCase;
import com.welsavel.ignite.bl.usecases.SendAppInstallationBroadcastUseCase;
import com.welsavel.ignite.bl.usecases.SendReportEventUseCase;
import com.welsavel.ignite.bl.usecases.base.ErrorHandler;
import com.welsavel.ignite.cl.IgniteRemoteService;
import com.welsavel.ignite.cl.IgniteRemoteService_MembersInjector;
import com.welsavel.ignite.cl.endpoint.ActionsIgniteApiEndpoint;
import com.welsavel.ignite.cl.endpoint.ApplicationsIgniteApiEndpoints;
import com.welsavel.ignite.cl.endpoint.AuthorizationIgniteApiEndpoints;
import com.welsavel.ignite.cl.endpoint.EndpointsErrorMapper;
import com.welsavel.ignite.cl.endpoint.InstallationIgniteApiEndpoint;
import com.welsavel.ignite.cl.endpoint.LogIgniteApiEndpoint;
import com.welsavel.ignite.cl.endpoint.PropertyIgniteApiEndpoint;
import com.welsavel.ignite.cl.endpoint.TaskIgniteApiEndpoints;
import com.welsavel.ignite.cl.endpoint.VersionIgniteApiEndpoint;
import com.welsavel.ignite.cl.receiver.ClientReceiver;
import com.welsavel.ignite.cl.receiver.ClientReceiver_MembersInjector;
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.controller.IgniteEngineController;
import com.welsavel.ignite.dl.IgniteDatabase;
import com.welsavel.ignite.dl.daos.ApplicationDao;
import com.welsavel.ignite.dl.daos.SessionDao;
import com.welsavel.ignite.dl.daos.TaskInfoDao;
import com.welsavel.ignite.dl.daos.ThrottableNotificationDao;
import com.welsavel.ignite.dl.di.ConfigModule;
import com.welsavel.ignite.dl.di.ConfigModule_ProvideIgniteConfigFactory;
import com.welsavel.ignite.dl.di.CoroutineDispatcherModule;
import com.welsavel.ignite.dl.di.CoroutineDispatcherModule_ProvideCoroutineDispatcherProviderFactory;
import com.welsavel.ignite.dl.di.DatabaseModule;
import com.welsavel.ignite.dl.di.DatabaseModule_ProvideApplicationDaoFactory;
import com.welsavel.ignite.dl.di.DatabaseModule_ProvideDatabaseFactory;
import com.welsavel.ignite.dl.di.DatabaseModule_ProvideSessionDaoFactory;
import com.welsavel.ignite.dl.di.DatabaseModule_ProvideTaskInfoDaoFactory;
import com.welsavel.ignite.dl.di.DatabaseModule_ProvideThrottableNotificationDaoFactory;
import com.welsavel.ignite.dl.di.RemoteDataModule;
import com.welsavel.ignite.dl.di.RemoteDataModule_ProvideApiApkFetchServiceFactory;
import com.welsavel.ignite.dl.di.RemoteDataModule_ProvideApiAuthenticationServiceFactory;
import com.welsavel.ignite.dl.di.RemoteDataModule_ProvideApiPolicyServiceFactory;
import com.welsavel.ignite.dl.di.RepositoryModule;
import com.welsavel.ignite.dl.di.RepositoryModule_RepositoryModuleProviders_ProvideAppDataHandlerFactory;
import com.welsavel.ignite.dl.di.RepositoryModule_RepositoryModuleProviders_ProvideIgniteSecureStorageFactory;
import com.welsavel.ignite.dl.di.RepositoryModule_RepositoryModuleProviders_ProvideJwtValidatorFactory;
import com.welsavel.ignite.dl.di.RepositoryModule_RepositoryModuleProviders_ProvideReachabilityMangerFactory;
import com.welsavel.ignite.dl.di.RepositoryModule_RepositoryModuleProviders_ProvideUserConfigFactory;
import com.welsavel.ignite.dl.remote.IgniteApiApkFetchRemoteService;
import com.welsavel.ignite.dl.remote.IgniteApiAuthenticationRemoteService;
import com.welsavel.ignite.dl.remote.IgniteApiPolicyRemoteService;
import com.welsavel.ignite.dl.remote.IgniteApiRetrofitServiceFactory;
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository;
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepositoryImpl;
import com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepository;
import com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepositoryImpl;
import com.welsavel.ignite.dl.repositories.session.ServiceApiJwtValidator;
import com.welsavel.ignite.dl.repositories.session.SessionRepository;
import com.welsavel.ignite.dl.repositories.session.SessionRepositoryImpl;
import com.welsavel.ignite.dl.repositories.task.TasksRepository;
import com.welsavel.ignite.dl.repositories.task.TasksRepositoryImpl;
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils;
import com.welsavel.ignite.event.ActionManager;
import com.welsavel.ignite.event.EventManager;
import com.welsavel.ignite.jobs.reachability.ReachabilityManager;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.igniteui.activity.AppDetailsWebViewActivity;
import com.welsavel.igniteui.activity.AppSettingsActivity;
import com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity;
import com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity_MembersInjector;
import com.welsavel.igniteui.activity.PrivacyPolicyActivity;
import com.welsavel.igniteui.activity.PrivacyPolicyActivity_MembersInjector;
import com.welsavel.igniteui.activity.deeplink.DeepLinkActivity;
import com.welsavel.igniteui.appdetails.logic.AppDetailsFragmentPresenter;
import com.welsavel.igniteui.appdetails.logic.AppDetailsViewPresenter;
import com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity;
import com.welsavel.igniteui.appdetails.ui.activity.AppDetailsActivity_MembersInjector;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment_MembersInjector;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsErrorFragment;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsImageSliderFragment;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsLoadingFragment;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsWebViewFragment;
import com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel;
import com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.appdetails.viewmodel.DeepLinkActivityViewModel;
import com.welsavel.igniteui.appdetails.viewmodel.DeepLinkActivityViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel;
import com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel;
import com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.appdetails.viewmodel.ModalActivityViewModel;
import com.welsavel.igniteui.appdetails.viewmodel.ModalActivityViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.appdetails.viewmodel.NotificationsActivityViewModel;
import com.welsavel.igniteui.appdetails.viewmodel.NotificationsActivityViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.appdetails.viewmodel.TestActivityViewModel;
import com.welsavel.igniteui.appdetails.viewmodel.TestActivityViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvideActionManagerFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvideConnectivityNotificationManagerFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvideDbHelperFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvideEventManagerFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvideIgniteControllerFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvideIgniteEngineControllerFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvidesDynamicResponseStorageUtilsFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvidesOdfeHelperFactory;
import com.welsavel.igniteui.di.CoreModule_CoreModuleProviders_ProvidesOptInFotaStorageUtilsFactory;
import com.welsavel.igniteui.di.SfbxHiltModule_ProvideSfbxApiFactory;
import com.welsavel.igniteui.di.ViewModelModule_ProvideWizardViewModelFactory;
import com.welsavel.igniteui.fota.OptInFotaStorageUtils;
import com.welsavel.igniteui.fragment.IgniteWizardFragment;
import com.welsavel.igniteui.fragment.InstallPageFragment;
import com.welsavel.igniteui.fragment.WebViewFragment;
import com.welsavel.igniteui.fragment.WelcomeScreenFragment;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListFragment;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListModule_ProvideAppListResourcesFactory;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListModule_ProvideAppListUseCasesFactory;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListModule_ProvideAppListViewModelFactory;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListModule_ProvideIgniteConnectorFactory;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListModule_ProvideIntegrationControllerFactory;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListModule_ProvideMainRepoFactory;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.fragment.applist.mvvm.business_usecases.AppListUseCases;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.integration.IntegrationController;
import com.welsavel.igniteui.menu.ModalActivity;
import com.welsavel.igniteui.menu.ModalActivity_MembersInjector;
import com.welsavel.igniteui.menu.ModalWebFragment;
import com.welsavel.igniteui.newdynamic.DynamicOptOutDialogActivity;
import com.welsavel.igniteui.newdynamic.DynamicOptOutDialogViewModel;
import com.welsavel.igniteui.newdynamic.DynamicOptOutDialogViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.notification.ConnectivityNotificationManager;
import com.welsavel.igniteui.odfe.OdfeHelper;
import com.welsavel.igniteui.receiver.CancelNotificationBroadcastReceiver;
import com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver;
import com.welsavel.igniteui.receiver.GlobalNotificationBroadcastReceiver;
import com.welsavel.igniteui.receiver.LocaleChangedBroadcastReceiver;
import com.welsavel.igniteui.receiver.NotificationActionsBroadcastReceiver;
import com.welsavel.igniteui.receiver.SilentInstallNotificationManagerBroadcastReceiver;
import com.welsavel.igniteui.util.AfterWizardHelper;
import com.welsavel.igniteui.util.AppListResources;
import com.welsavel.igniteui.viewmodel.AppSettingsViewModel;
import com.welsavel.igniteui.viewmodel.AppSettingsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.viewmodel.WebViewModel;
import com.welsavel.igniteui.viewmodel.WebViewModel_HiltModules_KeyModule_ProvideFactory;
import com.welsavel.igniteui.web.wizard.SfbxApi;
import com.welsavel.igniteui.web.wizardv3.ui.WizardActivity;
import com.welsavel.igniteui.web.wizardv3.ui.WizardActivity_MembersInjector;
import com.welsavel.igniteui.web.wizardv3.ui.WizardViewModel;
import com.welsavel.igniteui.web.wizardv3.ui.WizardViewModel_HiltModules_KeyModule_ProvideFactory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Entry point for creating the root component: callers obtain a Builder, supply the required
 * context module and call build() to get the component that owns every singleton below.
 */
@DaggerGenerated
public final class DaggerMainAndroidApplicationInstance_HiltComponents_SingletonC {
  /**
   * Each call returns a fresh Builder, so two builds yield two independent graphs whose singletons
   * are never shared with each other.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects module instances for the root component; each setter rejects null immediately and
   * returns this for chaining, and build() replaces any optional module left unset with a default
   * instance.
   */
  public static final class Builder {
    /**
     * Required: build() throws if this is never set, because every context-dependent binding in
     * the graph reads the application context from this module.
     */
    private ApplicationContextModule applicationContextModule;

    /**
     * The remaining module fields are optional; when still null at build() each is replaced by a
     * no-argument instance, so setting one only replaces that default.
     */
    private ConfigModule configModule;

    private CoroutineDispatcherModule coroutineDispatcherModule;

    private DatabaseModule databaseModule;

    private RemoteDataModule remoteDataModule;

    private RepositoryModule.RepositoryModuleProviders repositoryModuleProviders;

    private Builder() {
    }

    @Deprecated
    public Builder managersModule(ManagersModule managersModule) {
      Preconditions.checkNotNull(managersModule);
      return this;
    }

    /**
     * Preconditions.checkNotNull runs before assignment, so a null argument throws
     * NullPointerException here rather than surfacing later in build() or at first use of a
     * binding.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Same null check as the other setters; a later call on the same Builder overwrites the
     * earlier module.
     */
    public Builder configModule(ConfigModule configModule) {
      this.configModule = Preconditions.checkNotNull(configModule);
      return this;
    }

    public Builder coroutineDispatcherModule(CoroutineDispatcherModule coroutineDispatcherModule) {
      this.coroutineDispatcherModule = Preconditions.checkNotNull(coroutineDispatcherModule);
      return this;
    }

    public Builder databaseModule(DatabaseModule databaseModule) {
      this.databaseModule = Preconditions.checkNotNull(databaseModule);
      return this;
    }

    public Builder remoteDataModule(RemoteDataModule remoteDataModule) {
      this.remoteDataModule = Preconditions.checkNotNull(remoteDataModule);
      return this;
    }

    public Builder repositoryModuleProviders(
        RepositoryModule.RepositoryModuleProviders repositoryModuleProviders) {
      this.repositoryModuleProviders = Preconditions.checkNotNull(repositoryModuleProviders);
      return this;
    }

    /**
     * Checks the required module first, so a missing context module throws IllegalStateException
     * before any default module is created. Example: builder().build() fails, while
     * builder().applicationContextModule(m).build() succeeds and fills in five default modules
     * (config, coroutine dispatcher, database, remote data and repository providers).
     */
    public MainAndroidApplicationInstance_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      if (configModule == null) {
        this.configModule = new ConfigModule();
      }
      if (coroutineDispatcherModule == null) {
        this.coroutineDispatcherModule = new CoroutineDispatcherModule();
      }
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      if (remoteDataModule == null) {
        this.remoteDataModule = new RemoteDataModule();
      }
      if (repositoryModuleProviders == null) {
        this.repositoryModuleProviders = new RepositoryModule.RepositoryModuleProviders();
      }
      // The modules are passed by reference; calling build() twice on one Builder gives two
      // components that share these module objects but build their own singletons.
      return new SingletonCImpl(applicationContextModule, configModule, coroutineDispatcherModule, databaseModule, remoteDataModule, repositoryModuleProviders);
    }
  }

  /**
   * Root component implementation: holds the modules, one provider per singleton binding and
   * factory methods for unscoped bindings; every child component and the view-model switching
   * provider reach back into it for shared objects.
   */
  private static final class SingletonCImpl extends MainAndroidApplicationInstance_HiltComponents.SingletonC {
    /**
     * Module fields are read whenever a factory method or a SwitchingProvider case builds an
     * object, not only during construction, so they must stay assigned for the component's
     * lifetime.
     */
    private final ApplicationContextModule applicationContextModule;

    private final DatabaseModule databaseModule;

    private final RepositoryModule.RepositoryModuleProviders repositoryModuleProviders;

    private final RemoteDataModule remoteDataModule;

    private final CoroutineDispatcherModule coroutineDispatcherModule;

    private final ConfigModule configModule;

    /**
     * Self-reference handed to nested providers and builders so they can call this component's
     * private factories and provider fields.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Each Provider field below is either a DoubleCheck wrapper, which builds its object on the
     * first get() and returns that same instance afterwards, or a raw SwitchingProvider (the
     * fields ending in Impl), which builds a new object on every get().
     */
    private Provider<ErrorHandler> errorHandlerProvider;

    /**
     * Source of the single database; the four DAO providers below all call into it, so they end up
     * sharing one IgniteDatabase.
     */
    private Provider<IgniteDatabase> databaseProvider;

    private Provider<ApplicationDao> applicationDaoProvider;

    private Provider<TaskInfoDao> taskInfoDaoProvider;

    private Provider<IgniteApiRetrofitServiceFactory> apiRetrofitServiceFactoryProvider;

    /**
     * Raw provider for the applications repository; the paired field below wraps it, and the
     * factory methods read only the wrapped one, so they all receive the same repository.
     */
    private Provider<ApplicationsRepository> applicationsRepositoryImpl;

    private Provider<ApplicationsRepository> applicationsRepositoryProvider;

    /**
     * Shared dispatcher provider passed to most use cases below; the ones that take none are
     * GenerateTaskIdUseCase, the broadcast, report, reconnect and install use cases.
     */
    private Provider<CoroutinesDispatcherProvider> coroutineDispatcherProviderProvider;

    private Provider<BroadcastAgent> broadcastAgentImpl;

    private Provider<BroadcastAgent> broadcastAgentProvider;

    private Provider<ReportAgent> reportAgentImpl;

    private Provider<ReportAgent> reportAgentProvider;

    private Provider<SessionDao> sessionDaoProvider;

    private Provider<SessionRepository> sessionRepositoryImpl;

    private Provider<SessionRepository> sessionRepositoryProvider;

    private Provider<SessionManager> sessionManagerProvider;

    private Provider<TasksRepository> tasksRepositoryImpl;

    private Provider<TasksRepository> tasksRepositoryProvider;

    /**
     * Raw facade provider; igniteFacadeProvider wraps it so ClientReceiver and every
     * remote-service endpoint receive one shared facade.
     */
    private Provider<IIgniteFacade> igniteFacadeImpl;

    private Provider<IIgniteFacade> igniteFacadeProvider;

    private Provider<IntegrationController> integrationControllerProvider;

    /**
     * MainRepo is resolved from this component's own package; as a singleton it is the same object
     * in all ten view models built by ViewModelCImpl, in AppListUseCases, AppListViewModel and
     * WizardViewModel.
     */
    private Provider<MainRepo> mainRepoProvider;

    private Provider<IgniteConnector> igniteConnectorProvider;

    private Provider<AppListResources> appListResourcesProvider;

    private Provider<AppListUseCases> appListUseCasesProvider;

    /**
     * Singleton view model: the same instance is injected into MainActivity and returned from the
     * Hilt view-model map, unlike the per-request view models in ViewModelCImpl.
     */
    private Provider<AppListViewModel> appListViewModelProvider;

    /**
     * One AfterWizardHelper is shared by all five activities that inject it: WizardActivity,
     * MainActivity, ModalActivity, IgniteLauncherLoadingActivity and PrivacyPolicyActivity.
     */
    private Provider<AfterWizardHelper> afterWizardHelperProvider;

    /**
     * Single IgniteController from which DBHelper, IgniteEngineController, EventManager and
     * ActionManager are derived on each request.
     */
    private Provider<IgniteController> igniteControllerProvider;

    /**
     * Both presenters are singletons, so AppDetailsActivity and AppDetailsContentFragment receive
     * the very same presenter objects.
     */
    private Provider<AppDetailsFragmentPresenter> appDetailsFragmentPresenterProvider;

    private Provider<AppDetailsViewPresenter> appDetailsViewPresenterProvider;

    private Provider<OptInFotaStorageUtils> optInFotaStorageUtilsProvider;

    private Provider<OdfeHelper> odfeHelperProvider;

    private Provider<DynamicResponseStorageUtils> dynamicResponseStorageUtilsProvider;

    private Provider<WizardViewModel> wizardViewModelProvider;

    private Provider<ThrottableNotificationDao> throttableNotificationDaoProvider;

    private Provider<ThrottableNotificationRepository> throttableNotificationRepositoryImpl;

    private Provider<ThrottableNotificationRepository> throttableNotificationRepositoryProvider;

    /**
     * Stores the modules before initialize runs because the providers created there read these
     * fields later when get() is called; no object of the graph is built during construction.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam,
        ConfigModule configModuleParam, CoroutineDispatcherModule coroutineDispatcherModuleParam,
        DatabaseModule databaseModuleParam, RemoteDataModule remoteDataModuleParam,
        RepositoryModule.RepositoryModuleProviders repositoryModuleProvidersParam) {
      this.applicationContextModule = applicationContextModuleParam;
      this.databaseModule = databaseModuleParam;
      this.repositoryModuleProviders = repositoryModuleProvidersParam;
      this.remoteDataModule = remoteDataModuleParam;
      this.coroutineDispatcherModule = coroutineDispatcherModuleParam;
      this.configModule = configModuleParam;
      initialize(applicationContextModuleParam, configModuleParam, coroutineDispatcherModuleParam, databaseModuleParam, remoteDataModuleParam, repositoryModuleProvidersParam);

    }

    /**
     * The application object has no injected members, so this leaves it unchanged.
     */
    @Override
    public void injectMainAndroidApplicationInstance(
        MainAndroidApplicationInstance mainAndroidApplicationInstance) {
    }

    /**
     * No module contributes to this multibound set, so it is always empty.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Asks ConfigModule on every call; nothing here caches the result, so whether callers see one
     * IgniteConfig depends on the module.
     */
    @Override
    public IgniteConfig getIgniteConfig() {
      return ConfigModule_ProvideIgniteConfigFactory.provideIgniteConfig(configModule);
    }

    /**
     * Each call creates a new retained-component builder bound to this singleton; the caller must
     * set a SavedStateHandleHolder before build().
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Each call creates a new service-component builder; the caller must set the Service before
     * build().
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Creates every singleton provider without building any object; construction waits for the
     * first get(). A SwitchingProvider case reads other provider fields at get() time, so any
     * field a case touches must be assigned here before the component is handed out, while the
     * order of assignments here does not matter as nothing calls get() during this method. The ids
     * used run from 0 to 29 with no gaps or repeats, each matching one case in
     * SwitchingProvider.get().
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam,
        final ConfigModule configModuleParam,
        final CoroutineDispatcherModule coroutineDispatcherModuleParam,
        final DatabaseModule databaseModuleParam, final RemoteDataModule remoteDataModuleParam,
        final RepositoryModule.RepositoryModuleProviders repositoryModuleProvidersParam) {
      // One ErrorHandler: every use case built by the factory methods below receives this same
      // instance.
      this.errorHandlerProvider = DoubleCheck.provider(new SwitchingProvider<ErrorHandler>(singletonCImpl, 1));
      // The database is built on the first DAO request, since ids 3, 5, 12 and 29 all call
      // databaseProvider.get(); DoubleCheck makes those four DAOs share one IgniteDatabase.
      this.databaseProvider = DoubleCheck.provider(new SwitchingProvider<IgniteDatabase>(singletonCImpl, 4));
      this.applicationDaoProvider = DoubleCheck.provider(new SwitchingProvider<ApplicationDao>(singletonCImpl, 3));
      this.taskInfoDaoProvider = DoubleCheck.provider(new SwitchingProvider<TaskInfoDao>(singletonCImpl, 5));
      // The Retrofit service factory is shared by the policy, authentication and APK-fetch remote
      // services, although those services are produced anew by their factory methods on each call.
      this.apiRetrofitServiceFactoryProvider = DoubleCheck.provider(new SwitchingProvider<IgniteApiRetrofitServiceFactory>(singletonCImpl, 6));
      this.applicationsRepositoryImpl = new SwitchingProvider<ApplicationsRepository>(singletonCImpl, 2);
      this.applicationsRepositoryProvider = DoubleCheck.provider(applicationsRepositoryImpl);
      // Memoized here, so repeated calls to the module's dispatcher factory happen at most once
      // per component.
      this.coroutineDispatcherProviderProvider = DoubleCheck.provider(new SwitchingProvider<CoroutinesDispatcherProvider>(singletonCImpl, 7));
      this.broadcastAgentImpl = new SwitchingProvider<BroadcastAgent>(singletonCImpl, 8);
      this.broadcastAgentProvider = DoubleCheck.provider(broadcastAgentImpl);
      this.reportAgentImpl = new SwitchingProvider<ReportAgent>(singletonCImpl, 9);
      this.reportAgentProvider = DoubleCheck.provider(reportAgentImpl);
      // SessionDao is requested only by SessionRepositoryImpl in the shown graph, so it is first
      // built when the session repository is.
      this.sessionDaoProvider = DoubleCheck.provider(new SwitchingProvider<SessionDao>(singletonCImpl, 12));
      this.sessionRepositoryImpl = new SwitchingProvider<SessionRepository>(singletonCImpl, 11);
      this.sessionRepositoryProvider = DoubleCheck.provider(sessionRepositoryImpl);
      // SessionManager is a singleton built from three unscoped use cases; because only this case
      // calls those use-case factories, each of them is created once per component.
      this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SessionManager>(singletonCImpl, 10));
      this.tasksRepositoryImpl = new SwitchingProvider<TasksRepository>(singletonCImpl, 13);
      this.tasksRepositoryProvider = DoubleCheck.provider(tasksRepositoryImpl);
      // Id 0 is the widest binding: its first get() cascades into the applications, session, task
      // and file managers and, through them, the repositories, DAOs, database and remote services.
      this.igniteFacadeImpl = new SwitchingProvider<IIgniteFacade>(singletonCImpl, 0);
      this.igniteFacadeProvider = DoubleCheck.provider(igniteFacadeImpl);
      // The four app-list dependencies are singletons, so AppListUseCases and AppListViewModel
      // share the same IntegrationController, MainRepo, IgniteConnector and AppListResources.
      this.integrationControllerProvider = DoubleCheck.provider(new SwitchingProvider<IntegrationController>(singletonCImpl, 16));
      this.mainRepoProvider = DoubleCheck.provider(new SwitchingProvider<MainRepo>(singletonCImpl, 17));
      this.igniteConnectorProvider = DoubleCheck.provider(new SwitchingProvider<IgniteConnector>(singletonCImpl, 18));
      this.appListResourcesProvider = DoubleCheck.provider(new SwitchingProvider<AppListResources>(singletonCImpl, 19));
      this.appListUseCasesProvider = DoubleCheck.provider(new SwitchingProvider<AppListUseCases>(singletonCImpl, 15));
      // Depends on appListUseCasesProvider, which is assigned on the line above; since
      // construction is deferred, the assignment order here has no effect on which objects are
      // built.
      this.appListViewModelProvider = DoubleCheck.provider(new SwitchingProvider<AppListViewModel>(singletonCImpl, 14));
      this.afterWizardHelperProvider = DoubleCheck.provider(new SwitchingProvider<AfterWizardHelper>(singletonCImpl, 20));
      this.igniteControllerProvider = DoubleCheck.provider(new SwitchingProvider<IgniteController>(singletonCImpl, 21));
      this.appDetailsFragmentPresenterProvider = DoubleCheck.provider(new SwitchingProvider<AppDetailsFragmentPresenter>(singletonCImpl, 22));
      this.appDetailsViewPresenterProvider = DoubleCheck.provider(new SwitchingProvider<AppDetailsViewPresenter>(singletonCImpl, 23));
      this.optInFotaStorageUtilsProvider = DoubleCheck.provider(new SwitchingProvider<OptInFotaStorageUtils>(singletonCImpl, 25));
      this.odfeHelperProvider = DoubleCheck.provider(new SwitchingProvider<OdfeHelper>(singletonCImpl, 26));
      this.dynamicResponseStorageUtilsProvider = DoubleCheck.provider(new SwitchingProvider<DynamicResponseStorageUtils>(singletonCImpl, 27));
      // Singleton view model: WizardActivity and the Hilt view-model map both receive this one
      // instance.
      this.wizardViewModelProvider = DoubleCheck.provider(new SwitchingProvider<WizardViewModel>(singletonCImpl, 24));
      this.throttableNotificationDaoProvider = DoubleCheck.provider(new SwitchingProvider<ThrottableNotificationDao>(singletonCImpl, 29));
      this.throttableNotificationRepositoryImpl = new SwitchingProvider<ThrottableNotificationRepository>(singletonCImpl, 28);
      // Wrapping the raw provider means NotificationsActivityViewModel always receives the same
      // notification repository, even though the view model itself is rebuilt per request.
      this.throttableNotificationRepositoryProvider = DoubleCheck.provider(throttableNotificationRepositoryImpl);
    }

    /**
     * This receiver has no injected members, so the method leaves it unchanged; the same holds for
     * every other receiver method with an empty body here.
     */
    @Override
    public void injectSilentInstallNotificationManagerBroadcastReceiver(
        SilentInstallNotificationManagerBroadcastReceiver silentInstallNotificationManagerBroadcastReceiver) {
    }

    @Override
    public void injectLocaleChangedBroadcastReceiver(
        LocaleChangedBroadcastReceiver localeChangedBroadcastReceiver) {
    }

    @Override
    public void injectGlobalNotificationBroadcastReceiver(
        GlobalNotificationBroadcastReceiver globalNotificationBroadcastReceiver) {
    }

    /**
     * Among the receivers only ClientReceiver gets a dependency: the singleton facade, set through
     * the helper below.
     */
    @Override
    public void injectClientReceiver(ClientReceiver clientReceiver) {
      injectClientReceiver2(clientReceiver);
    }

    @Override
    public void injectDeepLinkHandledBroadcastReceiver(
        DeepLinkHandledBroadcastReceiver deepLinkHandledBroadcastReceiver) {
    }

    @Override
    public void injectNotificationActionsBroadcastReceiver(
        NotificationActionsBroadcastReceiver notificationActionsBroadcastReceiver) {
    }

    @Override
    public void injectCancelNotificationBroadcastReceiver(
        CancelNotificationBroadcastReceiver cancelNotificationBroadcastReceiver) {
    }

    /**
     * Unscoped: each call builds a new TaskManagerV2 and four new use cases, which still share the
     * singleton ErrorHandler, TasksRepository and dispatcher provider. Only the facade case calls
     * it, so in practice it runs once per component.
     */
    private TaskManagerV2 taskManagerV2() {
      return new TaskManagerV2(generateTaskIdUseCase(), getTaskInfoUseCase(), cancelTaskUseCase(), checkTaskOwnerUseCase());
    }

    /**
     * GenerateTaskIdUseCase takes no dispatcher provider, unlike the other three task use cases;
     * argument order follows each constructor.
     */
    private GenerateTaskIdUseCase generateTaskIdUseCase() {
      return new GenerateTaskIdUseCase(errorHandlerProvider.get(), tasksRepositoryProvider.get());
    }

    private GetTaskInfoUseCase getTaskInfoUseCase() {
      return new GetTaskInfoUseCase(errorHandlerProvider.get(), tasksRepositoryProvider.get(), coroutineDispatcherProviderProvider.get());
    }

    private CancelTaskUseCase cancelTaskUseCase() {
      return new CancelTaskUseCase(errorHandlerProvider.get(), coroutineDispatcherProviderProvider.get(), tasksRepositoryProvider.get());
    }

    private CheckTaskOwnerUseCase checkTaskOwnerUseCase() {
      return new CheckTaskOwnerUseCase(errorHandlerProvider.get(), coroutineDispatcherProviderProvider.get(), tasksRepositoryProvider.get());
    }

    /**
     * The three session use cases are created only for SessionManager, so each exists once; all
     * share the singleton session repository.
     */
    private CreateSessionUseCase createSessionUseCase() {
      return new CreateSessionUseCase(errorHandlerProvider.get(), sessionRepositoryProvider.get(), coroutineDispatcherProviderProvider.get());
    }

    /**
     * Session authorisation also needs the applications repository; if the facade has already been
     * built, this gets the cached repository instead of creating a new one.
     */
    private IsAuthorisedSessionUseCase isAuthorisedSessionUseCase() {
      return new IsAuthorisedSessionUseCase(errorHandlerProvider.get(), sessionRepositoryProvider.get(), applicationsRepositoryProvider.get(), coroutineDispatcherProviderProvider.get());
    }

    private IsAuthorisedPropertyUseCase isAuthorisedPropertyUseCase() {
      return new IsAuthorisedPropertyUseCase(errorHandlerProvider.get(), sessionRepositoryProvider.get(), coroutineDispatcherProviderProvider.get());
    }

    /**
     * Builds eight fresh use cases per call, all reading the one shared applications repository;
     * only the facade case calls it, so it runs once per component.
     */
    private ApplicationsManager applicationsManager() {
      return new ApplicationsManager(getApplicationsUseCase(), getApplicationsSummariesUseCase(), getAppDetailsUseCase(), sendAppInstallationBroadcastUseCase(), sendReportEventUseCase(), installApplicationUseCase(), reconnectToInstallationApplicationUseCase(), getInventoryUseCase());
    }

    private GetApplicationsUseCase getApplicationsUseCase() {
      return new GetApplicationsUseCase(errorHandlerProvider.get(), applicationsRepositoryProvider.get(), coroutineDispatcherProviderProvider.get());
    }

    private GetApplicationsSummariesUseCase getApplicationsSummariesUseCase() {
      return new GetApplicationsSummariesUseCase(errorHandlerProvider.get(), applicationsRepositoryProvider.get(), coroutineDispatcherProviderProvider.get());
    }

    private GetAppDetailsUseCase getAppDetailsUseCase() {
      return new GetAppDetailsUseCase(errorHandlerProvider.get(), applicationsRepositoryProvider.get(), coroutineDispatcherProviderProvider.get());
    }

    /**
     * The broadcast use case reads the singleton BroadcastAgent, so all broadcast sends go through
     * one agent.
     */
    private SendAppInstallationBroadcastUseCase sendAppInstallationBroadcastUseCase() {
      return new SendAppInstallationBroadcastUseCase(errorHandlerProvider.get(), broadcastAgentProvider.get());
    }

    /**
     * Reporting needs both the singleton ReportAgent and the applications repository, so first use
     * can trigger the repository's construction.
     */
    private SendReportEventUseCase sendReportEventUseCase() {
      return new SendReportEventUseCase(errorHandlerProvider.get(), reportAgentProvider.get(), applicationsRepositoryProvider.get());
    }

    private ReconnectToInstallationApplicationUseCase reconnectToInstallationApplicationUseCase() {
      return new ReconnectToInstallationApplicationUseCase(errorHandlerProvider.get(), applicationsRepositoryProvider.get());
    }

    /**
     * Unlike the other application use cases, this one also receives a newly built
     * FilterInventoryPackagesHelper on every call.
     */
    private GetInventoryUseCase getInventoryUseCase() {
      return new GetInventoryUseCase(errorHandlerProvider.get(), applicationsRepositoryProvider.get(), coroutineDispatcherProviderProvider.get(), filterInventoryPackagesHelper());
    }

    /**
     * Unscoped: a new helper per call, built from the application context rather than any activity
     * context.
     */
    private FilterInventoryPackagesHelper filterInventoryPackagesHelper() {
      return new FilterInventoryPackagesHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private InstallApplicationUseCase installApplicationUseCase() {
      return new InstallApplicationUseCase(errorHandlerProvider.get(), applicationsRepositoryProvider.get());
    }

    /**
     * Chain behind FileManager: FileManager gets this use case, which gets a fresh FileHelper;
     * none of the three objects is shared.
     */
    private GetExternalFileDataUseCase getExternalFileDataUseCase() {
      return new GetExternalFileDataUseCase(errorHandlerProvider.get(), coroutineDispatcherProviderProvider.get(), fileHelper());
    }

    private FileHelper fileHelper() {
      return new FileHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Only the facade case calls this, so one FileManager exists per facade.
     */
    private FileManager fileManager() {
      return new FileManager(getExternalFileDataUseCase());
    }

    /**
     * Calls the repository module on every request; both ApplicationsRepositoryImpl and
     * SessionRepositoryImpl ask for it, so the module factory runs twice, and whether they share
     * one manager depends on the module.
     */
    private ReachabilityManager reachabilityManager() {
      return RepositoryModule_RepositoryModuleProviders_ProvideReachabilityMangerFactory.provideReachabilityManger(repositoryModuleProviders, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Used only by SessionRepositoryImpl, so the module is asked once when the session repository
     * is first built.
     */
    private ServiceApiJwtValidator serviceApiJwtValidator() {
      return RepositoryModule_RepositoryModuleProviders_ProvideJwtValidatorFactory.provideJwtValidator(repositoryModuleProviders, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Called from the applications repository case only; the secure storage comes from the
     * repository module with the application context.
     */
    private IgniteSecureStorage igniteSecureStorage() {
      return RepositoryModule_RepositoryModuleProviders_ProvideIgniteSecureStorageFactory.provideIgniteSecureStorage(repositoryModuleProviders, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Like the secure storage, requested once through the applications repository case.
     */
    private AppDataHandler appDataHandler() {
      return RepositoryModule_RepositoryModuleProviders_ProvideAppDataHandlerFactory.provideAppDataHandler(repositoryModuleProviders, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * The policy service is requested by both the applications and session repositories; the
     * module factory runs once for each, each time with the same shared Retrofit service factory.
     */
    private IgniteApiPolicyRemoteService igniteApiPolicyRemoteService() {
      return RemoteDataModule_ProvideApiPolicyServiceFactory.provideApiPolicyService(remoteDataModule, apiRetrofitServiceFactoryProvider.get());
    }

    /**
     * Authentication service reaches only SessionRepositoryImpl in the shown graph.
     */
    private IgniteApiAuthenticationRemoteService igniteApiAuthenticationRemoteService() {
      return RemoteDataModule_ProvideApiAuthenticationServiceFactory.provideApiAuthenticationService(remoteDataModule, apiRetrofitServiceFactoryProvider.get());
    }

    /**
     * APK-fetch service reaches only ApplicationsRepositoryImpl in the shown graph.
     */
    private IgniteApiApkFetchRemoteService igniteApiApkFetchRemoteService() {
      return RemoteDataModule_ProvideApiApkFetchServiceFactory.provideApiApkFetchService(remoteDataModule, apiRetrofitServiceFactoryProvider.get());
    }

    /**
     * DBHelper, and the three managers below, are derived from the singleton IgniteController by a
     * module call on each request; the first call builds the controller.
     */
    private DBHelper dBHelper() {
      return CoreModule_CoreModuleProviders_ProvideDbHelperFactory.provideDbHelper(igniteControllerProvider.get());
    }

    /**
     * Called for every AppDetailsContentFragment injection, so each fragment triggers one module
     * call against the same controller.
     */
    private IgniteEngineController igniteEngineController() {
      return CoreModule_CoreModuleProviders_ProvideIgniteEngineControllerFactory.provideIgniteEngineController(igniteControllerProvider.get());
    }

    /**
     * Asked on each IgniteLauncherLoadingActivity injection, together with the ActionManager
     * below.
     */
    private EventManager eventManager() {
      return CoreModule_CoreModuleProviders_ProvideEventManagerFactory.provideEventManager(igniteControllerProvider.get());
    }

    private ActionManager actionManager() {
      return CoreModule_CoreModuleProviders_ProvideActionManagerFactory.provideActionManager(igniteControllerProvider.get());
    }

    /**
     * Unscoped: AppSettingsViewModel and WebViewModel each get the result of a separate module
     * call with the application context.
     */
    private ConnectivityNotificationManager connectivityNotificationManager() {
      return CoreModule_CoreModuleProviders_ProvideConnectivityNotificationManagerFactory.provideConnectivityNotificationManager(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Sets the facade through the members injector; the first injection builds the facade and its
     * whole dependency chain if nothing has yet.
     */
    private ClientReceiver injectClientReceiver2(ClientReceiver instance) {
      ClientReceiver_MembersInjector.injectIgniteFacade(instance, igniteFacadeProvider.get());
      return instance;
    }

    /**
     * Exposed on the component interface; each call asks the Sfbx module factory with the
     * application context, and nothing here caches it.
     */
    @Override
    public SfbxApi sfbxApi() {
      return SfbxHiltModule_ProvideSfbxApiFactory.provideSfbxApi(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * One class serves all 30 singleton bindings: the id picks what get() constructs. It keeps no
     * cache itself; memoization comes from the DoubleCheck wrapper applied in initialize.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * The unchecked cast holds only because each id is paired with its type in initialize; for
       * example id 4 is created as SwitchingProvider<IgniteDatabase> and case 4 returns the
       * database. A mismatched pair would fail with ClassCastException at the caller.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.welsavel.ignite.bl.IIgniteFacade 
          // Java evaluates the arguments left to right: applicationsManager() first forces the
          // applications repository, its DAOs and the database; then the session manager and its
          // repository, then the task manager and tasks repository, then the file manager.
          return (T) new IgniteFacade(singletonCImpl.applicationsManager(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.taskManagerV2(), singletonCImpl.fileManager());

          case 1: // com.welsavel.ignite.bl.usecases.base.ErrorHandler 
          // No dependencies; shared through DoubleCheck by every use case.
          return (T) new ErrorHandler();

          case 2: // com.welsavel.ignite.dl.repositories.application.ApplicationsRepositoryImpl 
          // First get() asks for the ApplicationDao, which runs case 3, which runs case 4 to build
          // the database; the TaskInfoDao then runs case 5 and reuses that cached database. The
          // remaining arguments come from unscoped factory methods.
          return (T) new ApplicationsRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationDaoProvider.get(), singletonCImpl.taskInfoDaoProvider.get(), singletonCImpl.appDataHandler(), singletonCImpl.igniteSecureStorage(), RepositoryModule_RepositoryModuleProviders_ProvideUserConfigFactory.provideUserConfig(singletonCImpl.repositoryModuleProviders), singletonCImpl.reachabilityManager(), singletonCImpl.igniteApiPolicyRemoteService(), singletonCImpl.igniteApiApkFetchRemoteService());

          case 3: // com.welsavel.ignite.dl.daos.ApplicationDao 
          // The module builds the DAO from the shared database instance.
          return (T) DatabaseModule_ProvideApplicationDaoFactory.provideApplicationDao(singletonCImpl.databaseModule, singletonCImpl.databaseProvider.get());

          case 4: // com.welsavel.ignite.dl.IgniteDatabase 
          // Needs only the application context, so the database is independent of any activity
          // lifetime.
          return (T) DatabaseModule_ProvideDatabaseFactory.provideDatabase(singletonCImpl.databaseModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // com.welsavel.ignite.dl.daos.TaskInfoDao 
          // The TaskInfoDao instance is shared by ApplicationsRepositoryImpl and
          // TasksRepositoryImpl.
          return (T) DatabaseModule_ProvideTaskInfoDaoFactory.provideTaskInfoDao(singletonCImpl.databaseModule, singletonCImpl.databaseProvider.get());

          case 6: // com.welsavel.ignite.dl.remote.IgniteApiRetrofitServiceFactory 
          // Built with the application context; reused by all three remote-service factory
          // methods.
          return (T) new IgniteApiRetrofitServiceFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 7: // com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider 
          return (T) CoroutineDispatcherModule_ProvideCoroutineDispatcherProviderFactory.provideCoroutineDispatcherProvider(singletonCImpl.coroutineDispatcherModule);

          case 8: // com.welsavel.ignite.bl.agent.BroadcastAgentImpl 
          // Both agents receive the application context directly.
          return (T) new BroadcastAgentImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // com.welsavel.ignite.bl.agent.ReportAgentImpl 
          return (T) new ReportAgentImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // com.welsavel.ignite.bl.managers.SessionManager 
          // Built after the applications repository when reached from the facade, so
          // isAuthorisedSessionUseCase receives the cached repository.
          return (T) new SessionManager(singletonCImpl.createSessionUseCase(), singletonCImpl.isAuthorisedSessionUseCase(), singletonCImpl.isAuthorisedPropertyUseCase());

          case 11: // com.welsavel.ignite.dl.repositories.session.SessionRepositoryImpl 
          // Shares the policy service type and the reachability manager type with the applications
          // repository, but gets its own module calls for both.
          return (T) new SessionRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.sessionDaoProvider.get(), singletonCImpl.igniteApiPolicyRemoteService(), singletonCImpl.igniteApiAuthenticationRemoteService(), singletonCImpl.serviceApiJwtValidator(), singletonCImpl.reachabilityManager());

          case 12: // com.welsavel.ignite.dl.daos.SessionDao 
          return (T) DatabaseModule_ProvideSessionDaoFactory.provideSessionDao(singletonCImpl.databaseModule, singletonCImpl.databaseProvider.get());

          case 13: // com.welsavel.ignite.dl.repositories.task.TasksRepositoryImpl 
          // Reuses the cached TaskInfoDao, so task rows read here come from the same DAO as the
          // applications repository.
          return (T) new TasksRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.taskInfoDaoProvider.get());

          case 14: // com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel 
          // Building the view model first builds AppListUseCases (case 15), which fetches MainRepo
          // and IgniteConnector; the next two arguments then return those cached singletons.
          return (T) AppListModule_ProvideAppListViewModelFactory.provideAppListViewModel(singletonCImpl.appListUseCasesProvider.get(), singletonCImpl.mainRepoProvider.get(), singletonCImpl.igniteConnectorProvider.get());

          case 15: // com.welsavel.igniteui.fragment.applist.mvvm.business_usecases.AppListUseCases 
          // Needs the integration controller, MainRepo, connector and resources; each is a
          // singleton, so they are the objects the view model also sees.
          return (T) AppListModule_ProvideAppListUseCasesFactory.provideAppListUseCases(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.integrationControllerProvider.get(), singletonCImpl.mainRepoProvider.get(), singletonCImpl.igniteConnectorProvider.get(), singletonCImpl.appListResourcesProvider.get());

          case 16: // com.welsavel.igniteui.integration.IntegrationController 
          return (T) AppListModule_ProvideIntegrationControllerFactory.provideIntegrationController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 17: // com.welsavel.igniteui.MainRepo 
          // MainRepo has no inputs at all, so its first request costs nothing beyond its own
          // construction.
          return (T) AppListModule_ProvideMainRepoFactory.provideMainRepo();

          case 18: // com.welsavel.igniteui.igniteconnector.IgniteConnector 
          return (T) AppListModule_ProvideIgniteConnectorFactory.provideIgniteConnector(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // com.welsavel.igniteui.util.AppListResources 
          return (T) AppListModule_ProvideAppListResourcesFactory.provideAppListResources(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // com.welsavel.igniteui.util.AfterWizardHelper 
          // Constructed with the application context, so it outlives each of the five activities
          // that receive it.
          return (T) new AfterWizardHelper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // com.welsavel.ignite.controller.IgniteController 
          // No arguments; the controller is the shared source of the four managers derived from
          // it.
          return (T) CoreModule_CoreModuleProviders_ProvideIgniteControllerFactory.provideIgniteController();

          case 22: // com.welsavel.igniteui.appdetails.logic.AppDetailsFragmentPresenter 
          // Both presenters take no constructor arguments.
          return (T) new AppDetailsFragmentPresenter();

          case 23: // com.welsavel.igniteui.appdetails.logic.AppDetailsViewPresenter 
          return (T) new AppDetailsViewPresenter();

          case 24: // com.welsavel.igniteui.web.wizardv3.ui.WizardViewModel 
          // The final argument calls dBHelper(), which asks the IgniteController provider; the
          // first wizard view model request therefore also builds the controller if nothing else
          // has.
          return (T) ViewModelModule_ProvideWizardViewModelFactory.provideWizardViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.igniteConnectorProvider.get(), singletonCImpl.mainRepoProvider.get(), singletonCImpl.optInFotaStorageUtilsProvider.get(), singletonCImpl.odfeHelperProvider.get(), singletonCImpl.dynamicResponseStorageUtilsProvider.get(), singletonCImpl.dBHelper());

          case 25: // com.welsavel.igniteui.fota.OptInFotaStorageUtils 
          return (T) CoreModule_CoreModuleProviders_ProvidesOptInFotaStorageUtilsFactory.providesOptInFotaStorageUtils(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 26: // com.welsavel.igniteui.odfe.OdfeHelper 
          return (T) CoreModule_CoreModuleProviders_ProvidesOdfeHelperFactory.providesOdfeHelper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 27: // com.welsavel.ignite.dynamic.DynamicResponseStorageUtils 
          return (T) CoreModule_CoreModuleProviders_ProvidesDynamicResponseStorageUtilsFactory.providesDynamicResponseStorageUtils(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 28: // com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepositoryImpl 
          // The config object is taken from the module at construction and kept by this
          // repository.
          return (T) new ThrottableNotificationRepositoryImpl(singletonCImpl.throttableNotificationDaoProvider.get(), ConfigModule_ProvideIgniteConfigFactory.provideIgniteConfig(singletonCImpl.configModule));

          case 29: // com.welsavel.ignite.dl.daos.ThrottableNotificationDao 
          return (T) DatabaseModule_ProvideThrottableNotificationDaoFactory.provideThrottableNotificationDao(singletonCImpl.databaseModule, singletonCImpl.databaseProvider.get());

          // Reached only for an id without a case; ids 0 to 29 assigned in initialize all have
          // one.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the retained component; it needs a SavedStateHandleHolder before build().
   */
  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public MainAndroidApplicationInstance_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException when the holder was never set; a null holder was already
      // rejected by the setter.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builder for an activity component, bound to the retained component that created it.
   */
  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MainAndroidApplicationInstance_HiltComponents.ActivityC build() {
      // The activity must be set, otherwise build() throws before any component exists.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builder for a view component nested under a fragment; it carries all three parent components.
   */
  private static final class ViewWithFragmentCBuilder implements ViewWithFragmentComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MainAndroidApplicationInstance_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builder for fragment components under one activity component.
   */
  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MainAndroidApplicationInstance_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builder for view components attached directly to an activity, without a fragment parent.
   */
  private static final class ViewCBuilder implements ViewComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MainAndroidApplicationInstance_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builder for per-view-model components; both a SavedStateHandle and a ViewModelLifecycle must
   * be set before build().
   */
  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MainAndroidApplicationInstance_HiltComponents.ViewModelC build() {
      // Checks the handle first, so with neither value set the error names SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builder for service components hanging directly under the singleton.
   */
  private static final class ServiceCBuilder implements ServiceComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MainAndroidApplicationInstance_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Declares no bindings of its own; it keeps its parent components for requests made through it.
   */
  private static final class ViewWithFragmentCImpl extends MainAndroidApplicationInstance_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment component: supplies fragment member injection and builders for views nested in the
   * fragment, resolving dependencies from the singleton.
   */
  private static final class FragmentCImpl extends MainAndroidApplicationInstance_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the host activity, so a fragment sees the same view-model keys and a builder
     * for the same retained component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * A new builder per call; the fragment component is passed so nested views stay tied to this
     * fragment.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Fragments with empty inject methods have no injected members, so these calls leave them
     * unchanged.
     */
    @Override
    public void injectIgniteWizardFragment(IgniteWizardFragment igniteWizardFragment) {
    }

    @Override
    public void injectAppListFragment(AppListFragment appListFragment) {
    }

    @Override
    public void injectAppDetailsContentFragment(AppDetailsContentFragment fragment) {
      injectAppDetailsContentFragment2(fragment);
    }

    @Override
    public void injectAppDetailsWebViewFragment(AppDetailsWebViewFragment fragment) {
    }

    @Override
    public void injectAppDetailsErrorFragment(AppDetailsErrorFragment fragment) {
    }

    @Override
    public void injectAppDetailsImageSliderFragment(AppDetailsImageSliderFragment fragment) {
    }

    @Override
    public void injectAppDetailsLoadingFragment(AppDetailsLoadingFragment fragment) {
    }

    @Override
    public void injectWelcomeScreenFragment(WelcomeScreenFragment fragment) {
    }

    @Override
    public void injectWebViewFragment(WebViewFragment fragment) {
    }

    @Override
    public void injectInstallPageFragment(InstallPageFragment fragment) {
    }

    @Override
    public void injectModalWebFragment(ModalWebFragment fragment) {
    }

    /**
     * Sets three members: a fresh IgniteEngineController from the shared controller, and the two
     * singleton presenters also given to AppDetailsActivity.
     */
    private AppDetailsContentFragment injectAppDetailsContentFragment2(
        AppDetailsContentFragment instance) {
      AppDetailsContentFragment_MembersInjector.injectIgniteEngineController(instance, singletonCImpl.igniteEngineController());
      AppDetailsContentFragment_MembersInjector.injectAppDetailsViewPresenter(instance, singletonCImpl.appDetailsViewPresenterProvider.get());
      AppDetailsContentFragment_MembersInjector.injectAppDetailsFragmentPresenter(instance, singletonCImpl.appDetailsFragmentPresenterProvider.get());
      return instance;
    }
  }

  /**
   * View component under an activity; it has no bindings of its own.
   */
  private static final class ViewCImpl extends MainAndroidApplicationInstance_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity component: provides the view-model factory inputs and activity member injection, and
   * builds fragment, view and view-model components.
   */
  private static final class ActivityCImpl extends MainAndroidApplicationInstance_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Creates a new ViewModelCBuilder on every call, so each view-model request gets its own
     * ViewModelC with its own SavedStateHandle.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Twelve keys, matching the twelve entries of getHiltViewModelMap; adding a view model needs
     * an entry in both sets.
     */
    @Override
    public Set<String> getViewModelKeys() {
      return SetBuilder.<String>newSetBuilder(12).add(AppDetailsViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(AppListViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(AppSettingsViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(DeepLinkActivityViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(DynamicOptOutDialogViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(IgniteViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MainActivityViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ModalActivityViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(NotificationsActivityViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(TestActivityViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(WebViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(WizardViewModel_HiltModules_KeyModule_ProvideFactory.provide()).build();
    }

    /**
     * Each call returns a new builder bound to this activity's retained component.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Builds fragment components that carry this activity component as their parent.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void injectDeepLinkActivity(DeepLinkActivity deepLinkActivity) {
    }

    /**
     * Activities with a dependency are routed to the private helpers below; those with empty
     * bodies have no injected members.
     */
    @Override
    public void injectWizardActivity(WizardActivity wizardActivity) {
      injectWizardActivity2(wizardActivity);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectAppDetailsActivity(AppDetailsActivity appDetailsActivity) {
      injectAppDetailsActivity2(appDetailsActivity);
    }

    @Override
    public void injectModalActivity(ModalActivity modalActivity) {
      injectModalActivity2(modalActivity);
    }

    @Override
    public void injectIgniteLauncherLoadingActivity(
        IgniteLauncherLoadingActivity igniteLauncherLoadingActivity) {
      injectIgniteLauncherLoadingActivity2(igniteLauncherLoadingActivity);
    }

    @Override
    public void injectPrivacyPolicyActivity(PrivacyPolicyActivity privacyPolicyActivity) {
      injectPrivacyPolicyActivity2(privacyPolicyActivity);
    }

    @Override
    public void injectDynamicOptOutDialogActivity(
        DynamicOptOutDialogActivity dynamicOptOutDialogActivity) {
    }

    @Override
    public void injectAppDetailsWebViewActivity(
        AppDetailsWebViewActivity appDetailsWebViewActivity) {
    }

    @Override
    public void injectAppSettingsActivity(AppSettingsActivity appSettingsActivity) {
    }

    /**
     * Sets the singleton WizardViewModel directly instead of going through the view-model factory,
     * so the activity holds the same instance the map returns.
     */
    private WizardActivity injectWizardActivity2(WizardActivity instance) {
      WizardActivity_MembersInjector.injectViewModel(instance, singletonCImpl.wizardViewModelProvider.get());
      WizardActivity_MembersInjector.injectAfterWizardHelper(instance, singletonCImpl.afterWizardHelperProvider.get());
      return instance;
    }

    /**
     * Same pattern as the wizard: the singleton AppListViewModel is assigned directly, together
     * with the shared AfterWizardHelper.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectAppListViewModel(instance, singletonCImpl.appListViewModelProvider.get());
      MainActivity_MembersInjector.injectAfterWizardHelper(instance, singletonCImpl.afterWizardHelperProvider.get());
      return instance;
    }

    /**
     * The presenters are set fragment-presenter first, then view presenter; both are the singleton
     * instances.
     */
    private AppDetailsActivity injectAppDetailsActivity2(AppDetailsActivity instance) {
      AppDetailsActivity_MembersInjector.injectAppDetailsFragmentPresenter(instance, singletonCImpl.appDetailsFragmentPresenterProvider.get());
      AppDetailsActivity_MembersInjector.injectAppDetailsViewPresenter(instance, singletonCImpl.appDetailsViewPresenterProvider.get());
      return instance;
    }

    private ModalActivity injectModalActivity2(ModalActivity instance) {
      ModalActivity_MembersInjector.injectAfterWizardHelper(instance, singletonCImpl.afterWizardHelperProvider.get());
      return instance;
    }

    /**
     * ActionManager and EventManager come from module calls against the shared IgniteController on
     * every injection.
     */
    private IgniteLauncherLoadingActivity injectIgniteLauncherLoadingActivity2(
        IgniteLauncherLoadingActivity instance) {
      IgniteLauncherLoadingActivity_MembersInjector.injectActionManager(instance, singletonCImpl.actionManager());
      IgniteLauncherLoadingActivity_MembersInjector.injectEventManager(instance, singletonCImpl.eventManager());
      IgniteLauncherLoadingActivity_MembersInjector.injectAfterWizardHelper(instance, singletonCImpl.afterWizardHelperProvider.get());
      return instance;
    }

    private PrivacyPolicyActivity injectPrivacyPolicyActivity2(PrivacyPolicyActivity instance) {
      PrivacyPolicyActivity_MembersInjector.injectAfterWizardHelper(instance, singletonCImpl.afterWizardHelperProvider.get());
      return instance;
    }
  }

  /**
   * Per-view-model component: holds the SavedStateHandle and ten raw providers that build a new
   * view model on every get().
   */
  private static final class ViewModelCImpl extends MainAndroidApplicationInstance_HiltComponents.ViewModelC {
    /**
     * Kept because DynamicOptOutDialogViewModel reads it when its provider runs, after
     * construction.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private Provider<AppDetailsViewModel> appDetailsViewModelProvider;

    private Provider<AppSettingsViewModel> appSettingsViewModelProvider;

    private Provider<DeepLinkActivityViewModel> deepLinkActivityViewModelProvider;

    private Provider<DynamicOptOutDialogViewModel> dynamicOptOutDialogViewModelProvider;

    private Provider<IgniteViewModel> igniteViewModelProvider;

    private Provider<MainActivityViewModel> mainActivityViewModelProvider;

    private Provider<ModalActivityViewModel> modalActivityViewModelProvider;

    private Provider<NotificationsActivityViewModel> notificationsActivityViewModelProvider;

    private Provider<TestActivityViewModel> testActivityViewModelProvider;

    private Provider<WebViewModel> webViewModelProvider;

    /**
     * Stores the parents and handle before initialize so the providers created there can read them
     * later.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Ten providers with ids 0 to 9 and no DoubleCheck wrapper, so each get() builds a new view
     * model.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.appDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.appSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.deepLinkActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.dynamicOptOutDialogViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.igniteViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.mainActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.modalActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.notificationsActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.testActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.webViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
    }

    /**
     * Twelve entries: ten from this component's providers and two (AppListViewModel,
     * WizardViewModel) from singleton providers. Example: getting the WizardViewModel entry twice
     * returns one object, while getting the AppDetailsViewModel entry twice builds two. The raw
     * Provider casts let typed providers sit in a Provider<ViewModel> map.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(12).put("com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel", ((Provider) appDetailsViewModelProvider)).put("com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel", ((Provider) singletonCImpl.appListViewModelProvider)).put("com.welsavel.igniteui.viewmodel.AppSettingsViewModel", ((Provider) appSettingsViewModelProvider)).put("com.welsavel.igniteui.appdetails.viewmodel.DeepLinkActivityViewModel", ((Provider) deepLinkActivityViewModelProvider)).put("com.welsavel.igniteui.newdynamic.DynamicOptOutDialogViewModel", ((Provider) dynamicOptOutDialogViewModelProvider)).put("com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel", ((Provider) igniteViewModelProvider)).put("com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel", ((Provider) mainActivityViewModelProvider)).put("com.welsavel.igniteui.appdetails.viewmodel.ModalActivityViewModel", ((Provider) modalActivityViewModelProvider)).put("com.welsavel.igniteui.appdetails.viewmodel.NotificationsActivityViewModel", ((Provider) notificationsActivityViewModelProvider)).put("com.welsavel.igniteui.appdetails.viewmodel.TestActivityViewModel", ((Provider) testActivityViewModelProvider)).put("com.welsavel.igniteui.viewmodel.WebViewModel", ((Provider) webViewModelProvider)).put("com.welsavel.igniteui.web.wizardv3.ui.WizardViewModel", ((Provider) singletonCImpl.wizardViewModelProvider)).build();
    }

    /**
     * No view model here uses assisted injection, so this map is always empty.
     */
    @Override
    public Map<String, Object> getHiltViewModelAssistedMap() {
      return Collections.<String, Object>emptyMap();
    }

    /**
     * Id-based provider for the ten view models of this component; it holds the parent components
     * so cases can reach singleton bindings.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel 
          // AppDetails, DeepLink, Ignite, Modal and Test view models take only the shared
          // MainRepo.
          return (T) new AppDetailsViewModel(singletonCImpl.mainRepoProvider.get());

          case 1: // com.welsavel.igniteui.viewmodel.AppSettingsViewModel 
          // Receives the Sfbx API and connectivity notification manager from unscoped singleton
          // factory methods, fresh per view model.
          return (T) new AppSettingsViewModel(singletonCImpl.mainRepoProvider.get(), singletonCImpl.sfbxApi(), singletonCImpl.connectivityNotificationManager());

          case 2: // com.welsavel.igniteui.appdetails.viewmodel.DeepLinkActivityViewModel 
          return (T) new DeepLinkActivityViewModel(singletonCImpl.mainRepoProvider.get());

          case 3: // com.welsavel.igniteui.newdynamic.DynamicOptOutDialogViewModel 
          // The only view model here given the SavedStateHandle of its own ViewModelC; it also
          // gets the shared FOTA storage, Odfe helper and MainRepo.
          return (T) new DynamicOptOutDialogViewModel(singletonCImpl.optInFotaStorageUtilsProvider.get(), singletonCImpl.odfeHelperProvider.get(), singletonCImpl.mainRepoProvider.get(), ConfigModule_ProvideIgniteConfigFactory.provideIgniteConfig(singletonCImpl.configModule), viewModelCImpl.savedStateHandle);

          case 4: // com.welsavel.igniteui.appdetails.viewmodel.IgniteViewModel 
          return (T) new IgniteViewModel(singletonCImpl.mainRepoProvider.get());

          case 5: // com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel 
          // Uses the singleton IgniteConnector also seen by the app list and wizard.
          return (T) new MainActivityViewModel(singletonCImpl.mainRepoProvider.get(), singletonCImpl.igniteConnectorProvider.get());

          case 6: // com.welsavel.igniteui.appdetails.viewmodel.ModalActivityViewModel 
          return (T) new ModalActivityViewModel(singletonCImpl.mainRepoProvider.get());

          case 7: // com.welsavel.igniteui.appdetails.viewmodel.NotificationsActivityViewModel 
          // Receives the singleton throttable notification repository, so all instances share its
          // state.
          return (T) new NotificationsActivityViewModel(singletonCImpl.mainRepoProvider.get(), singletonCImpl.throttableNotificationRepositoryProvider.get());

          case 8: // com.welsavel.igniteui.appdetails.viewmodel.TestActivityViewModel 
          return (T) new TestActivityViewModel(singletonCImpl.mainRepoProvider.get());

          case 9: // com.welsavel.igniteui.viewmodel.WebViewModel 
          return (T) new WebViewModel(singletonCImpl.mainRepoProvider.get(), singletonCImpl.connectivityNotificationManager());

          // Reached only for an id without a case; ids 0 to 9 assigned in initialize all have one.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Retained component: owns one lifecycle object and builds the activity components beneath it.
   */
  private static final class ActivityRetainedCImpl extends MainAndroidApplicationInstance_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes getActivityRetainedLifecycle return one lifecycle for the whole life of
      // this component.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call returns a new activity builder tied to this retained component.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return activityRetainedLifecycleProvider.get();
    }

    /**
     * Single-case provider for the retained lifecycle, following the same id switch as the other
     * providers.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component: supplies member injection for IgniteRemoteService, building its endpoints
   * from the singleton facade.
   */
  private static final class ServiceCImpl extends MainAndroidApplicationInstance_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectIgniteRemoteService(IgniteRemoteService igniteRemoteService) {
      injectIgniteRemoteService2(igniteRemoteService);
    }

    /**
     * Builds eight endpoints, and nested factory calls multiply some:
     * AuthorizationIgniteApiEndpoints is created seven times (one direct, two for installation,
     * two for property, one for applications, one for the task endpoint) and
     * TaskIgniteApiEndpoints three times. Every one receives the same singleton facade.
     */
    private IgniteRemoteService injectIgniteRemoteService2(IgniteRemoteService instance) {
      IgniteRemoteService_MembersInjector.injectAuthorizationApiEndpoints(instance, authorizationIgniteApiEndpoints());
      // The log and version endpoints take no dependencies and are created directly.
      IgniteRemoteService_MembersInjector.injectLogApiEndpoint(instance, new LogIgniteApiEndpoint());
      IgniteRemoteService_MembersInjector.injectVersionApiEndpoint(instance, new VersionIgniteApiEndpoint());
      IgniteRemoteService_MembersInjector.injectInstallationApiEndpoint(instance, installationIgniteApiEndpoint());
      IgniteRemoteService_MembersInjector.injectPropertiesApiEndpoint(instance, propertyIgniteApiEndpoint());
      IgniteRemoteService_MembersInjector.injectApplicationsApiEndpoint(instance, applicationsIgniteApiEndpoints());
      IgniteRemoteService_MembersInjector.injectTaskApiEndpoints(instance, taskIgniteApiEndpoints());
      IgniteRemoteService_MembersInjector.injectActionsEndpoint(instance, actionsIgniteApiEndpoint());
      return instance;
    }

    /**
     * Each task endpoint gets its own authorization endpoint and its own EndpointsErrorMapper.
     */
    private TaskIgniteApiEndpoints taskIgniteApiEndpoints() {
      return new TaskIgniteApiEndpoints(singletonCImpl.igniteFacadeProvider.get(), new EndpointsErrorMapper(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), authorizationIgniteApiEndpoints());
    }

    /**
     * Needs only the application context, no facade.
     */
    private ActionsIgniteApiEndpoint actionsIgniteApiEndpoint() {
      return new ActionsIgniteApiEndpoint(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    private AuthorizationIgniteApiEndpoints authorizationIgniteApiEndpoints() {
      return new AuthorizationIgniteApiEndpoints(singletonCImpl.igniteFacadeProvider.get(), new EndpointsErrorMapper(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    /**
     * Builds a separate authorization endpoint plus a task endpoint that has another one, so one
     * property endpoint brings two authorization instances.
     */
    private PropertyIgniteApiEndpoint propertyIgniteApiEndpoint() {
      return new PropertyIgniteApiEndpoint(singletonCImpl.igniteFacadeProvider.get(), new EndpointsErrorMapper(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), authorizationIgniteApiEndpoints(), taskIgniteApiEndpoints());
    }

    /**
     * Same structure as the property endpoint: facade, mapper, context, an authorization endpoint
     * and a task endpoint.
     */
    private InstallationIgniteApiEndpoint installationIgniteApiEndpoint() {
      return new InstallationIgniteApiEndpoint(singletonCImpl.igniteFacadeProvider.get(), new EndpointsErrorMapper(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), authorizationIgniteApiEndpoints(), taskIgniteApiEndpoints());
    }

    /**
     * Gets one authorization endpoint, but no task endpoint, unlike installation and property.
     */
    private ApplicationsIgniteApiEndpoints applicationsIgniteApiEndpoints() {
      return new ApplicationsIgniteApiEndpoints(singletonCImpl.igniteFacadeProvider.get(), new EndpointsErrorMapper(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), authorizationIgniteApiEndpoints());
    }
  }
}
