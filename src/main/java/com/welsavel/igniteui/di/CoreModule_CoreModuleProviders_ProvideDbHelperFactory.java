/*
 * Supplies a DBHelper by taking an IgniteController from its provider and passing it to
 * CoreModuleProviders.provideDbHelper. No scope is recorded and nothing is cached here, so each
 * get repeats the lookup and the module call.
 */
package com.welsavel.igniteui.di;

import com.welsavel.ignite.Database.DBHelper;
import com.welsavel.ignite.controller.IgniteController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvideDbHelperFactory implements Factory<DBHelper> {
  public final Provider<IgniteController> controllerProvider;

  public CoreModule_CoreModuleProviders_ProvideDbHelperFactory(
      Provider<IgniteController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public DBHelper get() {
    // The provider is read on each call rather than once at construction.
    return provideDbHelper(controllerProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvideDbHelperFactory create(
      Provider<IgniteController> controllerProvider) {
    return new CoreModule_CoreModuleProviders_ProvideDbHelperFactory(controllerProvider);
  }

  public static DBHelper provideDbHelper(IgniteController controller) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.provideDbHelper(controller));
  }
}
