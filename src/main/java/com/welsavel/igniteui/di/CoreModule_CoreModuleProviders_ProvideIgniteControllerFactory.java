/*
 * Supplies the IgniteController from CoreModuleProviders.provideIgniteController, which takes no
 * inputs. Because the factory holds no providers, one shared instance in InstanceHolder serves
 * every create call.
 */
package com.welsavel.igniteui.di;

import com.welsavel.ignite.controller.IgniteController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Records javax.inject.Singleton as the binding's scope. get itself still calls the module on each
 * invocation.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvideIgniteControllerFactory implements Factory<IgniteController> {
  @Override
  public IgniteController get() {
    return provideIgniteController();
  }

  public static CoreModule_CoreModuleProviders_ProvideIgniteControllerFactory create() {
    // Returns the same holder instance every time instead of allocating a new factory.
    return InstanceHolder.getInstance();
  }

  public static IgniteController provideIgniteController() {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.provideIgniteController());
  }

  public abstract static class InstanceHolder {
    /**
     * Initialized when InstanceHolder is first loaded, which happens on the first create call.
     */
    public static final CoreModule_CoreModuleProviders_ProvideIgniteControllerFactory INSTANCE = new CoreModule_CoreModuleProviders_ProvideIgniteControllerFactory();

    public static CoreModule_CoreModuleProviders_ProvideIgniteControllerFactory getInstance() {
      return INSTANCE;
    }
  }
}
