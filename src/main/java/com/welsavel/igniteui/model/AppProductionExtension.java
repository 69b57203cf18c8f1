package com.welsavel.igniteui.model;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;

import java.util.List;

/**
 * An app as the UI shows it, built from one app of a backend answer (its AppData, kept as the
 * reference the download and install are made from).
 */
public class AppProductionExtension extends App {

    private ServerResponse.AppData reference;
    private List<AppProductionExtension> companionApps;
    /** Whether the server allows true single-tap install for this app (tstiEligible). */
    private boolean trueStiServerValue;

    public AppProductionExtension(String deviceState, ServerResponse.AppData reference) {
        super(deviceState);
        this.reference = reference;
    }

    public ServerResponse.AppData getReference() {
        return reference;
    }

    public String getName() {
        return getAppName();
    }

    public List<AppProductionExtension> getCompanionApps() {
        return companionApps;
    }

    public void setCompanionApps(List<AppProductionExtension> companionApps) {
        this.companionApps = companionApps;
    }

    public boolean isTrueStiServerValue() {
        return trueStiServerValue;
    }

    public void setTrueStiServerValue(boolean trueStiServerValue) {
        this.trueStiServerValue = trueStiServerValue;
    }
}
