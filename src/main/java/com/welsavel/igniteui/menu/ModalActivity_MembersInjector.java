/*
 * Dagger members injector for ModalActivity. It holds a provider of AfterWizardHelper, and each
 * injectMembers call takes one instance from that provider and writes it into the activity's
 * afterWizardHelper field.
 */
package com.welsavel.igniteui.menu;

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
public final class ModalActivity_MembersInjector implements MembersInjector<ModalActivity> {
  private final Provider<AfterWizardHelper> afterWizardHelperProvider;

  public ModalActivity_MembersInjector(Provider<AfterWizardHelper> afterWizardHelperProvider) {
    this.afterWizardHelperProvider = afterWizardHelperProvider;
  }

  // Factory used by the Dagger component. The provider passed here is kept and read again on every
  // injection.
  public static MembersInjector<ModalActivity> create(Provider<AfterWizardHelper> afterWizardHelperProvider) {
    return new ModalActivity_MembersInjector(afterWizardHelperProvider);
  }

  @Override
  public void injectMembers(ModalActivity instance) {
    // get() runs on every injection. Whether two activities share one helper depends on the
    // provider's scope, not on this class.
    injectAfterWizardHelper(instance, afterWizardHelperProvider.get());
  }

  @InjectedFieldSignature("com.welsavel.igniteui.menu.ModalActivity.afterWizardHelper")
  public static void injectAfterWizardHelper(ModalActivity instance, AfterWizardHelper afterWizardHelper) {
    // The field is assigned directly, so it must stay visible to this package; a private field
    // would not compile here.
    instance.afterWizardHelper = afterWizardHelper;
  }
}
