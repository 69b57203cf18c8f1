package com.welsavel.ignite.controller

/**
 * Holds the processor that answers the MR-state questions for the engine; without one, the device
 * is not in the MR state and Ignite did not come by self update.
 */
object MRStateManagerImpl {

    @Volatile
    private var processor: MRStateProcessor? = null

    @JvmStatic
    fun registerProcessor(mrStateProcessor: MRStateProcessor) {
        processor = mrStateProcessor
    }

    @JvmStatic
    fun isInMRState(): Boolean = processor?.isInMRState() ?: false

    @JvmStatic
    fun isSelfUpdate(): Boolean = processor?.isSelfUpdate() ?: false
}
