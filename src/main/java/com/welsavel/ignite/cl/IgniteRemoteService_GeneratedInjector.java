/*
 * Entry point installed in ServiceComponent, to which Hilt_IgniteRemoteService casts its component
 * in order to inject IgniteRemoteService's fields.
 */
package com.welsavel.ignite.cl;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = IgniteRemoteService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface IgniteRemoteService_GeneratedInjector {
  void injectIgniteRemoteService(IgniteRemoteService igniteRemoteService);
}
