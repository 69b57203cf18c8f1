/*
 * Static helpers the screens share for small UI tasks: tinting an activity's status bar with the
 * app list's accent colour, showing the offline toast, and turning the network-error text into one
 * retry link. Texts come from the locale the main repository holds, or from a locale built from
 * the context when there is no application instance or no such locale.
 */
package com.welsavel.igniteui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.AndroidApplicationInstance;

/**
 * Small UI helpers shared by the screens.
 */
public class UiUtils {

    private static final String TAG = "[UiUtils] ";

    private UiUtils() {
    }

    /**
     * Gives the activity's status bar the accent colour of the app list.
     */
    public static void setStatus(Context context, AppListResources appListResources) {
        // Only an activity has a window whose status bar can be coloured, and without app list
        // resources there is no colour to apply.
        if (!(context instanceof Activity) || appListResources == null) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        if (window == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException for text it can't parse, so a bad
        // accent value leaves the bar unchanged and is only logged.
        try {
            window.setStatusBarColor(Color.parseColor(appListResources.getResColorAccent()));
        } catch (IllegalArgumentException e) {
            Logger.d(TAG + "setStatus: " + e);
        }
    }

    /**
     * Tells the user the device is offline (a toast with the locale's no-network text).
     */
    public static void notifyNoConnection(Context context) {
        if (context == null) {
            return;
        }
        LocaleConfigResources locale = currentLocale(context);
        Toast.makeText(context.getApplicationContext(), locale.getResMessageNoNetwork(), Toast.LENGTH_LONG).show();
    }

    /**
     * The locale's network-error text as one link: tapping it runs onTryAgain.
     */
    public static CharSequence getClickableSpanOnNetworkError(Context context,
                                                              LocaleConfigResources localeConfigResources,
                                                              final Runnable onTryAgain) {
        String text = localeConfigResources.getResDialogNetworkError();
        SpannableString spannable = new SpannableString(text);
        // The span runs from index 0 to the text's length, so a tap anywhere on the text runs
        // onTryAgain; a null onTryAgain makes the tap do nothing.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (onTryAgain != null) {
                    onTryAgain.run();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static LocaleConfigResources currentLocale(Context context) {
        AndroidApplicationInstance instance = AndroidApplicationInstance.getInstance();
        // getMainRepo is reached only when an application instance exists, and the locale it holds
        // can still be null, which the next line covers.
        LocaleConfigResources locale = instance != null
                ? AndroidApplicationInstance.getMainRepo().getLocale().getValue() : null;
        return locale != null ? locale : new LocaleConfigResources(context, null);
    }
}
