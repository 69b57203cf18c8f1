/*
 * Decides whether and how the opt-in terms are presented, then binds the views for that choice.
 * The constructor reads the remote options once and fixes the flow as inline or interstitial. For
 * the inline flow it reveals and fills the root view only when the options' app-list flag matches
 * the origin. The interstitial flow goes through showOptInDialog instead: it inflates the same
 * inline layout into an AlertDialog, reports shown, positive and negative events, and keeps the
 * dialog in a field for later cancelling. The optInTextAutoAnnounced flag ties the link handlers
 * to the TalkBack delegate: link clicks clear it, and dialog buttons or the first accessibility
 * focus set it again.
 */
package com.welsavel.igniteui.view.viewcontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.util.AppListResources;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.view.util.AppListHelper;

public class OptInController {

    /**
     * Origin codes passed to the constructor; any value other than OPT_IN_ORIGIN_APP_LIST leaves
     * originIsAppList false for the visibility match.
     */
    public static final int OPT_IN_ORIGIN_WELCOME_SCREEN = 1;
    public static final int OPT_IN_ORIGIN_APP_LIST = 2;

    /**
     * Flow codes; INLINE stays the value of flowType whenever the constructor returns early.
     */
    public static final int OPT_IN_FLOW_DISABLED = 0;
    public static final int OPT_IN_FLOW_INLINE = 1;
    public static final int OPT_IN_FLOW_INTERSTITIAL = 2;

    /**
     * Font scale at or above which bindTermsLinks stacks the two links vertically: 1.7 and 2.0
     * stack them, while 1.3 keeps them side by side.
     */
    public static final float HUGE_FONT_SCALE = 1.7f;

    public static final String logPrefix = "[" + OptInController.class.getSimpleName() + "] ";

    public boolean originIsAppList;
    public boolean remoteConfigurable;
    /**
     * Starts true. Link clicks clear it, and the interstitial buttons or the first accessibility
     * focus on the dialog text set it again.
     */
    public boolean optInTextAutoAnnounced = true;
    public int optInOrigin;
    public int flowType = OPT_IN_FLOW_INLINE;
    public View rootView;
    /**
     * Holds the numeric code of the last interstitial event reported by this controller, or -1
     * until one is reported.
     */
    public int lastReportedEvent = -1;
    public Context context;
    public AlertDialog dialog;
    public AppListOptions appListOptions;
    public AppListHelper appListHelper;
    public AppListResources appListResources;
    public LocaleConfigResources localeConfigResources;
    public Runnable termsClickAction;
    public Runnable privacyClickAction;

    /**
     * Hides the root view first, so every early return leaves it hidden. Without remote
     * configuration, options or opt-in enabled, the click actions and appListResources stay null
     * and flowType stays INLINE. In that state isInlineTermsShouldBeShown and
     * isTermsDialogShouldBeShown both return false, because they repeat these checks.
     */
    @SuppressLint("VisibleForTests")
    public OptInController(@NonNull View rootView,
                           LocaleConfigResources localeConfigResources,
                           AppListOptions appListOptions,
                           AppListHelper appListHelper,
                           int optInOrigin,
                           Runnable termsClickAction,
                           Runnable privacyClickAction) {
        this.rootView = rootView;
        this.appListOptions = appListOptions;
        this.localeConfigResources = localeConfigResources;
        this.optInOrigin = optInOrigin;
        rootView.setVisibility(View.GONE);
        context = rootView.getContext();
        this.appListHelper = appListHelper;
        // Read once here; the two should-be-shown checks use this stored value rather than asking
        // the helper again.
        remoteConfigurable = appListHelper.isAppRemoteConfigurable();
        if (!remoteConfigurable || appListOptions == null) {
            return;
        }
        if (!this.appListOptions.getOptInEnabled()) {
            return;
        }
        this.termsClickAction = termsClickAction;
        this.privacyClickAction = privacyClickAction;

        appListResources = new AppListResources(context.getApplicationContext(), this.appListOptions);
        originIsAppList = optInOrigin == OPT_IN_ORIGIN_APP_LIST;
        // Interstitial wins when that option is set; that flow leaves the root view hidden and
        // relies on showOptInDialog.
        flowType = this.appListOptions.getOptInEnabledInterstitial() ? OPT_IN_FLOW_INTERSTITIAL : OPT_IN_FLOW_INLINE;
        if (flowType == OPT_IN_FLOW_INLINE) {
            // Shows the inline block only when the app-list flag equals the origin: from the app
            // list the flag must be true, and from any other origin it must be false.
            if (this.appListOptions.getOptInEnabledAppList() == originIsAppList) {
                this.rootView.setVisibility(View.VISIBLE);
                Spannable spannable = localeConfigResources.getTcAndPrivacySpannable(this.termsClickAction, this.privacyClickAction);
                TextView inlineTextView = this.rootView.findViewById(R.id.opt_in_inline_text_view);
                inlineTextView.setText(spannable);
                inlineTextView.setLinksClickable(true);
                inlineTextView.setMovementMethod(LinkMovementMethod.getInstance());
                // content description that will be used for talkback to "say" the spoken text
                inlineTextView.setContentDescription(spannable);
                final TextView tCTextView = this.rootView.findViewById(R.id.terms_link_terms_and_conditions);
                final TextView privateThing = this.rootView.findViewById(R.id.terms_link_privacy_policy);
                // Layouts without separate link views keep the combined spannable, and only the
                // welcome screen then splits terms and privacy into separate views. Layouts that
                // have both views get the plain opt-in text instead, since toString drops the
                // spans, and the links move to those two views.
                if (tCTextView == null || privateThing == null) {
                    if (isOriginWelcomeScreen()) {
                        bindSeparatedTerms(inlineTextView);
                    }
                } else {
                    String inlineText = localeConfigResources.getResOptInText();
                    inlineTextView.setText(fromHtml(inlineText).toString());
                    bindTermsLinks(tCTextView, privateThing);
                }
            }
        }
        // Reached only when opt-in is enabled; the early returns skip this log.
        Logger.d(logPrefix + "Constructor: flow = " + flowType + ", origin = " + optInOrigin + ", optInOriginIsAppList = " + originIsAppList);
    }

    /**
     * Dismisses only a showing dialog but always drops the reference, so isDialogShowing returns
     * false afterwards.
     */
    public void cancelDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    public void denyOptInTextToBeAutoAnnounced() {
        optInTextAutoAnnounced = false;
    }

    /**
     * Null or empty input yields an empty SpannableString without parsing; flag 0 selects
     * HtmlCompat's legacy mode.
     */
    public Spanned fromHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return new SpannableString("");
        }
        return HtmlCompat.fromHtml(html, 0);
    }

    public int getFlowType() {
        return flowType;
    }

    public int getOptInOrigin() {
        return optInOrigin;
    }

    public boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Recomputes the constructor's inline conditions, so the answer agrees with whether the root
     * view was made visible.
     */
    public boolean isInlineTermsShouldBeShown() {
        return flowType == OPT_IN_FLOW_INLINE
                && remoteConfigurable
                && appListOptions != null
                && appListOptions.getOptInEnabled()
                && appListOptions.getOptInEnabledAppList() == originIsAppList;
    }

    /**
     * Same conditions for the interstitial flow, plus terms not yet accepted, so the dialog is not
     * offered once the helper reports acceptance.
     */
    public boolean isTermsDialogShouldBeShown() {
        return flowType == OPT_IN_FLOW_INTERSTITIAL
                && remoteConfigurable
                && appListOptions != null
                && appListOptions.getOptInEnabled()
                && appListOptions.getOptInEnabledAppList() == originIsAppList
                && !appListHelper.getTermsAccepted();
    }

    public void setAppListResources(AppListResources appListResources) {
        this.appListResources = appListResources;
    }

    /**
     * Creates interstitial modal dialog
     *
     * @param source         This {@link Source} is to be used only for reporting
     * @param interstitialTc This {@link Runnable} will be executed if this dialog agreed option is chosen
     */
    public void showOptInDialog(Source source, final Runnable interstitialTc) {
        // Uses appListResources for padding and button colours, so it relies on the constructor
        // having reached the opt-in-enabled branch or on setAppListResources. It builds the
        // content, reports the shown event and then shows the dialog.
        Spannable spannable = localeConfigResources.getTcAndPrivacySpannable(termsClickAction, privacyClickAction);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.app_list_opt_in_flow_inline, null);
        TextView inlineTextView = view.findViewById(R.id.opt_in_inline_text_view);
        TextView teeCee = view.findViewById(R.id.terms_link_terms_and_conditions);
        TextView zing = view.findViewById(R.id.terms_link_privacy_policy);
        // Padding comes from a dimension resource truncated to int; bindInlineText applies it to
        // the left side only.
        int horizontalPadding = (int) appListResources.getFloatValueFromDimen(R.dimen.interstitial_opt_in_padding);
        bindInlineText(inlineTextView, horizontalPadding, spannable);

        // Does nothing when the inflated layout lacks either link view, which leaves the combined
        // spannable in place.
        bindInlineTermsText(teeCee, zing, inlineTextView);
        configureInterstitialDialog(builder, view, source, interstitialTc);

        // Created before the listener is attached, because attachOnShowListener needs the dialog
        // instance; the listener must be in place before show so colours apply on first display.
        dialog = builder.create();
        setDialogBackground(dialog);

        Ignite.getDefaultController()
                .getReportingFacade()
                .report(
                        new MedusaReportingEvent.InterstitialShownEvent(
                                appListHelper.createAttributesForReporting(),
                                appListHelper.createMetadataForReporting()),
                        source);
        lastReportedEvent = 7015;

        installAccessibilityFocusDelegate(inlineTextView);
        attachOnShowListener();
        dialog.show();
    }

    public final void attachOnShowListener() {
        // Button colours are applied on show because AlertDialog creates its buttons only then,
        // and getButton can return null before that.
        dialog.setOnShowListener(this::applyButtonColors);
    }

    public final void bindInlineTermsText(TextView teeCee, TextView zing, TextView inlineTextView) {
        if (teeCee == null || zing == null) return;
        String inlineText = localeConfigResources.getResOptInText();
        inlineTextView.setText(fromHtml(inlineText).toString());
        bindTermsLinks(teeCee, zing);
    }

    public final void bindInlineText(TextView textView, int horizontalPadding, Spannable spannable) {
        textView.setPadding(horizontalPadding, textView.getPaddingTop(),
                textView.getPaddingRight(), textView.getPaddingBottom());
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Puts the terms spannable in the separate terms view and the privacy spannable in the given
     * text view, replacing the combined text set by the constructor. Nothing changes when the pair
     * is null.
     */
    public final void bindSeparatedTerms(TextView teeCee) {
        Pair<Spannable, Spannable> spannablePair = localeConfigResources.getTcAndPrivacySpannablePair(termsClickAction, privacyClickAction);
        if (spannablePair != null) {
            final Spannable termsText = spannablePair.first;
            final Spannable privacyText = spannablePair.second;
            View separatorView = rootView.findViewById(R.id.separator);
            TextView terms = rootView.findViewById(R.id.separated_terms_conditions);
            separatorView.setVisibility(View.VISIBLE);
            terms.setVisibility(View.VISIBLE);
            terms.setText(termsText);
            terms.setContentDescription(termsText);
            terms.setLinksClickable(true);
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            teeCee.setText(privacyText);
        }
    }

    /**
     * Finds the container through the view's root, so the links may sit anywhere in the same
     * hierarchy. Example: fontScale 2.0 is at least 1.7, so surgery is 1 and both links are
     * stacked and centred; with 1.3, surgery is 0 and the horizontal layout stays.
     */
    public final void bindTermsLinks(TextView tCTextView, TextView privateThing) {
        Context viewContext = tCTextView.getContext();
        Resources resources = viewContext.getResources();
        int surgery = resources.getConfiguration().fontScale >= HUGE_FONT_SCALE ? 1 : 0;
        if (surgery == 1) {
            LinearLayout linearLayout = tCTextView.getRootView().findViewById(R.id.container_terms_and_conditions);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            tCTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            privateThing.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        tCTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tCTextView.setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Each link click clears auto-announce before running its stored action.
        tCTextView.setOnClickListener((theView) -> onTermsClicked(theView));

        privateThing.setMovementMethod(LinkMovementMethod.getInstance());
        privateThing.setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        privateThing.setOnClickListener((theView) -> onPrivacyClicked(theView));
    }

    public final void configureInterstitialDialog(AlertDialog.Builder builder, View view,
                                             Source source, Runnable interstitialTc) {
        // Whether back or an outside tap can cancel the dialog comes from a boolean resource;
        // cancelling this way calls neither button handler.
        builder.setTitle(context.getString(R.string.app_list_opt_in_interstitial_dialog_name))
                .setView(view)
                .setPositiveButton(R.string.app_list_opt_in_interstitial_dialog_btn_positive,
                        (dialogInterface, i) -> onInterstitialPositive(source, interstitialTc, dialogInterface, i))
                .setNegativeButton(R.string.cancel,
                        (dialogInterface, i) -> onInterstitialNegative(source, dialogInterface, i))
                .setCancelable(context.getResources().getBoolean(R.bool.MAKE_EULA_CANCELABLE));
    }

    public final void applyButtonColors(DialogInterface dialogInterface) {
        Button positiveButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            appListResources.setResButtonTextColor(positiveButton);
        }
        Button negativeButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
        // The negative button's text colour is overridden only when this resource flag is set;
        // otherwise the theme colour stays.
        if (negativeButton != null
                && context.getResources().getBoolean(R.bool.SHOULD_OVERRIDE_DIALOG_NEGATIVE_BUTTON_TEXT_COLOR)) {
            appListResources.setResButtonTextColor(negativeButton);
        }
    }

    public final void installAccessibilityFocusDelegate(TextView inlineTextView) {
        // After a link click has cleared auto-announce, the first accessibility-focus action is
        // consumed. It sets the flag back and returns true without calling super, so that focus is
        // not performed. Later actions pass through normally.
        inlineTextView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (!isAutoAnnounceEnabled() && action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                    enableAutoAnnounce();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    public final boolean isAutoAnnounceEnabled() {
        return optInTextAutoAnnounced;
    }

    public final boolean isOriginWelcomeScreen() {
        return OPT_IN_ORIGIN_WELCOME_SCREEN == optInOrigin;
    }

    public final void enableAutoAnnounce() {
        optInTextAutoAnnounced = true;
    }

    /**
     * Reports acceptance, records its code and runs the caller's callback. The AlertDialog closes
     * itself after a button click, so nothing here dismisses it.
     */
    public final void onInterstitialPositive(Source source, Runnable interstitialTc, DialogInterface dialogInterface, int i) {
        Ignite.getDefaultController()
                .getReportingFacade()
                .report(
                        new MedusaReportingEvent.InterstitialTcPositiveEvent(appListHelper.createAttributesForReporting(),
                                appListHelper.createMetadataForReporting()),
                        source);
        lastReportedEvent = 7016;
        interstitialTc.run();
        enableAutoAnnounce();
    }

    /**
     * Re-enables auto-announce before reporting, whereas the positive handler does so after its
     * callback.
     */
    public final void onInterstitialNegative(Source source, DialogInterface dialogInterface, int i) {
        enableAutoAnnounce();
        Ignite.getDefaultController()
                .getReportingFacade()
                .report(
                        new MedusaReportingEvent.InterstitialTcNegativeEvent(appListHelper.createAttributesForReporting(),
                                appListHelper.createMetadataForReporting()),
                        source);
        lastReportedEvent = 7017;
    }

    public final void onPrivacyClicked(View theView) {
        denyOptInTextToBeAutoAnnounced();
        privacyClickAction.run();
    }

    public final void onTermsClicked(View theView) {
        denyOptInTextToBeAutoAnnounced();
        termsClickAction.run();
    }

    /**
     * Skips the background when the dialog has no window.
     */
    public final void setDialogBackground(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.dialog_background);
            window.setBackgroundDrawable(drawable);
        }
    }
}
