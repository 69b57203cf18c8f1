/*
 * Resolves the colours, positions and image of the app-list and welcome screens. Each getter
 * passes the matching config value, or null when there are no options, to colorOrDefault or
 * fractionOrDefault. These use the value only if the config was received and the value is present
 * and readable; otherwise they fall back to the app's colour or dimen resource. The image url
 * follows the same rule with a string resource. getFloatValueFromDimen reads dimen resources that
 * hold plain fractions as well as real dimensions.
 */
package com.welsavel.igniteui.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.list.AppListOptions;

/**
 * The colours, positions and image of the app-list screens: the value of the received app-list
 * config when it has one that reads, otherwise the app's own resource.
 */
public class AppListResources {

    private static final String TAG = "[AppListResources] ";

    private final Context context;
    /**
     * Options may be null; every getter checks for this before reading from them.
     */
    private final AppListOptions options;

    public AppListResources(Context context, AppListOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Config values count only when options exist and are marked received; values in options that
     * were never received are ignored.
     */
    private boolean isConfigValid() {
        return options != null && options.getIsConfigReceived();
    }

    private int colorOrDefault(String configValue, @ColorRes int defaultColorId) {
        // Null or empty text skips parsing. Text such as " #FF0000 " is trimmed before
        // Color.parseColor reads it, which takes #RRGGBB, #AARRGGBB or a colour name.
        if (isConfigValid() && !TextUtils.isEmpty(configValue)) {
            try {
                return Color.parseColor(configValue.trim());
            } catch (IllegalArgumentException e) {
                // Text that does not parse is logged and falls through to the resource colour.
                Logger.d(TAG + "not a colour: " + configValue);
            }
        }
        return ContextCompat.getColor(context, defaultColorId);
    }

    private float fractionOrDefault(Float configValue, @DimenRes int defaultDimenId) {
        // A config fraction is used as given, with no range check.
        if (isConfigValid() && configValue != null) {
            return configValue;
        }
        return getFloatValueFromDimen(defaultDimenId);
    }

    /**
     * The accent colour as "#AARRGGBB" text (apps of the list carry it as their accent colour).
     */
    public String getResColorAccent() {
        // %08X writes the signed ARGB int as eight uppercase hex digits. Opaque red (-65536)
        // becomes "#FFFF0000", and a fully transparent blue keeps its leading zeros as
        // "#000000FF".
        return String.format("#%08X", colorOrDefault(options != null ? options.getColorAccent() : null,
                R.color.app_list_color_accent));
    }

    public float getResWelcomeScreenTitleAlignFromTop() {
        return fractionOrDefault(options != null ? options.getWelcomeScreenTitleAlignFromTop() : null,
                R.dimen.ws_title_align_from_top_in_percent);
    }

    public float getResWelcomeScreenBodyAlignFromTop() {
        return fractionOrDefault(options != null ? options.getWelcomeScreenBodyAlignFromTop() : null,
                R.dimen.ws_body_align_from_top_in_percent);
    }

    public int getResWelcomeScreenBackgroundColor() {
        return colorOrDefault(options != null ? options.getWelcomeScreenBackgroundColor() : null,
                R.color.welcome_screen_background);
    }

    public int getResWelcomeScreenTitleTextColor() {
        return colorOrDefault(options != null ? options.getWelcomeScreenTitleTextColor() : null,
                R.color.welcome_screen_title_text);
    }

    public int getResWelcomeScreenBodyTextColor() {
        return colorOrDefault(options != null ? options.getWelcomeScreenBodyTextColor() : null,
                R.color.welcome_screen_body_text);
    }

    /**
     * The url of the welcome image; empty when neither the config nor the app names one (the
     * screen then shows its bundled image).
     */
    public String getResWelcomeScreenImageUrl() {
        // options is non-null here because isConfigValid checked it; the config url is used only
        // when it is non-empty.
        if (isConfigValid() && !TextUtils.isEmpty(options.getWelcomeScreenImageUrl())) {
            return options.getWelcomeScreenImageUrl();
        }
        return context.getResources().getString(R.string.welcome_screen_image_url);
    }

    /**
     * A dimen resource as a number: a float item as it is written, a dimension in pixels.
     */
    public float getFloatValueFromDimen(@DimenRes int dimenId) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so the type checked below is that of the final value.
        context.getResources().getValue(dimenId, value, true);
        // A float item such as a dimen with format float holding 0.3 has TYPE_FLOAT and is
        // returned as written. getDimension would throw on it.
        if (value.type == TypedValue.TYPE_FLOAT) {
            return value.getFloat();
        }
        // Any other type is read as a dimension and converted to pixels, so 16dp at density 2.0
        // gives 32.0.
        return context.getResources().getDimension(dimenId);
    }

    public int getResAppListScreenBackgroundColor() {
        return colorOrDefault(options != null ? options.getAppListScreenBackgroundColor() : null,
                R.color.app_list_screen_background);
    }

    public int getResCustomerNameColor() {
        return colorOrDefault(options != null ? options.getCustomerNameColor() : null,
                R.color.app_list_customer_name);
    }

    public void setResButtonTextColor(Button button) {
        // A null button is ignored.
        if (button != null) {
            button.setTextColor(colorOrDefault(options != null ? options.getButtonTextColor() : null,
                    R.color.app_list_button_text));
        }
    }
}
