package com.welsavel.igniteui.appdetails.logic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment.AppDetailsState;
import com.welsavel.igniteui.delivers.model.ExternalMetadata;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.util.LinkifyHelper;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.Utils;
import com.welsavel.igniteui.view.imageslider.ImageSliderRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fills the views of the app-details screens: texts, images, the action and cancel buttons for
 * each {@link AppDetailsState}, the "show more" section and the links. It keeps no state.
 */
public class AppDetailsViewPresenter {

    private static final String TAG = "[AppDetailsViewPresenter] ";
    private static final int COLLAPSED_DESCRIPTION_LINES = 3;

    @Inject
    public AppDetailsViewPresenter() {
    }

    /**
     * The app's accent colour ("#RRGGBB", "RRGGBB" or "#AARRGGBB"), or the app's accent colour
     * resource when it is missing or not a colour.
     */
    public static int getAccentColorWithFallback(Context context, String accentHex) {
        if (!TextUtils.isEmpty(accentHex)) {
            try {
                return Color.parseColor(accentHex.startsWith("#") ? accentHex : "#" + accentHex);
            } catch (IllegalArgumentException e) {
                Logger.d(TAG + "not a colour: " + accentHex);
            }
        }
        return ContextCompat.getColor(context, R.color.colorAccent);
    }

    public int getAccentColorDisabled(Context context) {
        return ContextCompat.getColor(context, R.color.app_details_action_disabled);
    }

    /**
     * The see-through band above the details card: tapping it closes the screen, like tapping
     * outside a dialog.
     */
    public void initTransparentHeaderView(Context context, View view) {
        if (view == null) {
            return;
        }
        final Activity activity = findActivity(context);
        view.setOnClickListener(v -> {
            if (activity != null) {
                activity.finish();
            }
        });
    }

    public void initIconImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.color.app_details_image_background);
            return;
        }
        Picasso.get().load(Utils.ensureUrlIsHttps(url))
                .placeholder(R.color.app_details_image_background)
                .into(imageView);
    }

    /**
     * The "powered by" logo shows only when there is one.
     */
    public void initPoweredByImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Picasso.get().load(Utils.ensureUrlIsHttps(url)).into(imageView);
    }

    /**
     * A horizontal strip of the screenshots; tapping one calls the listener with its position.
     * Without screenshots the strip is hidden.
     */
    public void initScreenshots(Context context, RecyclerView recyclerView, ArrayList<String> screenshotUrls,
                                ImageSliderRecyclerViewAdapter.OnItemClick onItemClick) {
        if (screenshotUrls == null || screenshotUrls.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ImageSliderRecyclerViewAdapter adapter = new ImageSliderRecyclerViewAdapter(screenshotUrls);
        adapter.setOnItemClickListener(onItemClick);
        recyclerView.setAdapter(adapter);
    }

    public void initIconImageTalkbackSupport(ImageView imageView, String appName) {
        imageView.setContentDescription(appName);
    }

    /**
     * The permissions section: its title and one line per permission. It starts hidden and shows
     * with the additional information.
     */
    public void initPermissionsInfoTextView(Context context, TextView titleTextView, TextView contentTextView,
                                            HashMap<String, ExternalMetadata.PermissionDetails> permissions,
                                            String title) {
        titleTextView.setVisibility(View.GONE);
        contentTextView.setVisibility(View.GONE);
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        titleTextView.setText(title);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, ExternalMetadata.PermissionDetails> permission : permissions.entrySet()) {
            ExternalMetadata.PermissionDetails details = permission.getValue();
            String name = details != null && !TextUtils.isEmpty(details.title) ? details.title : permission.getKey();
            if (content.length() > 0) {
                content.append('\n');
            }
            content.append("\u2022 ").append(name);
            if (details != null && !TextUtils.isEmpty(details.description)) {
                content.append(": ").append(details.description);
            }
        }
        contentTextView.setText(content);
    }

    /**
     * Empty text hides the view.
     */
    public void initTextIntoTextView(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void initFileSize(Context context, TextView textView, double sizeBytes, String label) {
        if (sizeBytes <= 0) {
            textView.setVisibility(View.GONE);
            return;
        }
        String size = Formatter.formatShortFileSize(context, (long) sizeBytes);
        textView.setText(size);
        textView.setContentDescription(label + " " + size);
        textView.setVisibility(View.VISIBLE);
    }

    public void initCategory(Context context, TextView textView, String category, String label) {
        if (TextUtils.isEmpty(category)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setText(category);
        textView.setContentDescription(label + " " + category);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * The price, "free" when there is none, followed by the in-app purchases note when the app
     * has them.
     */
    public void initPrice(Context context, TextView textView, boolean hasIap, String price, LocaleConfigResources locale) {
        String text = TextUtils.isEmpty(price) ? locale.getResFree() : price;
        if (hasIap) {
            text = text + " \u00b7 " + locale.getResIap();
        }
        textView.setText(text);
        textView.setContentDescription(locale.getResPrice() + " " + text);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * TalkBack reads the short description while collapsed and the long one when expanded; the
     * collapsed text is cut to a few lines.
     */
    public void processShortDescriptionTextViewAccessibility(TextView textView, String shortDescription,
                                                             String longDescription, boolean isCollapsed) {
        textView.setContentDescription(isCollapsed ? shortDescription : longDescription);
        textView.setMaxLines(isCollapsed ? COLLAPSED_DESCRIPTION_LINES : Integer.MAX_VALUE);
        textView.setEllipsize(isCollapsed ? TextUtils.TruncateAt.END : null);
    }

    /**
     * The action button in the app's colours for the state, with the data-usage note below it.
     */
    public void initActionContent(TextView dataDisclaimer, AppCompatButton actionButton, ColorStateList stateList,
                                  AppDetailsState state, boolean fromList, View.OnClickListener onClickListener,
                                  LocaleConfigResources locale, AppProductionExtension app) {
        ViewCompat.setBackgroundTintList(actionButton, stateList);
        actionButton.setOnClickListener(onClickListener);
        setActionButtonState(actionButton, state, locale, app);
        // Lists install in batches: their note is on the list itself.
        if (fromList) {
            dataDisclaimer.setVisibility(View.GONE);
        } else {
            setDataDisclaimerVisibility(dataDisclaimer, state, locale.getResMsgRatesAndChargesApply());
        }
    }

    /**
     * The cancel control shown while the app downloads: its label in the app's colour.
     */
    public void initCancelContent(View cancelButton, TextView installingText, TextView cancelText,
                                  View.OnClickListener onClickListener, AppDetailsState state,
                                  LocaleConfigResources locale, ColorStateList stateList, String cancelString) {
        String localeCancel = locale.getResInstallPageCancel();
        cancelText.setText(TextUtils.isEmpty(localeCancel) ? cancelString : localeCancel);
        cancelText.setTextColor(stateList);
        installingText.setText(locale.getResInstalling());
        cancelButton.setOnClickListener(onClickListener);
        setCancelButtonState(cancelButton, state);
    }

    /**
     * The "show more" label in the accent colour; the additional information itself starts
     * hidden.
     */
    public void initAdditionalInformation(TextView labelTextView, TextView contentTextView, int color,
                                          CharSequence additionalInformation, View.OnClickListener onClickListener,
                                          String showMoreText) {
        labelTextView.setText(showMoreText);
        labelTextView.setTextColor(color);
        labelTextView.setVisibility(View.VISIBLE);
        labelTextView.setOnClickListener(onClickListener);
        contentTextView.setText(additionalInformation);
        contentTextView.setVisibility(View.GONE);
    }

    /**
     * Expands or collapses the additional information (with the permissions and the link rows).
     *
     * @return whether it was showing before this call: true means it is collapsed now
     */
    public boolean switchAdditionalInformationButtonState(Context context, TextView labelTextView,
                                                          TextView shortDescriptionTextView, boolean hasPermissionInfo,
                                                          TextView permissionsTitleTextView,
                                                          TextView permissionsContentTextView,
                                                          String shortDescriptionForAccessibility,
                                                          String longDescriptionForAccessibility,
                                                          String showMoreText, String showLessText,
                                                          TextView additionalInformationContentTextView,
                                                          TextView developerLinkTextView,
                                                          TextView developerPrivacyPolicyTextView,
                                                          TextView playStoreTextView) {
        boolean wasShowing = additionalInformationContentTextView.getVisibility() == View.VISIBLE;
        if (wasShowing) {
            labelTextView.setText(showMoreText);
            additionalInformationContentTextView.setVisibility(View.GONE);
            permissionsTitleTextView.setVisibility(View.GONE);
            permissionsContentTextView.setVisibility(View.GONE);
            developerLinkTextView.setVisibility(View.GONE);
            developerPrivacyPolicyTextView.setVisibility(View.GONE);
            playStoreTextView.setVisibility(View.GONE);
        } else {
            labelTextView.setText(showLessText);
            additionalInformationContentTextView.setVisibility(View.VISIBLE);
            int permissionsVisibility = hasPermissionInfo ? View.VISIBLE : View.GONE;
            permissionsTitleTextView.setVisibility(permissionsVisibility);
            permissionsContentTextView.setVisibility(permissionsVisibility);
        }
        processShortDescriptionTextViewAccessibility(shortDescriptionTextView, shortDescriptionForAccessibility,
                longDescriptionForAccessibility, wasShowing);
        return wasShowing;
    }

    /**
     * Makes the web addresses and e-mail addresses in the text clickable (in the given colour),
     * unless links are not allowed (e.g. during the device setup): then the text stays as it is.
     */
    public CharSequence initLinks(CharSequence text, Function1<String, Unit> linkAction,
                                  Function1<String, Unit> extraAction, boolean underlineLinks, int color,
                                  boolean linksEnabled) {
        if (!linksEnabled || TextUtils.isEmpty(text)) {
            return text;
        }
        return new LinkifyHelper().initLinks(text, linkAction, extraAction, LinkifyHelper.MaskType.ALL,
                underlineLinks, color);
    }

    /**
     * TalkBack reads the name, category, size and price as one item.
     */
    public void initMetadataSectionTalkbackSupport(View metadataGroup, TextView nameTextView,
                                                   TextView categoryTextView, TextView fileSizeTextView,
                                                   TextView priceTextView) {
        StringBuilder description = new StringBuilder();
        for (TextView textView : new TextView[]{nameTextView, categoryTextView, fileSizeTextView, priceTextView}) {
            if (textView.getVisibility() != View.VISIBLE) {
                continue;
            }
            CharSequence part = textView.getContentDescription() != null ? textView.getContentDescription() : textView.getText();
            if (!TextUtils.isEmpty(part)) {
                if (description.length() > 0) {
                    description.append(", ");
                }
                description.append(part);
            }
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        metadataGroup.setFocusable(true);
        metadataGroup.setContentDescription(description);
    }

    /**
     * A link row: clickable only when it has a URL.
     */
    public void initOnClickIntoView(View view, String url, View.OnClickListener onClickListener, boolean underline) {
        if (TextUtils.isEmpty(url)) {
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }
        if (underline && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        view.setOnClickListener(onClickListener);
    }

    /**
     * Opens the URL in the app that handles it (browser, Play, mail).
     */
    public void fireUrlIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d(TAG + "no app opens " + url);
        }
    }

    /**
     * The cancel control shows while the app is queued or downloading, until the install starts.
     */
    public void setCancelButtonState(View cancelButton, AppDetailsState state) {
        boolean cancellable = state == AppDetailsState.PENDING || state == AppDetailsState.DOWNLOADING;
        cancelButton.setVisibility(cancellable ? View.VISIBLE : View.GONE);
    }

    /**
     * Text and enabled state of the action button: install, in progress, open, or select /
     * deselect on the app list.
     */
    public void setActionButtonState(AppCompatButton actionButton, AppDetailsState state,
                                     LocaleConfigResources locale, AppProductionExtension app) {
        if (locale == null || state == null) {
            return;
        }
        String text;
        boolean enabled;
        switch (state) {
            case PENDING:
            case DOWNLOADING:
            case DOWNLOADED:
            case INSTALLING:
                text = locale.getResInstalling();
                enabled = false;
                break;
            case INSTALLED:
                text = locale.getResOpenApp();
                enabled = true;
                break;
            case APP_CHECKED:
                text = locale.getResDeselect();
                enabled = true;
                break;
            case APP_UNCHECKED:
                text = locale.getResSelectToInstall();
                enabled = true;
                break;
            case APP_MANDATORY:
                // A mandatory app stays selected.
                text = locale.getResDeselect();
                enabled = false;
                break;
            case IDLE:
            case FAILED:
            default:
                text = app != null && app.isStiEnabled() ? locale.getResInstantInstall() : locale.getInstall();
                enabled = true;
                break;
        }
        actionButton.setText(text);
        actionButton.setEnabled(enabled);
        actionButton.setContentDescription(app != null ? text + " " + app.getAppName() : text);
    }

    /**
     * The "rates and charges apply" note shows while the app can still be installed.
     */
    public void setDataDisclaimerVisibility(TextView dataDisclaimer, AppDetailsState state, String text) {
        boolean beforeInstall = state == AppDetailsState.IDLE || state == AppDetailsState.FAILED;
        if (beforeInstall && !TextUtils.isEmpty(text)) {
            dataDisclaimer.setText(text);
            dataDisclaimer.setVisibility(View.VISIBLE);
        } else {
            dataDisclaimer.setVisibility(View.GONE);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
