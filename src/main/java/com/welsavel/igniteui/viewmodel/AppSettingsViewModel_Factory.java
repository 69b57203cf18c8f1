/*
 * Builds AppSettingsViewModel instances for Dagger: create wraps three providers, and each get
 * call pulls a value from every provider and passes them to newInstance, which calls the view
 * model constructor in the order repo, api, manager. No instance is cached here, so each get
 * yields a new view model; whether the dependencies are shared depends on what the providers
 * return.
 */
package com.welsavel.igniteui.viewmodel;

import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.notification.ConnectivityNotificationManager;
import com.welsavel.igniteui.web.wizard.SfbxApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppSettingsViewModel_Factory implements Factory<AppSettingsViewModel> {
  public final Provider<MainRepo> repoProvider;

  public final Provider<SfbxApi> apiProvider;

  public final Provider<ConnectivityNotificationManager> managerProvider;

  public AppSettingsViewModel_Factory(Provider<MainRepo> repoProvider,
      Provider<SfbxApi> apiProvider, Provider<ConnectivityNotificationManager> managerProvider) {
    this.repoProvider = repoProvider;
    this.apiProvider = apiProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public AppSettingsViewModel get() {
    // Providers are resolved on every call rather than when the factory is built, so dependencies
    // are looked up only when a view model is requested.
    return newInstance(repoProvider.get(), apiProvider.get(), managerProvider.get());
  }

  public static AppSettingsViewModel_Factory create(Provider<MainRepo> repoProvider,
      Provider<SfbxApi> apiProvider, Provider<ConnectivityNotificationManager> managerProvider) {
    return new AppSettingsViewModel_Factory(repoProvider, apiProvider, managerProvider);
  }

  public static AppSettingsViewModel newInstance(MainRepo repo, SfbxApi api,
      ConnectivityNotificationManager manager) {
    return new AppSettingsViewModel(repo, api, manager);
  }
}
