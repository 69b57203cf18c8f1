/*
 * Declares the entry point that Hilt's singleton component implements; calling
 * injectMainAndroidApplicationInstance injects the application object, which lives for the whole
 * process in that application-wide component.
 */
package com.welsavel.igniteui;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MainAndroidApplicationInstance.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface MainAndroidApplicationInstance_GeneratedInjector {
  void injectMainAndroidApplicationInstance(MainAndroidApplicationInstance mainAndroidApplicationInstance);
}
