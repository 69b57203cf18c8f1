package com.welsavel.igniteui.appdetails.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welsavel.igniteui.appdetails.logic.AppDetailsViewPresenter;
import com.welsavel.igniteui.appdetails.ui.view.AppDetailsHeaderView;

/**
 * A page of the app-details screen shown under a header in the app's accent colour with a title
 * (the screenshot slider, the in-app web page). Tapping the header goes back to the details.
 */
public abstract class AppDetailsHeaderFragment extends Fragment {

    public static final String EXTRA_KEY_HEADER_TITLE = "keyHeaderTitle";
    public static final String EXTRA_KEY_HEADER_COLOR = "keyHeaderColor";

    public AppDetailsHeaderFragment() {
        super();
    }

    public AppDetailsHeaderFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Keeps the header's title and accent colour ("#RRGGBB") in the arguments.
     */
    public void addHeader(String title, String accentColorHexa) {
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putString(EXTRA_KEY_HEADER_TITLE, title);
        bundle.putString(EXTRA_KEY_HEADER_COLOR, accentColorHexa);
        setArguments(bundle);
    }

    public String getHeaderTitle() {
        return getArguments() != null ? getArguments().getString(EXTRA_KEY_HEADER_TITLE) : null;
    }

    public String getHeaderBackgroundColorHexa() {
        return getArguments() != null ? getArguments().getString(EXTRA_KEY_HEADER_COLOR) : null;
    }

    protected void initHeader(AppDetailsHeaderView header) {
        if (header == null) {
            return;
        }
        header.setHeaderBackground(
                AppDetailsViewPresenter.getAccentColorWithFallback(getContext(), getHeaderBackgroundColorHexa()));
        header.setHeaderTitle(getHeaderTitle());
        header.setOnClickListener(v -> getParentFragmentManager().popBackStack());
    }
}
