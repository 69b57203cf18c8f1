/*
 * Builds WebViewModel instances from two providers: create stores them, and each get call resolves
 * both and passes the repo and then the manager to newInstance, which calls the constructor
 * directly. No result is cached, so repeated get calls return separate view models.
 */
package com.welsavel.igniteui.viewmodel;

import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.notification.ConnectivityNotificationManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WebViewModel_Factory implements Factory<WebViewModel> {
  public final Provider<MainRepo> repoProvider;

  public final Provider<ConnectivityNotificationManager> managerProvider;

  public WebViewModel_Factory(Provider<MainRepo> repoProvider,
      Provider<ConnectivityNotificationManager> managerProvider) {
    this.repoProvider = repoProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public WebViewModel get() {
    // Both providers are asked again on each call, so the view model receives whatever they return
    // at request time.
    return newInstance(repoProvider.get(), managerProvider.get());
  }

  public static WebViewModel_Factory create(Provider<MainRepo> repoProvider,
      Provider<ConnectivityNotificationManager> managerProvider) {
    return new WebViewModel_Factory(repoProvider, managerProvider);
  }

  public static WebViewModel newInstance(MainRepo repo,
      ConnectivityNotificationManager manager) {
    return new WebViewModel(repo, manager);
  }
}
