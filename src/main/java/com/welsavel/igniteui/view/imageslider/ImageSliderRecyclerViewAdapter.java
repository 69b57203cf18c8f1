/*
 * RecyclerView adapter that shows one ImageView per URL and loads each with Picasso behind a
 * colour placeholder. Holders are recycled, so each bind first clears the click listener and
 * restores the end margin saved when the holder was created. Only after the image loads does it
 * attach a click listener, if one is set, and give every item except the last a 5-pixel end
 * margin. A click reports the holder's adapter position at click time.
 */
package com.welsavel.igniteui.view.imageslider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavel.igniteui.R;
import com.welsavel.igniteui.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageSliderRecyclerViewAdapter extends RecyclerView.Adapter<ImageSliderRecyclerViewAdapter.ImageViewHolder> {

    /**
     * Raw list held by reference, so each read casts to String.
     */
    public ArrayList imageUrls;
    /**
     * While this is null, loaded images get no click listener. Setting it later only affects loads
     * that finish afterwards.
     */
    public OnItemClick itemClickListener = null;

    public ImageSliderRecyclerViewAdapter(ArrayList<String> items) {
        this.imageUrls = items;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        ImageView v = (ImageView) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_image_slider_single_image, viewGroup, false);
        ImageViewHolder vh = new ImageViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        // Clears any listener left over from the holder's earlier use, so a reused view cannot be
        // clicked until its new image loads.
        holder.imageView.setOnClickListener(null);
        ViewGroup.MarginLayoutParams boundParams = (ViewGroup.MarginLayoutParams) holder.imageView.getLayoutParams();
        // Restores the margin saved when the holder was created; without this, a recycled holder
        // would keep the 5-pixel margin from an earlier position.
        boundParams.setMarginEnd(holder.defaultMarginEnd);
        holder.imageView.setLayoutParams(boundParams);
        Picasso.get().load(Utils.ensureUrlIsHttps((String) imageUrls.get(position)))
                .placeholder(R.color.app_details_image_background)
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (itemClickListener != null) {
                            holder.imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The position is read when the click happens, so it follows
                                    // any later changes to the list.
                                    itemClickListener.onItemClicked(holder.imageView.getContext(), holder.imageView, holder.getAdapterPosition());
                                }
                            });
                        }
                        //To distinguish the images apply end margin
                        if (holder.getAdapterPosition() != imageUrls.size() - 1) {
                            setEndMargin(holder.imageView);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Do nothing
                    }
                });
        // Set at once, without waiting for the load, using a 1-based index.
        holder.imageView.setContentDescription(holder.imageView.getContext().getResources()
                .getString(R.string.app_details_content_screenshot, position + 1));
    }

    /**
     * Replaces any earlier listener; images already loaded keep the listener they were given.
     */
    public void setOnItemClickListener(OnItemClick itemClick) {
        this.itemClickListener = itemClick;
    }

    public interface OnItemClick {
        void onItemClicked(Context context, View view, int position);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        /**
         * Taken from the freshly inflated layout params, or 0 when they carry no margins.
         */
        private final int defaultMarginEnd;

        public ImageViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
            ViewGroup.LayoutParams initialParams = itemView.getLayoutParams();
            defaultMarginEnd = initialParams instanceof ViewGroup.MarginLayoutParams
                    ? ((ViewGroup.MarginLayoutParams) initialParams).getMarginEnd() : 0;
        }
    }

    /**
     * The cast requires margin layout params. setMarginEnd takes pixels, so the gap is 5 px on
     * every screen density.
     */
    public final void setEndMargin(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginEnd(5);
        view.setLayoutParams(layoutParams);
    }

}
