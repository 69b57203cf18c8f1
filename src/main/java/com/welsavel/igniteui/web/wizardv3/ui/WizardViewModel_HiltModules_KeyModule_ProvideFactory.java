/*
 * Exposes the WizardViewModel key string as a Dagger factory: get and provide both call
 * WizardViewModel_HiltModules.KeyModule.provide and pass the result through a not-null check that
 * throws on null. create returns the shared INSTANCE kept in InstanceHolder, as the factory holds
 * no fields and one object serves every caller.
 */
package com.welsavel.igniteui.web.wizardv3.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class WizardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static WizardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(WizardViewModel_HiltModules.KeyModule.provide());
  }

  public abstract static class InstanceHolder {
    public static final WizardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WizardViewModel_HiltModules_KeyModule_ProvideFactory();

    public static WizardViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
