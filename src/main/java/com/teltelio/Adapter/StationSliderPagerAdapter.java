/*
 * Shows a scrolling list of station images, one per Station.Image, each loaded by Glide into an
 * inflated item_crop_slider row. onCreateViewHolder inflates the row and the holder finds its
 * ImageView once. onBindViewHolder then picks the image at the given position and loads either a
 * bundled drawable or the image's url. The adapter keeps the caller's list itself rather than a
 * copy, so getItemCount and binding always read that same list.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltelio.Class.Station;
import com.teltelio.R;

import java.util.ArrayList;

public class StationSliderPagerAdapter extends RecyclerView.Adapter<StationSliderPagerAdapter.ImageViewHolder> {
    private Context context;
    /**
     * The empty list set here is replaced by the constructor argument, so a null argument makes
     * getItemCount throw a NullPointerException.
     */
    private ArrayList<Station.Image> imageList = new ArrayList<>();

    public StationSliderPagerAdapter(Context context, ArrayList<Station.Image> imageArrayList){
        this.context = context;
        this.imageList = imageArrayList;

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_crop_slider, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Station.Image image = imageList.get(position);

        // Only a null url takes the bundled station_info picture, which is also its error image.
        // Any other value, including the empty string an Image starts with, is loaded as a url and
        // falls back to ic_item_not_found on failure.
        if (image.url == null) {
            Glide.with(context)
                    .load(R.drawable.station_info)
                    .fitCenter()
                    .placeholder(R.drawable.station_info_loading)
                    .error(R.drawable.station_info)
                    .into(holder.imageView);
        }else {
            // Exceptions thrown while building the Glide request are ignored, so binding a row
            // never fails because of them.
            try {
                Glide.with(context)
                        .load(image.url)
                        .fitCenter()
                        .placeholder(R.drawable.station_info_loading)
                        .error(R.drawable.ic_item_not_found)
                        .into(holder.imageView);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            // The view is looked up once per holder and reused on every later bind.
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
