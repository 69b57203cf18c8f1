/*
 * Entry point in the activity component that injects DeepLinkActivity;
 * Hilt_DeepLinkActivity.inject() casts its component to this.
 */
package com.welsavel.igniteui.activity.deeplink;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DeepLinkActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface DeepLinkActivity_GeneratedInjector {
  void injectDeepLinkActivity(DeepLinkActivity deepLinkActivity);
}
