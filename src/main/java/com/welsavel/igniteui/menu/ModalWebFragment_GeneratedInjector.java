/*
 * Hilt's fragment component implements this interface, so a component cast to it can inject a
 * ModalWebFragment's fields.
 */
package com.welsavel.igniteui.menu;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ModalWebFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ModalWebFragment_GeneratedInjector {
  void injectModalWebFragment(ModalWebFragment modalWebFragment);
}
