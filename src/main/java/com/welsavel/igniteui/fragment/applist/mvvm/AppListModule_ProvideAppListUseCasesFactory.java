/*
 * Builds AppListUseCases from five inputs: an application-qualified Context, an
 * IntegrationController, a MainRepo, an IgniteConnector and AppListResources. Each input comes
 * through its own Provider, stored at construction. get() resolves all five and passes them in
 * that order to the static provideAppListUseCases. That method delegates to the AppListModule
 * instance and rejects a null result. The static create and provideAppListUseCases methods let
 * callers build either the factory or the use cases directly.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import android.content.Context;

import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.fragment.applist.mvvm.business_usecases.AppListUseCases;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.integration.IntegrationController;
import com.welsavel.igniteui.util.AppListResources;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppListModule_ProvideAppListUseCasesFactory implements Factory<AppListUseCases> {
  public final Provider<Context> contextProvider;

  public final Provider<IntegrationController> integrationControllerProvider;

  public final Provider<MainRepo> repoProvider;

  public final Provider<IgniteConnector> igniteConnectorProvider;

  public final Provider<AppListResources> resourcesProvider;

  public AppListModule_ProvideAppListUseCasesFactory(Provider<Context> contextProvider,
      Provider<IntegrationController> integrationControllerProvider,
      Provider<MainRepo> repoProvider, Provider<IgniteConnector> igniteConnectorProvider,
      Provider<AppListResources> resourcesProvider) {
    this.contextProvider = contextProvider;
    this.integrationControllerProvider = integrationControllerProvider;
    this.repoProvider = repoProvider;
    this.igniteConnectorProvider = igniteConnectorProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public AppListUseCases get() {
    // The providers are resolved left to right in argument order, so if one throws, the later ones
    // are never asked. Every call resolves them again, because this class keeps no instance.
    return provideAppListUseCases(contextProvider.get(), integrationControllerProvider.get(), repoProvider.get(), igniteConnectorProvider.get(), resourcesProvider.get());
  }

  public static AppListModule_ProvideAppListUseCasesFactory create(
      Provider<Context> contextProvider, Provider<IntegrationController> integrationControllerProvider,
      Provider<MainRepo> repoProvider, Provider<IgniteConnector> igniteConnectorProvider,
      Provider<AppListResources> resourcesProvider) {
    return new AppListModule_ProvideAppListUseCasesFactory(contextProvider, integrationControllerProvider, repoProvider, igniteConnectorProvider, resourcesProvider);
  }

  public static AppListUseCases provideAppListUseCases(Context context,
      IntegrationController integrationController, MainRepo repo, IgniteConnector igniteConnector,
      AppListResources resources) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so callers never receive a null AppListUseCases.
    return Preconditions.checkNotNullFromProvides(AppListModule.INSTANCE.provideAppListUseCases(context, integrationController, repo, igniteConnector, resources));
  }
}
