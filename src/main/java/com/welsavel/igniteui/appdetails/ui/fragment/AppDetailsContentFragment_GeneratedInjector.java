/*
 * Declares the single injection method the fragment component must offer, via
 * @InstallIn(FragmentComponent.class); inject() in Hilt_AppDetailsContentFragment casts the
 * component to this interface to call it.
 */
package com.welsavel.igniteui.appdetails.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AppDetailsContentFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AppDetailsContentFragment_GeneratedInjector {
  void injectAppDetailsContentFragment(AppDetailsContentFragment appDetailsContentFragment);
}
