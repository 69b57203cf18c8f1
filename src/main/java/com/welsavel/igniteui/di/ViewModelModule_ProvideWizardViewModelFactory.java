/*
 * Supplies a WizardViewModel to Dagger by taking one instance from each of seven providers and
 * passing them to ViewModelModule.INSTANCE.provideWizardViewModel. The static create method builds
 * the factory from those providers. Each get call resolves every provider again and calls the
 * module method. The static provideWizardViewModel lets a caller that already holds the
 * dependencies skip the providers. A null result from the module is rejected through Dagger's
 * Preconditions instead of being returned.
 */
package com.welsavel.igniteui.di;

import android.content.Context;

import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils;
import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.fota.OptInFotaStorageUtils;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.odfe.OdfeHelper;
import com.welsavel.igniteui.web.wizardv3.ui.WizardViewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The singleton scope is only recorded as metadata. This class keeps no instance of its own, so
 * each get call runs the module method again, and any single-instance behavior must come from
 * whatever holds this factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModelModule_ProvideWizardViewModelFactory implements Factory<WizardViewModel> {
  // The provider fields are set once in the constructor and read on every get call, so they may
  // return a new or a shared object each time.
  public final Provider<Context> contextProvider;

  public final Provider<IgniteConnector> igniteConnectorProvider;

  public final Provider<MainRepo> mainRepoProvider;

  public final Provider<OptInFotaStorageUtils> optInFotaStorageUtilsProvider;

  public final Provider<OdfeHelper> odfeHelperProvider;

  public final Provider<DynamicResponseStorageUtils> dynamicResponseStorageUtilsProvider;

  public final Provider<DBHelper> dbHelperProvider;

  public ViewModelModule_ProvideWizardViewModelFactory(Provider<Context> contextProvider,
      Provider<IgniteConnector> igniteConnectorProvider, Provider<MainRepo> mainRepoProvider,
      Provider<OptInFotaStorageUtils> optInFotaStorageUtilsProvider,
      Provider<OdfeHelper> odfeHelperProvider,
      Provider<DynamicResponseStorageUtils> dynamicResponseStorageUtilsProvider,
      Provider<DBHelper> dbHelperProvider) {
    this.contextProvider = contextProvider;
    this.igniteConnectorProvider = igniteConnectorProvider;
    this.mainRepoProvider = mainRepoProvider;
    this.optInFotaStorageUtilsProvider = optInFotaStorageUtilsProvider;
    this.odfeHelperProvider = odfeHelperProvider;
    this.dynamicResponseStorageUtilsProvider = dynamicResponseStorageUtilsProvider;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public WizardViewModel get() {
    // The providers are resolved left to right in parameter order. If any provider throws, the
    // call stops before the module method runs.
    return provideWizardViewModel(contextProvider.get(), igniteConnectorProvider.get(), mainRepoProvider.get(), optInFotaStorageUtilsProvider.get(), odfeHelperProvider.get(), dynamicResponseStorageUtilsProvider.get(), dbHelperProvider.get());
  }

  // A static entry point so that a component can build the factory from providers without calling
  // the constructor itself.
  public static ViewModelModule_ProvideWizardViewModelFactory create(
      Provider<Context> contextProvider, Provider<IgniteConnector> igniteConnectorProvider,
      Provider<MainRepo> mainRepoProvider,
      Provider<OptInFotaStorageUtils> optInFotaStorageUtilsProvider,
      Provider<OdfeHelper> odfeHelperProvider,
      Provider<DynamicResponseStorageUtils> dynamicResponseStorageUtilsProvider,
      Provider<DBHelper> dbHelperProvider) {
    return new ViewModelModule_ProvideWizardViewModelFactory(contextProvider, igniteConnectorProvider, mainRepoProvider, optInFotaStorageUtilsProvider, odfeHelperProvider, dynamicResponseStorageUtilsProvider, dbHelperProvider);
  }

  public static WizardViewModel provideWizardViewModel(Context context,
      IgniteConnector igniteConnector, MainRepo mainRepo,
      OptInFotaStorageUtils optInFotaStorageUtils, OdfeHelper odfeHelper,
      DynamicResponseStorageUtils dynamicResponseStorageUtils, DBHelper dbHelper) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null.
    // This turns a bad @Provides result into an immediate failure rather than a null view model.
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.provideWizardViewModel(context, igniteConnector, mainRepo, optInFotaStorageUtils, odfeHelper, dynamicResponseStorageUtils, dbHelper));
  }
}
