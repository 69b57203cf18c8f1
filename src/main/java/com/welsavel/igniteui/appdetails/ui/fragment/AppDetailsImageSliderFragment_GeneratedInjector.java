/*
 * Declares the one method through which the fragment component injects an
 * AppDetailsImageSliderFragment; because it is installed in FragmentComponent, that component must
 * implement it.
 */
package com.welsavel.igniteui.appdetails.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AppDetailsImageSliderFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AppDetailsImageSliderFragment_GeneratedInjector {
  void injectAppDetailsImageSliderFragment(AppDetailsImageSliderFragment appDetailsImageSliderFragment);
}
