package com.welsavel.igniteui.controller.gate;

/**
 * The install button shows no app counter.
 */
public class InstallButtonAppCounterGateDisabled extends InstallButtonAppCounterGate {

    @Override
    public boolean enabled() {
        return false;
    }
}
