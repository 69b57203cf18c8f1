/*
 * Result of an ODFE check: disabled with a reason, or a success variant.
 */
package com.welsavel.igniteui.odfe

sealed class OdfeState {
    /**
     * Represents a disabled state
     */
    class OdfeDisabled(val reason: OdfeDisabledReason) : OdfeState()

    class OdfeSuccess(val variant: OdfeSuccessVariant) : OdfeState()
}
