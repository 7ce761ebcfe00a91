/*
 * Turns a list of saved PojoVideo favorites into list rows, each showing a thumbnail fetched by
 * video id, the video name, duration and category. The caller owns the list, and every row is
 * built fresh from the item at its position.
 */
package com.home.qori.yutubcon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.qori.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterFavoriteVideo extends BaseAdapter {

    Activity activity;
    private List<PojoVideo> data;
    LayoutInflater inflater;

    /**
     * The list is kept by reference, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    public AdapterFavoriteVideo(List<PojoVideo> data, Activity activity,
                                int layout) {

        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    /**
     * Uses the position as the row id.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Inflates a new row on every call without reusing convertView, and loads the font from assets
     * each time.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder = new ViewHolder();

        View vi = inflater.inflate(R.layout.lsv_item_model_list_video, null);

        mViewHolder.image = (ImageView) vi.findViewById(R.id.picture);
        mViewHolder.name = (TextView) vi.findViewById(R.id.text);
        mViewHolder.time = (TextView) vi.findViewById(R.id.second);
        mViewHolder.category = (TextView) vi.findViewById(R.id.text_category);

        Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/NotoSans-Regular.ttf");
        mViewHolder.name.setTypeface(custom_font);
        mViewHolder.time.setTypeface(custom_font);
        mViewHolder.category.setTypeface(custom_font);

        // Rows whose id equals this fixed marker skip the network load and keep the layout's own
        // image.
        if (!data.get(pos).getVideoId()
                .equals("000q1w2")) {

            Picasso
                    .with(activity)
                    .load("http://img.youtube.com/vi/"
                            + data.get(pos).getVideoId() + "/default.jpg")
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(mViewHolder.image);
        }

        mViewHolder.name.setText(data.get(pos).getVideoName());
        mViewHolder.time.setText(data.get(pos).getDuration());
        mViewHolder.category.setText(data.get(pos).getCategoryName());

        return vi;
    }

    /**
     * Holds one row's views only for the duration of a single getView call.
     */
    class ViewHolder {

        public ImageView image;
        public TextView name, time, category;
    }

}
