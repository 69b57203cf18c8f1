package com.welsavel.igniteui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;

/**
 * The app toolbar above the wizard screens: the customer (carrier) name and the screen title,
 * laid out as the build's layout type says, with an overflow menu leading to the app's settings.
 * Setters only store their values; {@link #changeLayout()} builds the toolbar from them.
 */
public class DynamicLayoutToolbar extends FrameLayout {

    private static final String TAG = "[" + DynamicLayoutToolbar.class.getSimpleName() + "] ";

    /** The customer name in small letters above the title. */
    public static final int LAYOUT_STACKED = 0;
    /** The customer name and the title on one line. */
    public static final int LAYOUT_INLINE = 1;

    public static final int MENU_ITEM_SETTINGS = 1;
    private static final String SETTINGS_ACTIVITY = "com.welsavel.igniteui.activity.AppSettingsActivity";

    /**
     * The host of the toolbar, told of the overflow menu's choices.
     */
    public interface OverflowMenuCallback {
        /**
         * @return true when the host handled the item; otherwise the toolbar does (settings opens
         * the app's settings screen)
         */
        default boolean onOverflowMenuItemSelected(int itemId) {
            return false;
        }
    }

    private String customerName;
    private String title;
    private int titleTypefaceId;
    private Integer customerNameColor;
    private int layoutType = LAYOUT_STACKED;
    private boolean overflowEnabled;
    private OverflowMenuCallback overflowMenuCallback;

    public DynamicLayoutToolbar(Context context) {
        super(context);
    }

    public DynamicLayoutToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicLayoutToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DynamicLayoutToolbar setCustomerNameText(String customerName) {
        this.customerName = customerName;
        return this;
    }

    /**
     * @param titleTypefaceId a string resource naming the font family of the title
     */
    public DynamicLayoutToolbar setTitleTypefaceId(int titleTypefaceId) {
        this.titleTypefaceId = titleTypefaceId;
        return this;
    }

    public DynamicLayoutToolbar setCustomerNameColor(int color) {
        this.customerNameColor = color;
        return this;
    }

    public DynamicLayoutToolbar setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * @param layoutType {@link #LAYOUT_STACKED} or {@link #LAYOUT_INLINE}; other values give the
     *                   stacked layout
     */
    public DynamicLayoutToolbar setLayout(int layoutType) {
        this.layoutType = layoutType;
        return this;
    }

    public DynamicLayoutToolbar enableOverflow(boolean enabled, OverflowMenuCallback callback) {
        this.overflowEnabled = enabled;
        this.overflowMenuCallback = callback;
        return this;
    }

    /**
     * Builds the toolbar for the layout type with the values set so far.
     */
    public DynamicLayoutToolbar changeLayout() {
        removeAllViews();
        int layoutId = layoutType == LAYOUT_INLINE ? R.layout.view_dynamic_toolbar_inline
                : R.layout.view_dynamic_toolbar_stacked;
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);

        TextView customerNameView = findViewById(R.id.toolbar_customer_name);
        customerNameView.setText(customerName);
        customerNameView.setVisibility(TextUtils.isEmpty(customerName) ? View.GONE : View.VISIBLE);
        if (customerNameColor != null) {
            customerNameView.setTextColor(customerNameColor);
        }

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(title);
        if (titleTypefaceId != 0) {
            String family = getResources().getString(titleTypefaceId);
            if (!TextUtils.isEmpty(family)) {
                titleView.setTypeface(Typeface.create(family, Typeface.NORMAL));
            }
        }

        View overflow = findViewById(R.id.toolbar_overflow);
        overflow.setVisibility(overflowEnabled ? View.VISIBLE : View.GONE);
        overflow.setOnClickListener(this::showOverflowMenu);
        return this;
    }

    private void showOverflowMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.getMenu().add(0, MENU_ITEM_SETTINGS, 0, R.string.settings);
        popupMenu.setOnMenuItemClickListener(this::onOverflowItemClicked);
        popupMenu.show();
    }

    private boolean onOverflowItemClicked(MenuItem item) {
        if (overflowMenuCallback != null && overflowMenuCallback.onOverflowMenuItemSelected(item.getItemId())) {
            return true;
        }
        if (item.getItemId() == MENU_ITEM_SETTINGS) {
            try {
                getContext().startActivity(new Intent().setClassName(getContext(), SETTINGS_ACTIVITY));
            } catch (ActivityNotFoundException e) {
                Logger.d(TAG + "no settings screen in this build", e);
            }
            return true;
        }
        return false;
    }
}
