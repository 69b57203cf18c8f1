/*
 * Builds AppListViewModel by calling its constructor directly with use cases, the main repo and an
 * IgniteConnector, each drawn from a stored provider. Unlike the module-based view model factory,
 * its scope and qualifier metadata are empty, so it records no scope and no qualifiers. It
 * performs no null check on the result, since a constructor cannot return null.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.fragment.applist.mvvm.business_usecases.AppListUseCases;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppListViewModel_Factory implements Factory<AppListViewModel> {
  public final Provider<AppListUseCases> useCasesProvider;

  public final Provider<MainRepo> repoProvider;

  public final Provider<IgniteConnector> igniteConnectorProvider;

  public AppListViewModel_Factory(Provider<AppListUseCases> useCasesProvider,
      Provider<MainRepo> repoProvider, Provider<IgniteConnector> igniteConnectorProvider) {
    this.useCasesProvider = useCasesProvider;
    this.repoProvider = repoProvider;
    this.igniteConnectorProvider = igniteConnectorProvider;
  }

  @Override
  public AppListViewModel get() {
    // Each call constructs a new view model, resolving the three providers in argument order.
    return newInstance(useCasesProvider.get(), repoProvider.get(), igniteConnectorProvider.get());
  }

  public static AppListViewModel_Factory create(Provider<AppListUseCases> useCasesProvider,
      Provider<MainRepo> repoProvider, Provider<IgniteConnector> igniteConnectorProvider) {
    return new AppListViewModel_Factory(useCasesProvider, repoProvider, igniteConnectorProvider);
  }

  public static AppListViewModel newInstance(AppListUseCases useCases, MainRepo repo,
      IgniteConnector igniteConnector) {
    return new AppListViewModel(useCases, repo, igniteConnector);
  }
}
