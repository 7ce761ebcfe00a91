/*
 * Fills rows for a list of audio tracks in which some entries are ad slots. An item whose title is
 * "iklannya" shows the banner container and passes its views to IklanClass.bannerList. Any other
 * item shows its title and a formatted length. When coloring is on, normal rows get a white title
 * and a background from the aray_color_gradient array, chosen by position and cycling every six
 * rows. Recycled rows keep a ViewHolder in their tag.
 */
package com.home.qori.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.qori.R;
import com.home.qori.business.IklanClass;
import com.home.qori.business.Ultils;
import com.home.qori.models.DataMp3;

import java.util.List;

public class AdapterListMp3 extends ArrayAdapter<DataMp3> {


    DataMp3 currentItem;
    private final IklanClass iklan;
    private Context context;
    private List<DataMp3> item;
    private int row;
    /**
     * When true, content rows get a gradient background and a white title; it is set once, in the
     * constructor.
     */
    private boolean coloring=false;
    private int pos_color=-1;
    public AdapterListMp3(Context context, int row, List<DataMp3> items,IklanClass iklan,boolean coloring) {
        super(context, row, items);
        this.row = row;
        this.context = context;
        this.item = items;
        this.iklan=iklan;
        this.coloring=coloring;
    }
    /**
     * Maps a position to an index from 0 to 5 in the gradient array, equal to position % 6 for
     * non-negative positions; for example, position 13 gives 1. A negative remainder reaches the
     * last branch and yields 5.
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
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(row, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Returns the row without binding it when the list is null or the position is at or past
        // its size.
        if ((item == null) || ((position + 1) > item.size()))
            return view;

        currentItem = item.get(position);
        holder.rel_iklan = (LinearLayout) view.findViewById(R.id.bannerads);
        holder.contents=(LinearLayout)view.findViewById(R.id.content);
        holder.start_lay=(RelativeLayout)view.findViewById(R.id.start_lay);

        // Both branches set the visibility of all three containers, because a recycled row may
        // last have shown the other kind of item.
        if(currentItem.getTitle().equals("iklannya")){
            holder.rel_iklan.setVisibility(View.VISIBLE);
            holder.contents.setVisibility(View.GONE);
            holder.start_lay.setVisibility(View.GONE);
            holder.image= (ImageView) view.findViewById(R.id.thumb);
            holder.txt_ads=(TextView) view.findViewById(R.id.title_ads);
            holder.txt_dur_ads=(TextView)view.findViewById(R.id.dur_ads);
            iklan.bannerList(holder.rel_iklan,holder.start_lay,holder.image,holder.txt_ads,holder.txt_dur_ads);
        }else{
            holder.rel_iklan.setVisibility(View.GONE);
            holder.contents.setVisibility(View.VISIBLE);
            holder.start_lay.setVisibility(View.GONE);
            holder.title = (TextView) view.findViewById(R.id.title);
            if (holder.contents != null && coloring) {
                holder.title.setTextColor(Color.WHITE);
                pos_color = choseType(position);
                // The TypedArray is recycled after one id is read. getResourceId returns 0 for an
                // entry that is not a resource, and a background resource of 0 clears the
                // background.
                TypedArray typedArray = context.getResources().obtainTypedArray(R.array.aray_color_gradient);
                holder.contents.setBackgroundResource(typedArray.getResourceId(pos_color, 0));
                typedArray.recycle();
            }
            // An empty title falls back to the track name.
            if (currentItem.getTitle() == null || currentItem.getTitle().isEmpty()) {
                holder.title.setText(currentItem.getName());
            } else {
                holder.title.setText(currentItem.getTitle());
            }
            holder.subTitle = (TextView) view.findViewById(R.id.length);
            try {
                // The length is read as seconds text, rounded, and turned into milliseconds for
                // Ultils.Timer; for example, "125.6" becomes 126 and then 126000.
                double d = Double.parseDouble(currentItem.getLength());
                long l = Math.round(d);
                holder.subTitle.setText("Length: " + Ultils.Timer(l * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    public class ViewHolder {
        public TextView title;
        public TextView subTitle;
        public RelativeLayout start_lay;
        public LinearLayout rel_iklan;
        public LinearLayout contents;
        public ImageView image;
        public TextView txt_ads;
        public TextView txt_dur_ads;
    }
}
