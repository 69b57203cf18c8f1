/*
 * Builds NotificationsActivityViewModel instances from two providers, one for MainRepo and one for
 * ThrottableNotificationRepository. Each get() call asks both providers, repo first, and passes
 * the results to the constructor in that order. Nothing is cached here, so whether two ViewModels
 * share a repository depends on how each provider is scoped.
 */
package com.welsavel.igniteui.appdetails.viewmodel;

import com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepository;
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
public final class NotificationsActivityViewModel_Factory implements Factory<NotificationsActivityViewModel> {
  // Raw Provider for the MainRepo; get() casts its value.
  public final Provider repoProvider;

  // Raw Provider for the ThrottableNotificationRepository; get() casts its value.
  public final Provider repositoryProvider;

  public NotificationsActivityViewModel_Factory(Provider<MainRepo> repoProvider,
      Provider<ThrottableNotificationRepository> repositoryProvider) {
    this.repoProvider = repoProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NotificationsActivityViewModel get() {
    // Both casts run on every call, so a provider that returns the wrong type fails here with a
    // ClassCastException.
    return newInstance((MainRepo) repoProvider.get(), (ThrottableNotificationRepository) repositoryProvider.get());
  }

  public static NotificationsActivityViewModel_Factory create(Provider<MainRepo> repoProvider,
      Provider<ThrottableNotificationRepository> repositoryProvider) {
    return new NotificationsActivityViewModel_Factory(repoProvider, repositoryProvider);
  }

  // Static constructor path for callers that already hold both dependencies.
  public static NotificationsActivityViewModel newInstance(MainRepo repo,
      ThrottableNotificationRepository repository) {
    return new NotificationsActivityViewModel(repo, repository);
  }
}
