package com.welsavel.ignite.controller

/**
 * Tells the engine whether the device is in its "major release" state (after a firmware update,
 * before the MR flow ran) and whether the installed Ignite came by self update.
 */
interface MRStateProcessor {
    fun isInMRState(): Boolean
    fun isSelfUpdate(): Boolean
}
