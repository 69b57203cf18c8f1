/*
 * Declares the one injection method the fragment component must provide for
 * AppDetailsErrorFragment; callers use it to run member injection on such a fragment.
 */
package com.welsavel.igniteui.appdetails.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AppDetailsErrorFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AppDetailsErrorFragment_GeneratedInjector {
  void injectAppDetailsErrorFragment(AppDetailsErrorFragment appDetailsErrorFragment);
}
