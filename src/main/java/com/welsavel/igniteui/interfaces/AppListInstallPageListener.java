package com.welsavel.igniteui.interfaces;

/**
 * Told when the user closes the install page of the app list.
 */
public interface AppListInstallPageListener {
    void onCloseClicked();
}
