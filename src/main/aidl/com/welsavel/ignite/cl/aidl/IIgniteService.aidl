package com.welsavel.ignite.cl.aidl;

import android.os.Bundle;
import com.welsavel.ignite.cl.aidl.IIgniteServiceCallback;

/**
 * The partner-app service API, served by IgniteRemoteService. metadata carries the session token
 * ("token"), "sdkVersionName", "partnerMetadata" and "featureVersionCode"; action carries the
 * optional "receiver" of install broadcasts.
 */
interface IIgniteService {
    String version();
    void authenticate(String clientId, String clientSecret, in Bundle metadata, IIgniteServiceCallback callback);
    void install(String data, in Bundle metadata, in Bundle action, IIgniteServiceCallback callback);
    void getApplications(in Bundle metadata, in Bundle action, IIgniteServiceCallback callback);
    void getApplicationDetails(String filter, in Bundle metadata, in Bundle action, IIgniteServiceCallback callback);
    void getInventory(in Bundle metadata, in Bundle action, IIgniteServiceCallback callback);
    void getTaskInfo(String taskId, in Bundle metadata, IIgniteServiceCallback callback);
    void cancel(String taskId, in Bundle metadata, IIgniteServiceCallback callback);
    void getProperty(String data, in Bundle metadata, in Bundle action, IIgniteServiceCallback callback);
    void launch(String data, in Bundle metadata, IIgniteServiceCallback callback);
    void log(String message, in Bundle metadata);
}
