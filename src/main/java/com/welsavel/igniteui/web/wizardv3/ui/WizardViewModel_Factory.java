/*
 * Creates WizardViewModel instances from eight providers covering a context, the connector, the
 * repo, storage helpers, a database helper and UI config. create and the constructor only store
 * the providers; each get call resolves all eight at that moment and hands them to newInstance,
 * which calls the WizardViewModel constructor with the same argument order. Nothing is cached, so
 * every get returns a new view model built from whatever the providers supply then.
 */
package com.welsavel.igniteui.web.wizardv3.ui;

import android.content.Context;

import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.dynamic.DynamicResponseStorageUtils;
import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.controller.UiConfig;
import com.welsavel.igniteui.fota.OptInFotaStorageUtils;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.odfe.OdfeHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WizardViewModel_Factory implements Factory<WizardViewModel> {
  /**
   * Each provider field is public and final, set once in the constructor and read only inside get.
   */
  public final Provider<Context> contextProvider;

  public final Provider<IgniteConnector> connectorProvider;

  public final Provider<MainRepo> repoProvider;

  public final Provider<OptInFotaStorageUtils> fotaStorageUtilsProvider;

  public final Provider<OdfeHelper> odfeHelperProvider;

  public final Provider<DynamicResponseStorageUtils> dynamicResponseStorageUtilsProvider;

  public final Provider<DBHelper> dbHelperProvider;

  public final Provider<UiConfig> uiConfigProvider;

  public WizardViewModel_Factory(Provider<Context> contextProvider,
      Provider<IgniteConnector> connectorProvider, Provider<MainRepo> repoProvider,
      Provider<OptInFotaStorageUtils> fotaStorageUtilsProvider,
      Provider<OdfeHelper> odfeHelperProvider,
      Provider<DynamicResponseStorageUtils> dynamicResponseStorageUtilsProvider,
      Provider<DBHelper> dbHelperProvider, Provider<UiConfig> uiConfigProvider) {
    this.contextProvider = contextProvider;
    this.connectorProvider = connectorProvider;
    this.repoProvider = repoProvider;
    this.fotaStorageUtilsProvider = fotaStorageUtilsProvider;
    this.odfeHelperProvider = odfeHelperProvider;
    this.dynamicResponseStorageUtilsProvider = dynamicResponseStorageUtilsProvider;
    this.dbHelperProvider = dbHelperProvider;
    this.uiConfigProvider = uiConfigProvider;
  }

  @Override
  public WizardViewModel get() {
    // Providers are read left to right in constructor order; if any provider throws, no view model
    // is returned and the providers after it are not read.
    return newInstance(contextProvider.get(), connectorProvider.get(), repoProvider.get(), fotaStorageUtilsProvider.get(), odfeHelperProvider.get(), dynamicResponseStorageUtilsProvider.get(), dbHelperProvider.get(), uiConfigProvider.get());
  }

  public static WizardViewModel_Factory create(Provider<Context> contextProvider,
      Provider<IgniteConnector> connectorProvider, Provider<MainRepo> repoProvider,
      Provider<OptInFotaStorageUtils> fotaStorageUtilsProvider,
      Provider<OdfeHelper> odfeHelperProvider,
      Provider<DynamicResponseStorageUtils> dynamicResponseStorageUtilsProvider,
      Provider<DBHelper> dbHelperProvider, Provider<UiConfig> uiConfigProvider) {
    // Builds a new factory on each call; unlike the key factories there is no shared instance,
    // because this one holds providers.
    return new WizardViewModel_Factory(contextProvider, connectorProvider, repoProvider, fotaStorageUtilsProvider, odfeHelperProvider, dynamicResponseStorageUtilsProvider, dbHelperProvider, uiConfigProvider);
  }

  /**
   * Static, so callers that already hold resolved dependencies can build the view model without a
   * factory instance; the parameter order must match the WizardViewModel constructor.
   */
  public static WizardViewModel newInstance(Context context, IgniteConnector connector,
      MainRepo repo, OptInFotaStorageUtils fotaStorageUtils, OdfeHelper odfeHelper,
      DynamicResponseStorageUtils dynamicResponseStorageUtils, DBHelper dbHelper,
      UiConfig uiConfig) {
    return new WizardViewModel(context, connector, repo, fotaStorageUtils, odfeHelper, dynamicResponseStorageUtils, dbHelper, uiConfig);
  }
}
