package com.welsavel.igniteui.interfaces;

/**
 * What a wizard screen asks of the navigation bar below it, and the bar's button clicks passed to
 * the screen. The click handlers return true when the screen consumed the click.
 */
public interface NavigationBarCallback {
    void setSkipButtonAlignment(String alignment);

    void setSkipButtonEnable(boolean enable);

    void removeAndDisableBackButton();

    void setBackButtonEnable(boolean enable);

    void setForwardButtonEnable(boolean enable);

    boolean onBackNavButtonClicked();

    boolean onForwardNavButtonClicked();

    boolean onSkipNavButtonClicked();
}
