/*
 * Hilt entry point in the fragment component; Hilt_InstallPageFragment.inject casts the component
 * to it and calls this method to inject the fragment.
 */
package com.welsavel.igniteui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = InstallPageFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface InstallPageFragment_GeneratedInjector {
  void injectInstallPageFragment(InstallPageFragment installPageFragment);
}
