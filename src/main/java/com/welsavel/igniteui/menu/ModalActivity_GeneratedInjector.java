/*
 * Hilt's activity component implements this interface, so a component cast to it can inject the
 * fields of a ModalActivity.
 */
package com.welsavel.igniteui.menu;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ModalActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ModalActivity_GeneratedInjector {
  void injectModalActivity(ModalActivity modalActivity);
}
