/*
 * Binds each category to a list row: the title gets a font loaded from the app's assets, and the
 * image is fetched by Picasso from a thumbnail path built from the category's image name. Each
 * inflated row carries a ViewHolder in its tag, so a recycled row reuses it. A position outside
 * the list returns the row without binding it.
 */
package com.home.qori.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.qori.R;
import com.home.qori.models.ItemModelCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterCategory extends ArrayAdapter<ItemModelCategory> {

    private Activity activity;
    private List<ItemModelCategory> item;
    private int row;
    ItemModelCategory currentItem;

    public AdapterCategory(Activity act, int row,List<ItemModelCategory> items) {
        super(act, row, items);
        this.activity = act;
        this.row = row;
        this.item = items;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(row, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null list, or a position at or past the end, returns the row as it is; for example,
        // position 5 with 5 items fails because 5 + 1 > 5.
        if ((item == null) || ((position + 1) > item.size()))
            return view;

        currentItem= item.get(position);
        holder.title = (TextView) view.findViewById(R.id.category_title);
        holder.image = (ImageView) view.findViewById(R.id.category_image);

        //ttf font
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/NotoSans-Regular.ttf");
        holder.title.setTypeface(font);
        holder.title.setText(currentItem.getCategoryTitle());

        // The category's image name is appended to a fixed thumbnail path, so it must be a bare
        // file name.
        String image_url="http://app-data.example/data_app/upload/thumbs/"+currentItem.getCategoryImageurl();

        // Picasso shows ic_thumbnail while loading and ic_launcher if the load fails.
        Picasso.with(activity).load(image_url).placeholder(R.drawable.ic_thumbnail).error(R.drawable.ic_launcher).into(holder.image);

        return view;
    }

    public class ViewHolder {
        public TextView title;
        public ImageView image;
    }
}
