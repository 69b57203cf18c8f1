/*
 * Builds AppDetailsViewModel instances for the dependency graph. Each get() call asks the stored
 * provider for a MainRepo, so every instance receives whatever the provider returns at that
 * moment.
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
public final class AppDetailsViewModel_Factory implements Factory<AppDetailsViewModel> {
  // Stored as a raw Provider; get() casts its value to MainRepo.
  public final Provider repoProvider;

  public AppDetailsViewModel_Factory(Provider<MainRepo> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public AppDetailsViewModel get() {
    return newInstance((MainRepo) repoProvider.get());
  }

  public static AppDetailsViewModel_Factory create(Provider<MainRepo> repoProvider) {
    return new AppDetailsViewModel_Factory(repoProvider);
  }

  // Builds the ViewModel directly from a MainRepo the caller already holds, without needing a
  // factory instance.
  public static AppDetailsViewModel newInstance(MainRepo repo) {
    return new AppDetailsViewModel(repo);
  }
}
