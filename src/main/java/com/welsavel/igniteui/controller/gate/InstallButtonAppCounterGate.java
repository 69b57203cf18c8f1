package com.welsavel.igniteui.controller.gate;

import com.welsavel.igniteui.controller.UiConfig;

/**
 * Whether the install button of the app list shows how many apps are selected.
 */
public class InstallButtonAppCounterGate {

    public static InstallButtonAppCounterGate createGate(UiConfig uiConfig) {
        return uiConfig.isInstallButtonAppCounterEnabled()
                ? new InstallButtonAppCounterGate() : new InstallButtonAppCounterGateDisabled();
    }

    public boolean enabled() {
        return true;
    }
}
