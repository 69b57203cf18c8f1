/*
 * Produces AppListViewModel through AppListModule rather than by calling its constructor. It takes
 * use cases, the main repo and an IgniteConnector from three stored providers. The empty qualifier
 * metadata means none of these inputs carries a qualifier, unlike the Context-based factories
 * beside it. The scope metadata records singleton scope.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.fragment.applist.mvvm.business_usecases.AppListUseCases;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AppListModule_ProvideAppListViewModelFactory implements Factory<AppListViewModel> {
  public final Provider<AppListUseCases> useCasesProvider;

  public final Provider<MainRepo> repoProvider;

  public final Provider<IgniteConnector> igniteConnectorProvider;

  public AppListModule_ProvideAppListViewModelFactory(Provider<AppListUseCases> useCasesProvider,
      Provider<MainRepo> repoProvider, Provider<IgniteConnector> igniteConnectorProvider) {
    this.useCasesProvider = useCasesProvider;
    this.repoProvider = repoProvider;
    this.igniteConnectorProvider = igniteConnectorProvider;
  }

  @Override
  public AppListViewModel get() {
    // Each get() resolves all three providers anew and returns whatever the module builds. Reusing
    // one view model across calls depends on the holder of this factory.
    return provideAppListViewModel(useCasesProvider.get(), repoProvider.get(), igniteConnectorProvider.get());
  }

  public static AppListModule_ProvideAppListViewModelFactory create(
      Provider<AppListUseCases> useCasesProvider, Provider<MainRepo> repoProvider,
      Provider<IgniteConnector> igniteConnectorProvider) {
    return new AppListModule_ProvideAppListViewModelFactory(useCasesProvider, repoProvider, igniteConnectorProvider);
  }

  public static AppListViewModel provideAppListViewModel(AppListUseCases useCases, MainRepo repo,
      IgniteConnector igniteConnector) {
    // A null from the module method ends here in a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppListModule.INSTANCE.provideAppListViewModel(useCases, repo, igniteConnector));
  }
}
