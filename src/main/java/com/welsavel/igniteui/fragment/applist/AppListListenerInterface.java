package com.welsavel.igniteui.fragment.applist;

/**
 * The host of the app list, told what the list shows and what the user picked.
 */
public interface AppListListenerInterface {

    /**
     * The app list arrived with this many apps.
     */
    void onAppListCountCalculated(int count);

    /**
     * The user changed the selection: this many apps are now picked for install.
     */
    void onUserSelectedAppsFromAppList(int count);

    void hideSkipButton(boolean hide);
}
