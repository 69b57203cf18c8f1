package com.welsavel.igniteui.controller.gate;

/**
 * The opt-in step is off.
 */
public class OptInUIGateDisabled extends OptInUIGate {

    @Override
    public boolean enabled() {
        return false;
    }
}
