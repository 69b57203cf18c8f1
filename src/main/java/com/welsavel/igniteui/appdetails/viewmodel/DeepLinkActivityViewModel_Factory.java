/*
 * Builds DeepLinkActivityViewModel instances from a MainRepo provider. The provider is queried on
 * each get() call, and no instance is cached here, so scoping is up to the provider and the graph.
 */
package com.welsavel.igniteui.appdetails.viewmodel;

import com.welsavel.igniteui.MainRepo;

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
public final class DeepLinkActivityViewModel_Factory implements Factory<DeepLinkActivityViewModel> {
  // Raw Provider, so the value from get() is cast to MainRepo before use.
  public final Provider repoProvider;

  public DeepLinkActivityViewModel_Factory(Provider<MainRepo> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public DeepLinkActivityViewModel get() {
    return newInstance((MainRepo) repoProvider.get());
  }

  public static DeepLinkActivityViewModel_Factory create(Provider<MainRepo> repoProvider) {
    return new DeepLinkActivityViewModel_Factory(repoProvider);
  }

  // Lets a caller that already has a MainRepo construct the ViewModel without building a factory
  // first.
  public static DeepLinkActivityViewModel newInstance(MainRepo repo) {
    return new DeepLinkActivityViewModel(repo);
  }
}
