package com.ValnoMex.LogiaDeck.Networking;

/**
 * Picks the traffic-accounting bucket for each kind of network use.
 */
public class DataBucketHelper {
    private DataBucketHelper() {
    }

    public static DataBucket getApiBucket() {
        return DataBucket.DATA_BUCKET_API_INTERACTION;
    }

    public static DataBucket getDownloadBucket() {
        return DataBucket.DATA_BUCKET_DOWNLOAD;
    }
}
