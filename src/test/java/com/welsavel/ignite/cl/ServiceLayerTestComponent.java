package com.welsavel.ignite.cl;

import android.app.Service;
import android.content.Context;

import com.welsavel.ignite.bl.IIgniteFacade;
import com.welsavel.ignite.bl.IgniteFacade;
import com.welsavel.ignite.bl.agent.BroadcastAgentImpl;
import com.welsavel.ignite.bl.agent.ReportAgentImpl;
import com.welsavel.ignite.bl.common.helper.FileHelper;
import com.welsavel.ignite.bl.common.helper.FilterInventoryPackagesHelper;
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
import com.welsavel.ignite.cl.receiver.ClientReceiver_GeneratedInjector;
import com.welsavel.ignite.cl.receiver.ClientReceiver_MembersInjector;
import com.welsavel.ignite.common.coroutines.CoroutinesDispatcherProvider;
import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.ignite.dl.IgniteDatabase;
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
import com.welsavel.ignite.dl.remote.IgniteApiRetrofitServiceFactory;
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepository;
import com.welsavel.ignite.dl.repositories.application.ApplicationsRepositoryImpl;
import com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepository;
import com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepositoryImpl;
import com.welsavel.ignite.dl.repositories.session.SessionRepository;
import com.welsavel.ignite.dl.repositories.session.SessionRepositoryImpl;
import com.welsavel.ignite.dl.repositories.task.TasksRepository;
import com.welsavel.ignite.dl.repositories.task.TasksRepositoryImpl;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The service layer's part of the app's Hilt component (DaggerMainAndroidApplicationInstance_
 * HiltComponents_SingletonC), wired the same way from the same modules and factories, for tests
 * that run without the rest of the app's graph. Singletons are kept in fields.
 */
final class ServiceLayerTestComponent implements GeneratedComponent, ClientReceiver_GeneratedInjector,
        ConfigModule.ConfigInterface, ServiceComponentManager.ServiceComponentBuilderEntryPoint {
    private final Context context;
    private final ConfigModule configModule = new ConfigModule();
    private final CoroutineDispatcherModule coroutineDispatcherModule = new CoroutineDispatcherModule();
    private final DatabaseModule databaseModule = new DatabaseModule();
    private final RemoteDataModule remoteDataModule = new RemoteDataModule();
    private final RepositoryModule.RepositoryModuleProviders repositoryModuleProviders = new RepositoryModule.RepositoryModuleProviders();

    private ErrorHandler errorHandler;
    private IgniteDatabase database;
    private CoroutinesDispatcherProvider dispatcherProvider;
    private IgniteApiRetrofitServiceFactory retrofitServiceFactory;
    private ApplicationsRepository applicationsRepository;
    private SessionRepository sessionRepository;
    private TasksRepository tasksRepository;
    private SessionManager sessionManager;
    private IIgniteFacade igniteFacade;
    private ThrottableNotificationRepository throttableNotificationRepository;

    ServiceLayerTestComponent(Context context) {
        this.context = context;
    }

    @Override
    public IgniteConfig getIgniteConfig() {
        return ConfigModule_ProvideIgniteConfigFactory.provideIgniteConfig(configModule);
    }

    @Override
    public void injectClientReceiver(ClientReceiver clientReceiver) {
        ClientReceiver_MembersInjector.injectIgniteFacade(clientReceiver, igniteFacade());
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new ServiceComponentBuilder() {
            @Override
            public ServiceComponentBuilder service(Service service) {
                return this;
            }

            @Override
            public ServiceComponent build() {
                return new ServiceC();
            }
        };
    }

    synchronized IgniteDatabase database() {
        if (database == null) {
            database = DatabaseModule_ProvideDatabaseFactory.provideDatabase(databaseModule, context);
        }
        return database;
    }

    synchronized ThrottableNotificationRepository throttableNotificationRepository() {
        if (throttableNotificationRepository == null) {
            throttableNotificationRepository = new ThrottableNotificationRepositoryImpl(
                    DatabaseModule_ProvideThrottableNotificationDaoFactory.provideThrottableNotificationDao(databaseModule, database()),
                    getIgniteConfig());
        }
        return throttableNotificationRepository;
    }

    synchronized IIgniteFacade igniteFacade() {
        if (igniteFacade == null) {
            igniteFacade = new IgniteFacade(applicationsManager(), sessionManager(), taskManagerV2(), fileManager());
        }
        return igniteFacade;
    }

    private synchronized ErrorHandler errorHandler() {
        if (errorHandler == null) {
            errorHandler = new ErrorHandler();
        }
        return errorHandler;
    }

    private synchronized CoroutinesDispatcherProvider dispatcherProvider() {
        if (dispatcherProvider == null) {
            dispatcherProvider = CoroutineDispatcherModule_ProvideCoroutineDispatcherProviderFactory.provideCoroutineDispatcherProvider(coroutineDispatcherModule);
        }
        return dispatcherProvider;
    }

    private synchronized IgniteApiRetrofitServiceFactory retrofitServiceFactory() {
        if (retrofitServiceFactory == null) {
            retrofitServiceFactory = new IgniteApiRetrofitServiceFactory(context);
        }
        return retrofitServiceFactory;
    }

    private synchronized ApplicationsRepository applicationsRepository() {
        if (applicationsRepository == null) {
            applicationsRepository = new ApplicationsRepositoryImpl(context,
                    DatabaseModule_ProvideApplicationDaoFactory.provideApplicationDao(databaseModule, database()),
                    DatabaseModule_ProvideTaskInfoDaoFactory.provideTaskInfoDao(databaseModule, database()),
                    RepositoryModule_RepositoryModuleProviders_ProvideAppDataHandlerFactory.provideAppDataHandler(repositoryModuleProviders, context),
                    RepositoryModule_RepositoryModuleProviders_ProvideIgniteSecureStorageFactory.provideIgniteSecureStorage(repositoryModuleProviders, context),
                    RepositoryModule_RepositoryModuleProviders_ProvideUserConfigFactory.provideUserConfig(repositoryModuleProviders),
                    RepositoryModule_RepositoryModuleProviders_ProvideReachabilityMangerFactory.provideReachabilityManger(repositoryModuleProviders, context),
                    RemoteDataModule_ProvideApiPolicyServiceFactory.provideApiPolicyService(remoteDataModule, retrofitServiceFactory()),
                    RemoteDataModule_ProvideApiApkFetchServiceFactory.provideApiApkFetchService(remoteDataModule, retrofitServiceFactory()));
        }
        return applicationsRepository;
    }

    private synchronized SessionRepository sessionRepository() {
        if (sessionRepository == null) {
            sessionRepository = new SessionRepositoryImpl(context,
                    DatabaseModule_ProvideSessionDaoFactory.provideSessionDao(databaseModule, database()),
                    RemoteDataModule_ProvideApiPolicyServiceFactory.provideApiPolicyService(remoteDataModule, retrofitServiceFactory()),
                    RemoteDataModule_ProvideApiAuthenticationServiceFactory.provideApiAuthenticationService(remoteDataModule, retrofitServiceFactory()),
                    RepositoryModule_RepositoryModuleProviders_ProvideJwtValidatorFactory.provideJwtValidator(repositoryModuleProviders, context),
                    RepositoryModule_RepositoryModuleProviders_ProvideReachabilityMangerFactory.provideReachabilityManger(repositoryModuleProviders, context));
        }
        return sessionRepository;
    }

    private synchronized TasksRepository tasksRepository() {
        if (tasksRepository == null) {
            tasksRepository = new TasksRepositoryImpl(context,
                    DatabaseModule_ProvideTaskInfoDaoFactory.provideTaskInfoDao(databaseModule, database()));
        }
        return tasksRepository;
    }

    private synchronized SessionManager sessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(
                    new CreateSessionUseCase(errorHandler(), sessionRepository(), dispatcherProvider()),
                    new IsAuthorisedSessionUseCase(errorHandler(), sessionRepository(), applicationsRepository(), dispatcherProvider()),
                    new IsAuthorisedPropertyUseCase(errorHandler(), sessionRepository(), dispatcherProvider()));
        }
        return sessionManager;
    }

    TaskManagerV2 taskManagerV2() {
        return new TaskManagerV2(
                new GenerateTaskIdUseCase(errorHandler(), tasksRepository()),
                new GetTaskInfoUseCase(errorHandler(), tasksRepository(), dispatcherProvider()),
                new CancelTaskUseCase(errorHandler(), dispatcherProvider(), tasksRepository()),
                new CheckTaskOwnerUseCase(errorHandler(), dispatcherProvider(), tasksRepository()));
    }

    private ApplicationsManager applicationsManager() {
        return new ApplicationsManager(
                new GetApplicationsUseCase(errorHandler(), applicationsRepository(), dispatcherProvider()),
                new GetApplicationsSummariesUseCase(errorHandler(), applicationsRepository(), dispatcherProvider()),
                new GetAppDetailsUseCase(errorHandler(), applicationsRepository(), dispatcherProvider()),
                new SendAppInstallationBroadcastUseCase(errorHandler(), new BroadcastAgentImpl(context)),
                new SendReportEventUseCase(errorHandler(), new ReportAgentImpl(context), applicationsRepository()),
                new InstallApplicationUseCase(errorHandler(), applicationsRepository()),
                new ReconnectToInstallationApplicationUseCase(errorHandler(), applicationsRepository()),
                new GetInventoryUseCase(errorHandler(), applicationsRepository(), dispatcherProvider(),
                        new FilterInventoryPackagesHelper(context)));
    }

    private FileManager fileManager() {
        return new FileManager(new GetExternalFileDataUseCase(errorHandler(), dispatcherProvider(), new FileHelper(context)));
    }

    private AuthorizationIgniteApiEndpoints authorizationIgniteApiEndpoints() {
        return new AuthorizationIgniteApiEndpoints(igniteFacade(), new EndpointsErrorMapper(), context);
    }

    private TaskIgniteApiEndpoints taskIgniteApiEndpoints() {
        return new TaskIgniteApiEndpoints(igniteFacade(), new EndpointsErrorMapper(), context, authorizationIgniteApiEndpoints());
    }

    /**
     * The service component: injects the endpoints of IgniteRemoteService.
     */
    private final class ServiceC implements ServiceComponent, GeneratedComponent, IgniteRemoteService_GeneratedInjector {
        @Override
        public void injectIgniteRemoteService(IgniteRemoteService instance) {
            IgniteRemoteService_MembersInjector.injectAuthorizationApiEndpoints(instance, authorizationIgniteApiEndpoints());
            IgniteRemoteService_MembersInjector.injectLogApiEndpoint(instance, new LogIgniteApiEndpoint());
            IgniteRemoteService_MembersInjector.injectVersionApiEndpoint(instance, new VersionIgniteApiEndpoint());
            IgniteRemoteService_MembersInjector.injectInstallationApiEndpoint(instance, new InstallationIgniteApiEndpoint(
                    igniteFacade(), new EndpointsErrorMapper(), context, authorizationIgniteApiEndpoints(), taskIgniteApiEndpoints()));
            IgniteRemoteService_MembersInjector.injectPropertiesApiEndpoint(instance, new PropertyIgniteApiEndpoint(
                    igniteFacade(), new EndpointsErrorMapper(), context, authorizationIgniteApiEndpoints(), taskIgniteApiEndpoints()));
            IgniteRemoteService_MembersInjector.injectApplicationsApiEndpoint(instance, new ApplicationsIgniteApiEndpoints(
                    igniteFacade(), new EndpointsErrorMapper(), context, authorizationIgniteApiEndpoints()));
            IgniteRemoteService_MembersInjector.injectTaskApiEndpoints(instance, taskIgniteApiEndpoints());
            IgniteRemoteService_MembersInjector.injectActionsEndpoint(instance, new ActionsIgniteApiEndpoint(context));
        }
    }
}
