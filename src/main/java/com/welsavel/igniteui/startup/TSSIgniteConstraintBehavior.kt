package com.welsavel.igniteui.startup

import com.welsavel.ignite.controller.IgniteConstraintBehavior
import com.welsavel.ignite.logger.Logger

/**
 * On a single-SKU (TSS) device the carrier is only known once the SKU has been activated: until
 * then the engine holds back its work, unless a BYOD override applies.
 */
class TSSIgniteConstraintBehavior(
    private val isTssSku: Boolean,
    private val activated: Boolean,
    private val byodOverride: Boolean,
) : IgniteConstraintBehavior {

    override fun shouldConstrain(): Boolean {
        val constrain = isTssSku && !activated && !byodOverride
        Logger.d("[TSSIgniteConstraintBehavior] tss=$isTssSku activated=$activated byod=$byodOverride -> $constrain")
        return constrain
    }
}
