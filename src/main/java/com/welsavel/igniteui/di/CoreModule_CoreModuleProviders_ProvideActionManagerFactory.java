/*
 * Supplies an ActionManager by taking an IgniteController from its provider and passing it to
 * CoreModuleProviders.provideActionManager. create only wraps the provider. Each get pulls a
 * controller and calls the module method again, with no caching in this class.
 */
package com.welsavel.igniteui.di;

import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.event.ActionManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvideActionManagerFactory implements Factory<ActionManager> {
  public final Provider<IgniteController> controllerProvider;

  public CoreModule_CoreModuleProviders_ProvideActionManagerFactory(
      Provider<IgniteController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public ActionManager get() {
    // The controller is fetched from the provider at each get, not at construction.
    return provideActionManager(controllerProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvideActionManagerFactory create(
      Provider<IgniteController> controllerProvider) {
    return new CoreModule_CoreModuleProviders_ProvideActionManagerFactory(controllerProvider);
  }

  public static ActionManager provideActionManager(IgniteController controller) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // get never hands out null.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.provideActionManager(controller));
  }
}
