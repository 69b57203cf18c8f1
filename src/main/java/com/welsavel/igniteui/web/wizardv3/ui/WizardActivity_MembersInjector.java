/*
 * Fills WizardActivity's two injected fields from the providers it is built with. injectMembers
 * takes one value from each provider, the view model first and then the helper, and writes each
 * value directly into the activity's field. The static inject methods each set a single field.
 * These direct writes work because a public lateinit var in Kotlin exposes its backing field.
 */
package com.welsavel.igniteui.web.wizardv3.ui;

import com.welsavel.igniteui.util.AfterWizardHelper;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WizardActivity_MembersInjector implements MembersInjector<WizardActivity> {
  private final Provider<WizardViewModel> viewModelProvider;

  private final Provider<AfterWizardHelper> afterWizardHelperProvider;

  public WizardActivity_MembersInjector(Provider<WizardViewModel> viewModelProvider,
      Provider<AfterWizardHelper> afterWizardHelperProvider) {
    this.viewModelProvider = viewModelProvider;
    this.afterWizardHelperProvider = afterWizardHelperProvider;
  }

  public static MembersInjector<WizardActivity> create(Provider<WizardViewModel> viewModelProvider,
      Provider<AfterWizardHelper> afterWizardHelperProvider) {
    return new WizardActivity_MembersInjector(viewModelProvider, afterWizardHelperProvider);
  }

  @Override
  public void injectMembers(WizardActivity instance) {
    // A value is taken from the provider on every call, so the binding's scope, not this class,
    // decides whether the activity gets a shared view model.
    injectViewModel(instance, viewModelProvider.get());
    injectAfterWizardHelper(instance, afterWizardHelperProvider.get());
  }

  // Records which Kotlin property this method writes to.
  @InjectedFieldSignature("com.welsavel.igniteui.web.wizardv3.ui.WizardActivity.viewModel")
  public static void injectViewModel(WizardActivity instance, WizardViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  @InjectedFieldSignature("com.welsavel.igniteui.web.wizardv3.ui.WizardActivity.afterWizardHelper")
  public static void injectAfterWizardHelper(WizardActivity instance, AfterWizardHelper afterWizardHelper) {
    instance.afterWizardHelper = afterWizardHelper;
  }
}
