/*
 * Supplies an EventManager from CoreModuleProviders.provideEventManager, feeding it an
 * IgniteController pulled from the stored provider. create builds a wrapper around that provider,
 * and get performs the pull and the module call every time it runs.
 */
package com.welsavel.igniteui.di;

import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.ignite.event.EventManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CoreModule_CoreModuleProviders_ProvideEventManagerFactory implements Factory<EventManager> {
  public final Provider<IgniteController> controllerProvider;

  public CoreModule_CoreModuleProviders_ProvideEventManagerFactory(
      Provider<IgniteController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public EventManager get() {
    // Each call pulls the controller again from the provider.
    return provideEventManager(controllerProvider.get());
  }

  public static CoreModule_CoreModuleProviders_ProvideEventManagerFactory create(
      Provider<IgniteController> controllerProvider) {
    return new CoreModule_CoreModuleProviders_ProvideEventManagerFactory(controllerProvider);
  }

  public static EventManager provideEventManager(IgniteController controller) {
    // Throws NullPointerException if the module method yields null, so a null EventManager never
    // escapes.
    return Preconditions.checkNotNullFromProvides(CoreModule.CoreModuleProviders.INSTANCE.provideEventManager(controller));
  }
}
