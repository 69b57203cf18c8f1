/*
 * Builds IgniteViewModel instances, fetching a MainRepo from the held provider on every get() call
 * and passing it to the constructor.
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
public final class IgniteViewModel_Factory implements Factory<IgniteViewModel> {
  // Raw Provider whose value get() casts to MainRepo.
  public final Provider repoProvider;

  public IgniteViewModel_Factory(Provider<MainRepo> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public IgniteViewModel get() {
    return newInstance((MainRepo) repoProvider.get());
  }

  public static IgniteViewModel_Factory create(Provider<MainRepo> repoProvider) {
    return new IgniteViewModel_Factory(repoProvider);
  }

  // Static path for building the ViewModel when a MainRepo is already available.
  public static IgniteViewModel newInstance(MainRepo repo) {
    return new IgniteViewModel(repo);
  }
}
