package com.welsavel.ignite.cl.aidl.models

/**
 * Envelope of every JSON reply: the payload, the task it belongs to and the partner's own
 * metadata echoed back.
 */
data class Data<T>(
    val data: T? = null,
    val taskId: String? = null,
    val partnerMetadata: String? = null,
)
