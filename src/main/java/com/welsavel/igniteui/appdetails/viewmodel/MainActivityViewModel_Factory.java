/*
 * Builds MainActivityViewModel instances from two providers, one for MainRepo and one for
 * IgniteConnector. Each get() call asks both providers, in that order, before calling the
 * constructor, so each ViewModel receives the values they return at that moment.
 */
package com.welsavel.igniteui.appdetails.viewmodel;

import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  // Raw Provider; its value is cast to MainRepo in get().
  public final Provider repoProvider;

  // Raw Provider; its value is cast to IgniteConnector in get().
  public final Provider connectorProvider;

  public MainActivityViewModel_Factory(Provider<MainRepo> repoProvider,
      Provider<IgniteConnector> connectorProvider) {
    this.repoProvider = repoProvider;
    this.connectorProvider = connectorProvider;
  }

  @Override
  public MainActivityViewModel get() {
    // The repo is fetched before the connector, which matters only if either provider has side
    // effects.
    return newInstance((MainRepo) repoProvider.get(), (IgniteConnector) connectorProvider.get());
  }

  public static MainActivityViewModel_Factory create(Provider<MainRepo> repoProvider,
      Provider<IgniteConnector> connectorProvider) {
    return new MainActivityViewModel_Factory(repoProvider, connectorProvider);
  }

  // Direct construction path for callers that already hold both dependencies.
  public static MainActivityViewModel newInstance(MainRepo repo, IgniteConnector connector) {
    return new MainActivityViewModel(repo, connector);
  }
}
