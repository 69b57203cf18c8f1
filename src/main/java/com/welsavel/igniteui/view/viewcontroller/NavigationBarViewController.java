package com.welsavel.igniteui.view.viewcontroller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.MainActivity;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.util.AppListResources;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.view.util.AppListHelper;

/**
 * The navigation bar under a wizard page: a back button, a skip text and a forward button (the
 * views navigation_bar_back_button, navigation_bar_skip_button and navigation_bar_forward_button
 * of the bar). Each page has its own controller, which sets the buttons' texts and what their
 * clicks do; the clicks go to the listener fields as they are when the click happens.
 */
public abstract class NavigationBarViewController {

    public static final String ALIGN_LEFT = "alignLeft";
    public static final String ALIGN_CENTER = "alignCenter";
    public static final String ALIGN_RIGHT = "alignRight";

    private static final String TAG = "[" + NavigationBarViewController.class.getSimpleName() + "] ";
    private static final float DISABLED_ALPHA = 0.4f;

    protected final LinearLayout navigationBar;
    protected final MainActivity mainActivity;
    protected final IgniteConnector igniteConnector;
    protected final AppListHelper appListHelper;
    protected final Context context;

    protected View backButton;
    protected TextView forwardButton;
    protected TextView skipTextView;

    protected View.OnClickListener backButtonOnClickListener;
    protected View.OnClickListener forwardButtonOnClickListener;
    protected View.OnClickListener skipButtonOnClickListener;

    public NavigationBarViewController(LinearLayout navigationBar, int backStringId, int forwardStringId,
                                       int skipStringId, MainActivity mainActivity,
                                       IgniteConnector igniteConnector, AppListHelper appListHelper) {
        this.navigationBar = navigationBar;
        this.mainActivity = mainActivity;
        this.igniteConnector = igniteConnector;
        this.appListHelper = appListHelper;
        this.context = navigationBar.getContext();

        backButton = navigationBar.findViewById(R.id.navigation_bar_back_button);
        forwardButton = navigationBar.findViewById(R.id.navigation_bar_forward_button);
        skipTextView = navigationBar.findViewById(R.id.navigation_bar_skip_button);

        // A page that was hidden or disabled by the previous controller starts over.
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setEnabled(true);
            backButton.setContentDescription(context.getString(backStringId));
            backButton.setOnClickListener(v -> dispatch(backButtonOnClickListener, v));
        }
        if (forwardButton != null) {
            forwardButton.setVisibility(View.VISIBLE);
            forwardButton.setText(forwardStringId);
            enableButton(forwardButton, true);
            forwardButton.setOnClickListener(v -> dispatch(forwardButtonOnClickListener, v));
        }
        if (skipTextView != null) {
            skipTextView.setVisibility(View.VISIBLE);
            skipTextView.setText(skipStringId);
            enableButton(skipTextView, true);
            skipTextView.setOnClickListener(v -> dispatch(skipButtonOnClickListener, v));
        }
        navigationBar.setVisibility(View.VISIBLE);
        initButtonListeners();
    }

    private void dispatch(View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    //region texts

    public String getBackButtonLocalization(LocaleConfigResources localeConfigResources) {
        return localeConfigResources.getResButtonTextAppListLeft();
    }

    public String getForwardButtonLocalization(LocaleConfigResources localeConfigResources) {
        return localeConfigResources.getResButtonTextAppListRight();
    }

    public String getSkipButtonLocalization(LocaleConfigResources localeConfigResources) {
        return localeConfigResources.getResButtonTextAppListMiddle();
    }

    /**
     * Puts the page's texts (in the locale; an empty one keeps the built-in text) and colours on
     * the buttons.
     */
    public void updateNavigationBar(AppListOptions appListOptions, LocaleConfigResources localeConfigResources) {
        navigationBar.setVisibility(View.VISIBLE);
        if (localeConfigResources != null) {
            String back = getBackButtonLocalization(localeConfigResources);
            if (backButton != null && !TextUtils.isEmpty(back)) {
                backButton.setContentDescription(back);
            }
            String forward = getForwardButtonLocalization(localeConfigResources);
            if (forwardButton != null && !TextUtils.isEmpty(forward)) {
                forwardButton.setText(forward);
            }
            String skip = getSkipButtonLocalization(localeConfigResources);
            if (skipTextView != null && !TextUtils.isEmpty(skip)) {
                skipTextView.setText(skip);
            }
        }
        int textColor = Color.parseColor(new AppListResources(context, appListOptions).getResColorAccent());
        if (forwardButton != null) {
            forwardButton.setTextColor(textColor);
        }
        if (skipTextView != null) {
            skipTextView.setTextColor(textColor);
        }
        processForwardButtonTalkBackSupport();
    }

    //endregion

    //region clicks

    /**
     * Sets the three click listener fields; by default each button calls its on...Clicked method.
     */
    public void initButtonListeners() {
        backButtonOnClickListener = v -> onBackButtonClicked();
        forwardButtonOnClickListener = v -> onForwardButtonClicked(0);
        skipButtonOnClickListener = v -> onSkipButtonClicked();
    }

    public void onBackButtonClicked() {
        Logger.d(TAG + "onBackButtonClicked");
    }

    public void onForwardButtonClicked(int count) {
        Logger.d(TAG + "onForwardButtonClicked: " + count);
    }

    public void onSkipButtonClicked() {
        Logger.d(TAG + "onSkipButtonClicked");
    }

    //endregion

    //region state of the buttons

    public void processBackButtonVisibility() {
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    public void processForwardButtonTalkBackSupport() {
        if (forwardButton != null) {
            forwardButton.setContentDescription(forwardButton.getText());
        }
    }

    /**
     * The forward button installs the given number of apps: it is enabled when there is one.
     */
    public void setPrimaryAndSecondaryButtons(int appsToInstall) {
        if (forwardButton != null) {
            enableButton(forwardButton, appsToInstall > 0);
        }
    }

    public boolean shouldSkipButtonBeForwardButton() {
        return appListHelper != null && appListHelper.shouldSkipButtonBeForwardButton();
    }

    /**
     * Hidden keeps the skip text's room, so the forward button stays where it is.
     */
    public void hideSkipButton(boolean hide) {
        if (skipTextView != null) {
            skipTextView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void hideForwardButton(boolean hide) {
        if (forwardButton != null) {
            forwardButton.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void removeAndDisableBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
            backButton.setEnabled(false);
        }
    }

    public void enableButton(TextView textView, boolean enabled) {
        if (textView != null) {
            textView.setEnabled(enabled);
            textView.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
    }

    public void enableForwardButton(boolean enabled) {
        enableButton(forwardButton, enabled);
    }

    public void enableSkipButton(boolean enabled) {
        enableButton(skipTextView, enabled);
    }

    /**
     * @param alignment {@link #ALIGN_LEFT}, {@link #ALIGN_CENTER} or {@link #ALIGN_RIGHT}: where in
     *                  the bar the forward button stands
     */
    public void setForwardButtonAlignment(String alignment) {
        if (forwardButton == null) {
            return;
        }
        ViewGroup.LayoutParams params = forwardButton.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            boolean fill = ALIGN_CENTER.equals(alignment) || ALIGN_LEFT.equals(alignment);
            linearParams.width = fill ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            linearParams.weight = fill ? 1f : 0f;
            forwardButton.setLayoutParams(linearParams);
        }
        forwardButton.setGravity(gravityOf(alignment));
    }

    /**
     * @param alignment {@link #ALIGN_LEFT}, {@link #ALIGN_CENTER} or {@link #ALIGN_RIGHT}: where the
     *                  skip text stands in its part of the bar
     */
    public void setSkipButtonAlignment(String alignment) {
        if (skipTextView != null) {
            skipTextView.setGravity(gravityOf(alignment));
        }
    }

    private static int gravityOf(String alignment) {
        if (ALIGN_CENTER.equals(alignment)) {
            return Gravity.CENTER;
        }
        if (ALIGN_RIGHT.equals(alignment)) {
            return Gravity.END | Gravity.CENTER_VERTICAL;
        }
        return Gravity.START | Gravity.CENTER_VERTICAL;
    }

    //endregion
}
