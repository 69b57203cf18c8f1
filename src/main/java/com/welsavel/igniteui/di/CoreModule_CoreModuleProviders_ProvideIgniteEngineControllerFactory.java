/*
 * Supplies an IgniteEngineController by handing the IgniteController from its provider to
 * CoreModuleProviders.provideIgniteEngineController. The factory stores only the provider. Every
 * get fetches a controller and invokes the module anew, with nothing kept between calls.
 */
package com.welsavel.igniteui.di;

import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.controller.IgniteEngineController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvideIgniteEngineControllerFactory implements Factory<IgniteEngineController> {
  public final Provider<IgniteController> controllerProvider;

  public CoreModule_CoreModuleProviders_ProvideIgniteEngineControllerFactory(
      Provider<IgniteController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public IgniteEngineController get() {
    // The controller comes from the provider at call time, so each get may see a different
    // instance if the provider returns one.
    return provideIgniteEngineController(controllerProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvideIgniteEngineControllerFactory create(
      Provider<IgniteController> controllerProvider) {
    return new CoreModule_CoreModuleProviders_ProvideIgniteEngineControllerFactory(controllerProvider);
  }

  public static IgniteEngineController provideIgniteEngineController(IgniteController controller) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.provideIgniteEngineController(controller));
  }
}
