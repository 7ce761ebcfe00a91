/*
 * Fills rows for a list of audio tracks with a title and a formatted length, reusing a ViewHolder
 * stored in each inflated row's tag. When coloring is on and the row has a content layout, the
 * title turns white and the background comes from the aray_color_gradient array, cycling through
 * six entries by position. Only the title, subTitle and rel_atas fields of the holder are filled
 * here.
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
import com.home.qori.business.Ultils;
import com.home.qori.models.DataMp3;

import java.util.List;

public class AdapterMp3 extends ArrayAdapter<DataMp3> {


    DataMp3 currentItem;
    private Context context;
    private List<DataMp3> item;
    private int row;
    private boolean coloring=false;
    private int pos_color=-1;
    public AdapterMp3(Context context, int row, List<DataMp3> items,boolean coloring) {
        super(context, row, items);
        this.row = row;
        this.context = context;
        this.item = items;
        this.coloring=coloring;
    }
    /**
     * Returns position % 6 for non-negative positions, an index into the six-entry gradient array;
     * for example, position 8 gives 2. A negative remainder falls through to the last branch and
     * yields 5.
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

        // Returns the row without binding it when the list is null or the position is past its
        // last index.
        if ((item == null) || ((position + 1) > item.size()))
            return view;

        currentItem = item.get(position);

        holder.title = (TextView) view.findViewById(R.id.title);

        holder.rel_atas=(LinearLayout)view.findViewById(R.id.content);

        // Coloring is skipped when the layout has no content view, so the same adapter also works
        // with row layouts that lack one.
        if(holder.rel_atas!=null && coloring){
            holder.title.setTextColor(Color.WHITE);
            pos_color=choseType(position);
            // The TypedArray must be recycled after use. A missing entry yields id 0, which
            // removes the background.
            TypedArray typedArray = context.getResources().obtainTypedArray(R.array.aray_color_gradient);
            holder.rel_atas.setBackgroundResource(typedArray.getResourceId(pos_color, 0));
            typedArray.recycle();
        }

        // A null or empty title falls back to the track name.
        if(currentItem.getTitle()==null || currentItem.getTitle().isEmpty()){
            holder.title.setText(currentItem.getName());
        }else{
            holder.title.setText(currentItem.getTitle());
        }

        holder.subTitle = (TextView) view.findViewById(R.id.length);

        try{
            // The length text is seconds; it is rounded and passed to Ultils.Timer in
            // milliseconds. For example, "59.5" rounds to 60 and is passed as 60000.
            double d = Double.parseDouble(currentItem.getLength());
            long l = Math.round(d);
            holder.subTitle.setText("Length: "+Ultils.Timer(l*1000));
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    public class ViewHolder {
        public TextView title;
        public TextView subTitle;
        public RelativeLayout start_lay;
        public LinearLayout rel_atas;
        public LinearLayout rel_iklan;
        public LinearLayout contents;
        public ImageView image;
        public TextView txt_ads;
        public TextView txt_dur_ads;
    }
}
