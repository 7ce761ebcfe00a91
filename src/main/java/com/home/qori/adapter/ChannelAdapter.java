/*
 * Shows channels as list rows with a title and an artist. It inflates the row layout only when no
 * recycled view is supplied, and it looks up the row's views on every call. With coloring enabled
 * and a rel_atas container present, the title turns white and the background is picked from the
 * aray_color_gradient array by position, repeating every six rows.
 */
package com.home.qori.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.qori.R;
import com.home.qori.models.Channel;

import java.util.ArrayList;

public class ChannelAdapter extends ArrayAdapter<Channel> {

    private Context context;
    private int itemLayoutResource;
    private boolean coloring=false;
    /**
     * Holds the gradient index chosen last; it is only read right after getView sets it.
     */
    private int pos_color=-1;
    public ChannelAdapter(Context context, int itemLayoutResource, ArrayList<Channel> objects,boolean coloring) {
        super(context, itemLayoutResource, objects);
        this.itemLayoutResource = itemLayoutResource;
        this.context = context;
        this.coloring=coloring;
    }
    /**
     * Equals position % 6 for non-negative positions, so rows 0 to 5 get entries 0 to 5 and row 6
     * starts again at 0. A negative remainder yields 5.
     */
    private int choseType(int position){
        int tmp_position=0;
        if(position % 6==0){
            tmp_position=0;
        }else if(position % 6==1){
            tmp_position=1;
        }else if(position % 6==2){
            tmp_position=2;
        }else if(position % 6==3){
            tmp_position=3;
        }else if(position % 6==4){
            tmp_position=4;
        }else if(position % 6==5){
            tmp_position=5;
        }else{
            tmp_position=5;
        }
        return tmp_position;
    }
    /**
     * The annotation only informs lint about the API level; it does not guard calls at run time.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(itemLayoutResource, null);
        }
        // getItem reads from the list passed to the constructor, which the superclass keeps.
        Channel channel = getItem(position);

        LinearLayout rel_atas=(LinearLayout)view.findViewById(R.id.rel_atas);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.guide_subtitle);

        // Without a rel_atas view in the layout, or with coloring off, the row keeps its layout
        // colors.
        if(rel_atas!=null && coloring){
            title.setTextColor(Color.WHITE);
            pos_color=choseType(position);
            // One resource id is read and the TypedArray is recycled. An id of 0 clears the
            // background.
            TypedArray typedArray = context.getResources().obtainTypedArray(R.array.aray_color_gradient);
            rel_atas.setBackgroundResource(typedArray.getResourceId(pos_color, 0));
            typedArray.recycle();
        }

        title.setText(channel.getTitle());
        subtitle.setText(channel.getArtist());

        return view;
    }
}
