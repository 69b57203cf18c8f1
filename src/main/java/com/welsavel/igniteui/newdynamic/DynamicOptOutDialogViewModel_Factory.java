/*
 * Builds DynamicOptOutDialogViewModel instances for Dagger from five providers. The providers are
 * stored when the factory is made through the constructor or create. Each get call takes one value
 * from every provider and passes them, in a fixed order, to newInstance, which calls the view
 * model constructor. newInstance can also be called directly by code that already holds the five
 * dependencies.
 */
package com.welsavel.igniteui.newdynamic;

import androidx.lifecycle.SavedStateHandle;

import com.welsavel.ignite.config.IgniteConfig;
import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.fota.OptInFotaStorageUtils;
import com.welsavel.igniteui.odfe.OdfeHelper;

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
public final class DynamicOptOutDialogViewModel_Factory implements Factory<DynamicOptOutDialogViewModel> {
  // One provider per constructor argument of the view model, held for the life of the factory and
  // read again on every get.
  public final Provider<OptInFotaStorageUtils> optInFotaStorageUtilsProvider;

  public final Provider<OdfeHelper> odfeHelperProvider;

  public final Provider<MainRepo> mainRepoProvider;

  public final Provider<IgniteConfig> igniteConfigProvider;

  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public DynamicOptOutDialogViewModel_Factory(
      Provider<OptInFotaStorageUtils> optInFotaStorageUtilsProvider,
      Provider<OdfeHelper> odfeHelperProvider, Provider<MainRepo> mainRepoProvider,
      Provider<IgniteConfig> igniteConfigProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.optInFotaStorageUtilsProvider = optInFotaStorageUtilsProvider;
    this.odfeHelperProvider = odfeHelperProvider;
    this.mainRepoProvider = mainRepoProvider;
    this.igniteConfigProvider = igniteConfigProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  // Asks each provider for a value on every call and builds a new view model, so two calls give
  // two separate instances unless a provider returns a shared object.
  @Override
  public DynamicOptOutDialogViewModel get() {
    return newInstance(optInFotaStorageUtilsProvider.get(), odfeHelperProvider.get(), mainRepoProvider.get(), igniteConfigProvider.get(), savedStateHandleProvider.get());
  }

  // Static entry point that only wraps the given providers in a new factory.
  public static DynamicOptOutDialogViewModel_Factory create(
      Provider<OptInFotaStorageUtils> optInFotaStorageUtilsProvider,
      Provider<OdfeHelper> odfeHelperProvider, Provider<MainRepo> mainRepoProvider,
      Provider<IgniteConfig> igniteConfigProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DynamicOptOutDialogViewModel_Factory(optInFotaStorageUtilsProvider, odfeHelperProvider, mainRepoProvider, igniteConfigProvider, savedStateHandleProvider);
  }

  // Argument order must match the view model constructor; get depends on this same order.
  public static DynamicOptOutDialogViewModel newInstance(
      OptInFotaStorageUtils optInFotaStorageUtils, OdfeHelper odfeHelper, MainRepo mainRepo,
      IgniteConfig igniteConfig, SavedStateHandle savedStateHandle) {
    return new DynamicOptOutDialogViewModel(optInFotaStorageUtils, odfeHelper, mainRepo, igniteConfig, savedStateHandle);
  }
}
