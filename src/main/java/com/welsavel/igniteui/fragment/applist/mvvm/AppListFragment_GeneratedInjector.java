/*
 * Hilt_AppListFragment.inject casts its fragment component to this interface and calls
 * injectAppListFragment, only on the first attach, to fill the fragment's injected members.
 */
package com.welsavel.igniteui.fragment.applist.mvvm;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AppListFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AppListFragment_GeneratedInjector {
  void injectAppListFragment(AppListFragment appListFragment);
}
