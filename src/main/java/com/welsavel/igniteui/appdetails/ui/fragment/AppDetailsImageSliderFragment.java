/*
 * Shows a list of image URLs in a ViewPager, one page each, under the page header. addImages
 * stores the URLs and the start page in the arguments before the fragment is shown. onCreateView
 * reads them back, hands a copy of the list to ImageSliderPagerAdapter and opens the pager at the
 * clamped start page. getCurrentPosition reports the page currently on view.
 */
package com.welsavel.igniteui.appdetails.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.ui.view.AppDetailsHeaderView;
import com.welsavel.igniteui.view.imageslider.ImageSliderPagerAdapter;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;

/**
 * The app's screenshots full size, one page each, starting at the one the user tapped.
 */
@AndroidEntryPoint
public class AppDetailsImageSliderFragment extends Hilt_AppDetailsImageSliderFragment {

    public static final String EXTRA_KEY_IMAGE_URLS = "keyImageUrls";
    public static final String EXTRA_KEY_POSITION = "keyPosition";

    private ViewPager viewPager;

    /**
     * Adds to any arguments already set, so header values stored earlier stay; returns this so the
     * call can be chained after construction.
     */
    public AppDetailsImageSliderFragment addImages(ArrayList<String> urls, int position) {
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putStringArrayList(EXTRA_KEY_IMAGE_URLS, urls);
        bundle.putInt(EXTRA_KEY_POSITION, position);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_details_image_slider, container, false);
        initHeader(view.findViewById(R.id.fragment_app_details_image_slider_header));

        ArrayList<String> urls = getArguments() != null ? getArguments().getStringArrayList(EXTRA_KEY_IMAGE_URLS) : null;
        // The adapter drops images that fail to load from this list, so it gets its own copy.
        ArrayList<String> images = urls != null ? new ArrayList<>(urls) : new ArrayList<>();
        viewPager = view.findViewById(R.id.fragment_app_details_image_slider_pager);
        viewPager.setAdapter(new ImageSliderPagerAdapter(requireContext(), images));
        int position = getArguments() != null ? getArguments().getInt(EXTRA_KEY_POSITION, 0) : 0;
        // Clamps the start page into the list. With 3 URLs, position 5 gives min(5, 2) = 2 and -1
        // gives 0. With no URLs, min gives -1 and max lifts it to 0.
        viewPager.setCurrentItem(Math.max(0, Math.min(position, images.size() - 1)), false);
        return view;
    }

    /**
     * Returns -1 when the view was never created.
     */
    public int getCurrentPosition() {
        return viewPager != null ? viewPager.getCurrentItem() : -1;
    }
}
