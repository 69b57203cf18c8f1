/*
 * Lets Hilt's activity component inject WizardActivity: injectWizardActivity sets the activity's
 * viewModel and afterWizardHelper, which onCreate reads, so they must be set first.
 */
package com.welsavel.igniteui.web.wizardv3.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = WizardActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface WizardActivity_GeneratedInjector {
  void injectWizardActivity(WizardActivity wizardActivity);
}
