package com.ValnoMex.LogiaDeck.Networking;

/**
 * Information for the data type can be found in this enum
 */
public enum DataBucket {
    /**
     * Bucket for the API interactions data
     */
    DATA_BUCKET_API_INTERACTION("ApiInteractions", 100001),

    /**
     * Bucket for the transaction events type of data
     */
    DATA_BUCKET_TRANSACTION_EVENT("TransactionEvent", 100002),

    /**
     * Bucket for the UEvent data
     */
    DATA_BUCKET_UEVENT("UEvent", 100003),

    /**
     * Bucket for the download manager related events
     */
    DATA_BUCKET_DOWNLOAD("Download", 100004);

    /**
     * Base ID of the data buckets
     */
    public static final int ID = 100000;

    /**
     * Identifier of the bucket
     */
    public int id;

    /**
     * Display name of the bucket, taken from the first constructor argument.
     */
    public String bucketName;

    /**
     * bucketName receives the first constructor argument, for example "UEvent", and id the second,
     * for example 100003.
     */
    DataBucket(String name, int id) {
        bucketName = name;
        this.id = id;
    }

    /**
     * @return array containing all buckets
     */
    public static DataBucket[] getAllBuckets() {
        // Builds a new array on every call, in declaration order, so a caller may change its copy
        // without affecting other callers.
        return new DataBucket[]{DATA_BUCKET_API_INTERACTION, DATA_BUCKET_TRANSACTION_EVENT,
                DATA_BUCKET_UEVENT, DATA_BUCKET_DOWNLOAD};
    }
}
