/*
 * Entry point in the activity component that injects IgniteLauncherLoadingActivity; its Hilt_ base
 * class casts the component to this interface in inject().
 */
package com.welsavel.igniteui.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = IgniteLauncherLoadingActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface IgniteLauncherLoadingActivity_GeneratedInjector {
  void injectIgniteLauncherLoadingActivity(IgniteLauncherLoadingActivity igniteLauncherLoadingActivity);
}
