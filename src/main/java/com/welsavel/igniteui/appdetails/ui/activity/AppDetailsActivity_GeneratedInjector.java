/*
 * Declares the one injection method that the activity component must offer, through
 * @InstallIn(ActivityComponent.class); calling it on an AppDetailsActivity fills that activity's
 * @Inject fields.
 */
package com.welsavel.igniteui.appdetails.ui.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AppDetailsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AppDetailsActivity_GeneratedInjector {
  void injectAppDetailsActivity(AppDetailsActivity appDetailsActivity);
}
