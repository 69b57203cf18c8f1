package com.welsavel.ignite.cl.aidl;

/**
 * Implemented by the partner app. Every argument is a JSON string: a TaskInfoV2 for onScheduled
 * and onStart, Data<InstallationProgressData> for onProgress, Data<...> for onSuccess and
 * Data<Error> for onError.
 */
oneway interface IIgniteServiceCallback {
    void onScheduled(String data);
    void onStart(String data);
    void onProgress(String data);
    void onSuccess(String data);
    void onError(String data);
}
