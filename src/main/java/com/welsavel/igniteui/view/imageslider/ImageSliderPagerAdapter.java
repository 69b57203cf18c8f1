/*
 * Pager adapter that inflates one slide per image URL and loads the image with Picasso, hiding
 * that slide's progress bar once the load ends. When a load fails, its URL is removed from the
 * list and the adapter is refreshed. Because getItemPosition always returns POSITION_NONE, every
 * page is then rebuilt and the failed slide drops out. The list is kept by reference, so these
 * removals also change the caller's list.
 */
package com.welsavel.igniteui.view.imageslider;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.welsavel.igniteui.R;
import com.welsavel.igniteui.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageSliderPagerAdapter extends PagerAdapter {

    /**
     * Raw list of URL strings, shared with the caller and shrunk when loads fail.
     */
    public ArrayList items = null;
    public LayoutInflater inflater = null;
    /**
     * These two fields hold the views of whichever page was instantiated last.
     */
    public ImageView imageView;
    public ProgressBar progressBar;

    public ImageSliderPagerAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ConstraintLayout) object);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own root view, which instantiateItem returns. This cast, and the
        // one in destroyItem, require that root to be a ConstraintLayout.
        return view == ((ConstraintLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View itemView = inflater.inflate(R.layout.fragment_image_slider, view, false);
        progressBar = itemView.findViewById(R.id.image_slider_progress_bar);
        imageView = itemView.findViewById(R.id.image_slider_single_item);
        // The fields are overwritten by later pages, so the callback keeps this page's views
        final ProgressBar itemProgressBar = progressBar;
        final ImageView itemImageView = imageView;
        String url = (String) items.get(position);
        // A null or empty URL starts no load, so that page keeps the initial state of its layout.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().setLoggingEnabled(true);
            Picasso.get().load(Utils.ensureUrlIsHttps(url)).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    itemProgressBar.setVisibility(View.GONE);
                    itemImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    itemProgressBar.setVisibility(View.GONE);
                    // remove(Object) drops only the first equal URL, so a duplicate URL still
                    // leaves one slide.
                    items.remove(url);
                    notifyDataSetChanged();
                }
            });
        }
        Resources resources = imageView.getContext().getResources();

        // The string index is 1-based: position 0 becomes 1. A single image gets the non-pager
        // wording.
        String contentDescription =
                items.size() == 1 ? resources.getString(R.string.app_details_content_screenshot, position + 1) :
                        resources.getString(R.string.app_details_content_screenshot_pager, position + 1);
        imageView.setContentDescription(contentDescription);
        view.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
        // stale ones.
        return POSITION_NONE;
    }

}
