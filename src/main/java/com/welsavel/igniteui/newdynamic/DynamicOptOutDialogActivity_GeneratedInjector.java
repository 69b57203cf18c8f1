/*
 * Hilt's activity component implements this interface, so a component cast to it can inject the
 * fields of a DynamicOptOutDialogActivity.
 */
package com.welsavel.igniteui.newdynamic;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DynamicOptOutDialogActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface DynamicOptOutDialogActivity_GeneratedInjector {
  void injectDynamicOptOutDialogActivity(DynamicOptOutDialogActivity dynamicOptOutDialogActivity);
}
