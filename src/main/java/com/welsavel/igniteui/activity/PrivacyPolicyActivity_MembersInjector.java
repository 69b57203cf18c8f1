/*
 * Injects the one field of PrivacyPolicyActivity. injectMembers takes an AfterWizardHelper from
 * the provider and assigns it through the static method, which other code can also call directly.
 */
package com.welsavel.igniteui.activity;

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
public final class PrivacyPolicyActivity_MembersInjector implements MembersInjector<PrivacyPolicyActivity> {
  private final Provider<AfterWizardHelper> afterWizardHelperProvider;

  public PrivacyPolicyActivity_MembersInjector(Provider<AfterWizardHelper> afterWizardHelperProvider) {
    this.afterWizardHelperProvider = afterWizardHelperProvider;
  }

  public static MembersInjector<PrivacyPolicyActivity> create(Provider<AfterWizardHelper> afterWizardHelperProvider) {
    return new PrivacyPolicyActivity_MembersInjector(afterWizardHelperProvider);
  }

  @Override
  public void injectMembers(PrivacyPolicyActivity instance) {
    // The provider is asked only at injection time, so the helper is resolved when the activity is
    // injected, not when the injector is created.
    injectAfterWizardHelper(instance, afterWizardHelperProvider.get());
  }

  @InjectedFieldSignature("com.welsavel.igniteui.activity.PrivacyPolicyActivity.afterWizardHelper")
  public static void injectAfterWizardHelper(PrivacyPolicyActivity instance, AfterWizardHelper afterWizardHelper) {
    instance.afterWizardHelper = afterWizardHelper;
  }
}
