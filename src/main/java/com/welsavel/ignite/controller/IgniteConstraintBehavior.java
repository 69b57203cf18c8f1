package com.welsavel.ignite.controller;

/**
 * A condition, supplied by the integration of the device (OEM channel id not yet known, TSS SKU
 * not activated, ...), under which Ignite must hold back its work.
 */
public interface IgniteConstraintBehavior {
    /**
     * @return true while Ignite must not do its work
     */
    boolean shouldConstrain();
}
