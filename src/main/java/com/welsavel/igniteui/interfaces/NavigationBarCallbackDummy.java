package com.welsavel.igniteui.interfaces;

/**
 * A navigation bar callback that ignores every request and consumes no click, for screens shown
 * with no navigation bar.
 */
public class NavigationBarCallbackDummy implements NavigationBarCallback {

    public NavigationBarCallbackDummy() {
    }

    @Override
    public void setSkipButtonAlignment(String alignment) {
    }

    @Override
    public void setSkipButtonEnable(boolean enable) {
    }

    @Override
    public void removeAndDisableBackButton() {
    }

    @Override
    public void setBackButtonEnable(boolean enable) {
    }

    @Override
    public void setForwardButtonEnable(boolean enable) {
    }

    @Override
    public boolean onBackNavButtonClicked() {
        return false;
    }

    @Override
    public boolean onForwardNavButtonClicked() {
        return false;
    }

    @Override
    public boolean onSkipNavButtonClicked() {
        return false;
    }
}
