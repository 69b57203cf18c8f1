/*
 * Fills the three injected fields of IgniteLauncherLoadingActivity from providers. injectMembers
 * asks each provider for an instance, in the order action manager, event manager, after-wizard
 * helper, and hands it to a static inject method that assigns the activity's field directly. The
 * static methods can also be called on their own to set one field without touching the others.
 */
package com.welsavel.igniteui.activity;

import com.welsavel.ignite.event.ActionManager;
import com.welsavel.ignite.event.EventManager;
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
public final class IgniteLauncherLoadingActivity_MembersInjector implements MembersInjector<IgniteLauncherLoadingActivity> {
  // Providers are kept instead of instances, so nothing is resolved until injectMembers runs, and
  // each call gets whatever its binding supplies at that time, whether new or shared.
  private final Provider<ActionManager> actionManagerProvider;

  private final Provider<EventManager> eventManagerProvider;

  private final Provider<AfterWizardHelper> afterWizardHelperProvider;

  public IgniteLauncherLoadingActivity_MembersInjector(Provider<ActionManager> actionManagerProvider,
      Provider<EventManager> eventManagerProvider,
      Provider<AfterWizardHelper> afterWizardHelperProvider) {
    this.actionManagerProvider = actionManagerProvider;
    this.eventManagerProvider = eventManagerProvider;
    this.afterWizardHelperProvider = afterWizardHelperProvider;
  }

  public static MembersInjector<IgniteLauncherLoadingActivity> create(Provider<ActionManager> actionManagerProvider,
      Provider<EventManager> eventManagerProvider,
      Provider<AfterWizardHelper> afterWizardHelperProvider) {
    return new IgniteLauncherLoadingActivity_MembersInjector(actionManagerProvider, eventManagerProvider, afterWizardHelperProvider);
  }

  @Override
  public void injectMembers(IgniteLauncherLoadingActivity instance) {
    // Each field is fetched and assigned in turn; an exception from one provider leaves the fields
    // after it unset.
    injectActionManager(instance, actionManagerProvider.get());
    injectEventManager(instance, eventManagerProvider.get());
    injectAfterWizardHelper(instance, afterWizardHelperProvider.get());
  }

  @InjectedFieldSignature("com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity.actionManager")
  public static void injectActionManager(IgniteLauncherLoadingActivity instance, ActionManager actionManager) {
    // Direct assignment requires the activity's field to be visible from this package, so it
    // cannot be private.
    instance.actionManager = actionManager;
  }

  @InjectedFieldSignature("com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity.eventManager")
  public static void injectEventManager(IgniteLauncherLoadingActivity instance, EventManager eventManager) {
    instance.eventManager = eventManager;
  }

  @InjectedFieldSignature("com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity.afterWizardHelper")
  public static void injectAfterWizardHelper(IgniteLauncherLoadingActivity instance, AfterWizardHelper afterWizardHelper) {
    instance.afterWizardHelper = afterWizardHelper;
  }
}
