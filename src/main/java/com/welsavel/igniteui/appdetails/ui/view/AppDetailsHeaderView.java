/*
 * Header bar that shows a title over a solid background color; both can come from XML attributes
 * or be set at runtime. The two-argument constructor reads background_color, which defaults to the
 * colorAccent resource, and title from the styled attributes. initView then inflates the header
 * layout into this view and applies both values. Each setter updates the view and requests a
 * redraw and a relayout.
 */
package com.welsavel.igniteui.appdetails.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welsavel.igniteui.R;

public class AppDetailsHeaderView extends RelativeLayout {
    public int backgroundColor;
    public String title;
    public TextView titleView;

    public AppDetailsHeaderView(Context context) {
        super(context);
    }

    public AppDetailsHeaderView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.AppDetailsHeaderView, 0, 0);
        try {
            backgroundColor = typedArray.getInt(
                    R.styleable.AppDetailsHeaderView_background_color,
                            ContextCompat.getColor(context,  R.color.colorAccent));
            title = typedArray.getString(R.styleable.AppDetailsHeaderView_title);
        } finally {
            // Recycled in finally so that the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }

        initView();
    }

    public AppDetailsHeaderView(Context context, @Nullable AttributeSet attributeSet,
                                int defStyleAttribute) {
        super(context, attributeSet, defStyleAttribute);
        // No attributes are read on this path, so initView applies a background of 0 and a null
        // title.
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.view_app_details_header, this);

        // This lookup must happen before the setters run, because setHeaderTitle writes to
        // titleView directly.
        titleView = findViewById(R.id.fragment_app_details_back_title);

        setHeaderBackground(this.backgroundColor);
        setHeaderTitle(this.title);
    }

    public void setHeaderBackground(int backgroundColor) {
        setBackgroundColor(backgroundColor);
        invalidate();
        requestLayout();
    }

    public void setHeaderTitle(String title) {
        titleView.setText(title);
        invalidate();
        requestLayout();
    }
}
