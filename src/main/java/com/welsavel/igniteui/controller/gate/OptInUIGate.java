package com.welsavel.igniteui.controller.gate;

import com.welsavel.igniteui.controller.UiConfig;

/**
 * Whether the app list asks the user to opt in before it shows apps.
 */
public class OptInUIGate {

    public static OptInUIGate createGate(UiConfig uiConfig) {
        return uiConfig.optInEnabled() ? new OptInUIGate() : new OptInUIGateDisabled();
    }

    public boolean enabled() {
        return true;
    }
}
