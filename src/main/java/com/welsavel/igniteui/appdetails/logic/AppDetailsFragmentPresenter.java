package com.welsavel.igniteui.appdetails.logic;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsImageSliderFragment;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsWebViewFragment;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Moves the app-details screen between its pages (details, screenshot slider, in-app web page)
 * and keeps whether "show less" was showing, so rebuilt details come back the way they were.
 * One instance serves the whole process (Dagger singleton).
 */
public class AppDetailsFragmentPresenter {

    private static final String TAG = "[AppDetailsFragmentPresenter] ";

    private boolean showLessIsShowing;

    @Inject
    public AppDetailsFragmentPresenter() {
    }

    /**
     * Shows the screenshots full size, starting at the tapped one; back returns to the details.
     */
    public void switchToImageSliderFragment(FragmentManager fragmentManager, ArrayList<String> urls, int position,
                                            String title, String accentColor) {
        if (fragmentManager == null || urls == null || urls.isEmpty()) {
            return;
        }
        AppDetailsImageSliderFragment fragment = new AppDetailsImageSliderFragment().addImages(urls, position);
        fragment.addHeader(title, accentColor);
        fragmentManager.beginTransaction()
                .replace(R.id.app_details_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void setShowLessIsShowing(boolean showLessIsShowing) {
        this.showLessIsShowing = showLessIsShowing;
    }

    public boolean isShowLessIsShowing() {
        return showLessIsShowing;
    }

    /**
     * A web page (http or https) opens in the app's own page under a header with the title; any
     * other link (market, mailto, tel...) goes to the app that handles it.
     */
    public void processLinkToOpenWebViewFragmentOrThirdPartyApp(FragmentManager fragmentManager, String link,
                                                                String title, String accentColor, Context context) {
        if (TextUtils.isEmpty(link)) {
            Logger.d(TAG + "no link to open");
            return;
        }
        String scheme = Uri.parse(link).getScheme();
        boolean isWebPage = scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        if (isWebPage && fragmentManager != null) {
            AppDetailsWebViewFragment fragment = new AppDetailsWebViewFragment().addUrl(link);
            fragment.addHeader(title, accentColor);
            fragmentManager.beginTransaction()
                    .replace(R.id.app_details_fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            new AppDetailsViewPresenter().fireUrlIntent(context, link);
        }
    }
}
