/*
 * Drives the navigation bar for the terms-and-conditions step of a MainActivity wizard.
 * updateNavigationBar shows the terms container, hides back and skip, and gives the forward button
 * an accept description. It also pins an indefinite, non-swipeable snackbar that holds the terms
 * and privacy links, and hides the accessibility host view's subtree from TalkBack. Forward
 * records acceptance and, unless the activity's listener consumes the click, finishes the wizard
 * and the activity. Back undoes the step: it removes the snackbar, restores accessibility, records
 * non-acceptance and returns to the main navigation bar.
 */
package com.welsavel.igniteui.view.viewcontroller;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.MainActivity;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.integration.IntegrationController;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.view.util.AppListHelper;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class TermsAndConditionsNavigationBarViewController extends NavigationBarViewController {


    public static final String logPrefix = "[" + TermsAndConditionsNavigationBarViewController.class.getSimpleName() + "] ";

    public View accessibilityHostView;
    public View termsContainerView;
    /**
     * Non-null only between showTermsSnackbar and dismissSnackbar.
     */
    public Snackbar snackbar;

    public TermsAndConditionsNavigationBarViewController(
            LinearLayout navigationBar,
            int backButtonId,
            int forwardButtonId,
            int skipButtonId,
            View accessibilityHostView,
            View termsContainerView,
            MainActivity mainActivity,
            IgniteConnector igniteConnector,
            AppListHelper appListHelper) {
        super(navigationBar, backButtonId, forwardButtonId, skipButtonId,
                mainActivity, igniteConnector, appListHelper);
        this.accessibilityHostView = accessibilityHostView;
        this.termsContainerView = termsContainerView;
    }

    /**
     * Keeps the accept-terms description on the forward button after every enable or disable.
     */
    @Override
    public void enableButton(TextView textView, boolean enabled) {
        super.enableButton(textView, enabled);
        processForwardButtonTalkBackSupport();
    }

    @Override
    public void processBackButtonVisibility() {
        removeAndDisableBackButton();
    }

    @Override
    public void processForwardButtonTalkBackSupport() {
        forwardButton.setContentDescription(
                forwardButton.getResources().getString(R.string.acc_accept_tcs_button));
    }

    /**
     * Blocks swipe-to-dismiss, so with LENGTH_INDEFINITE the snackbar stays until dismissSnackbar
     * is called.
     */
    public class NonSwipeableBehavior extends BaseTransientBottomBar.Behavior {
        @Override
        public boolean canSwipeDismissView(View view) {
            return false;
        }
    }

    /**
     * Clearing the field lets onBackButtonClicked tell whether a snackbar is still on screen.
     */
    public final void dismissSnackbar() {
        snackbar.dismiss();
        snackbar = null;
    }

    public final void showTermsSnackbar() {
        // Empty text and a transparent background leave only the inflated terms layout visible
        // inside the snackbar.
        snackbar = Snackbar.make(mainActivity.findViewById(android.R.id.content),
                "", Snackbar.LENGTH_INDEFINITE)
                .setBehavior(new NonSwipeableBehavior());

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        View customSnack = mainActivity.getLayoutInflater()
                .inflate(R.layout.terms_and_conditions, snackbarLayout, false);
        TextView tcTextView = customSnack.findViewById(R.id.terms_link_terms_and_conditions);
        tcTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tcTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showTermsAndConditions();
            }
        });
        TextView privacyTextView = (TextView) customSnack.findViewById(R.id.terms_link_privacy_policy);
        privacyTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showPrivacyPolicy();
            }
        });
        // Same 1.7 threshold as OptInController.HUGE_FONT_SCALE: at scale 2.0 the links are
        // stacked vertically and centred, while at 1.3 they stay side by side.
        boolean isHugeScreenScaleType = mainActivity.getResources().getConfiguration().fontScale >= 1.7f;
        if (isHugeScreenScaleType) {
            LinearLayout scrollingContainer = customSnack.findViewById(R.id.container_terms_and_conditions);
            scrollingContainer.setOrientation(LinearLayout.VERTICAL);
            tcTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            privacyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbarLayout.addView(customSnack);
        // Zero side padding lets the custom layout span the full snackbar width.
        snackbarLayout.setPadding(0, snackbarLayout.getPaddingTop(), 0, snackbarLayout.getPaddingBottom());
        snackbarLayout.setContentDescription(snackbarLayout.getContext().getResources().getString(R.string.acc_terms_and_conditions));
        // The snackbar layout itself takes no clicks; the link views inside keep their own
        // listeners.
        snackbarLayout.setClickable(false);
        snackbarLayout.setEnabled(false);
        snackbar.show();
    }

    @Override
    public void onBackButtonClicked() {
        // A null snackbar is only logged, but the container, the acceptance flag and the main
        // navigation are reset either way.
        if (snackbar != null) {
            accessibilityHostView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            dismissSnackbar();
        } else {
            Logger.d(logPrefix + "onBackButtonClicked: Snackbar was null and cannot be dismissed");
        }
        termsContainerView.setVisibility(View.GONE);
        igniteConnector.setTermsAndConditionsAccepted(false);
        restoreMainNavigation();
    }

    @Override
    public void onForwardButtonClicked(int forwardButtonId) {
        // The event is sent and acceptance stored before the listener check, so both hold even
        // when the listener returns true and stops the rest.
        igniteConnector.sendEvent(600111);
        igniteConnector.setTermsAndConditionsAccepted(true);
        if (mainActivity.getOnNavigationButtonListener() != null
                && mainActivity.getOnNavigationButtonListener().onForwardNavButtonClicked()) {
            return;
        }
        // With no intercepting listener, the wizard's notification is dismissed and the wizard is
        // reported finished before the activity closes.
        appListHelper.dismissNotificationById(mainActivity.getNotificationId());
        IntegrationController.getInstance(context).onFinishingWizard(true);
        mainActivity.finish();
    }

    @Override
    public void onSkipButtonClicked() {
        // skip button is hidden on this screen
    }

    public final void restoreMainNavigation() {
        // Undoes the hiding of skip done in updateNavigationBar before handing control back to the
        // main bar.
        skipTextView.setVisibility(View.VISIBLE);
        mainActivity.setMainNavigationBar();
    }

    @Override
    public void updateNavigationBar(@NonNull AppListOptions appListOptions,
                                    @NonNull LocaleConfigResources localeConfigResources) {
        // Runs the base update first so the settings below override it.
        super.updateNavigationBar(appListOptions, localeConfigResources);
        termsContainerView.setVisibility(View.VISIBLE);
        processBackButtonVisibility();
        processForwardButtonTalkBackSupport();
        forwardButton.setVisibility(View.VISIBLE);
        // Pointing next-focus-up at itself keeps directional focus on the forward button when
        // moving up.
        forwardButton.setNextFocusUpId(forwardButton.getId());
        skipTextView.setVisibility(View.GONE);
        showTermsSnackbar();
        // Hides the host's subtree from accessibility while the snackbar is up;
        // onBackButtonClicked restores it to auto.
        accessibilityHostView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }
}
