/*
 * Feeds a RecyclerView with video entries appended one at a time through insertItem, which inserts
 * an ad placeholder after the fourth and ninth videos. Binding shows either an ad banner, filled
 * by IklanClass.bannerList, or a card with a title, a duration and a Picasso-loaded thumbnail
 * keyed by the video id. Tapping a card copies the video's fields into static JsonConfig fields
 * and hands an intent for ActivityVideoDetail to IklanClass.showInterstial.
 */
package com.home.qori.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.qori.R;
import com.home.qori.business.IklanClass;
import com.home.qori.business.JsonConfig;
import com.home.qori.models.VideoItem;
import com.home.qori.yutubcon.ActivityVideoDetail;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterVideoList extends RecyclerView.Adapter<AdapterVideoList.ViewHolder> {
    /**
     * Counts the ad placeholders added by insertItem; it is never reset.
     */
    private int count_ads;
    private final Context context;
    private final List<VideoItem> videoItems;
    private final Activity activity;

    private final IklanClass iklannya;

    public AdapterVideoList(Context con, IklanClass iklannya) {
        this.context = con;
        // The cast requires con to be an Activity; otherwise the constructor throws
        // ClassCastException.
        activity = (Activity) con;
        this.videoItems = new ArrayList<>();
        this.iklannya=iklannya;
        this.count_ads=0;
    }

    /**
     * Empties the list and redraws everything; count_ads keeps its value.
     */
    public void clear() {
        videoItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    /**
     * Appends at the end and notifies only the new range of one or two rows. The size check runs
     * after the add. Adding the fourth video makes the size 4, so the ad goes to index 4 and the
     * size becomes 5. The next ad goes to index 9 when the size reaches 9. Later sizes skip 4 and
     * 9, so no further ads are added until the list is cleared.
     */
    public void insertItem(VideoItem videoItem, String result) {
        int pos = videoItems.size();
        videoItems.add(pos, videoItem);

        if(videoItems.size()==4 || videoItems.size()==9) {
            this.count_ads = count_ads + 1;
            VideoItem ads=new VideoItem();
            ads.setTitle("ads_iklan");
            videoItems.add(videoItems.size(),ads);
        }
        notifyItemRangeInserted(pos, videoItems.size() - pos);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoItem videoItem = videoItems.get(position);

        // Ad rows are recognised only by the placeholder title that insertItem sets.
        if (videoItem.getTitle().equals("ads_iklan")) {
            holder.bannerads.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            iklannya.bannerList(holder.bannerads,holder.content,holder.thumb,holder.title,holder.duration);
        }else{
            holder.bannerads.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setText(videoItem.getTitle());
            // The thumbnail URL is built from the video id alone.
            String imgURL = "https://i.ytimg.com/vi/" + videoItem.getId() + "/mqdefault.jpg";
            Picasso.with(context).load(imgURL).placeholder(R.drawable.ic_thumbnail).into(holder.thumb);
            holder.duration.setText(videoItem.getDuration());
            // A new listener is created on each bind and captures this item and its position at
            // bind time.
            holder.cardView.setOnClickListener(new ClickRecycler(videoItem, position));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_video_list, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Keeps the item it was bound with, so a click opens that video even after the list grows.
     */
    class ClickRecycler implements View.OnClickListener {
        final Integer position;
        final VideoItem videoItem;

        ClickRecycler(VideoItem videoItem, Integer position) {
            this.videoItem = videoItem;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ActivityVideoDetail.class);
            intent.putExtra("POSITION", position);
            // The selected video's details go through static JsonConfig fields rather than intent
            // extras, so only the most recently clicked video's values are held.
            JsonConfig.VIDEO_ITEMIDD = videoItem.getId();
            JsonConfig.VIDEO_ITEMDESCRIPTION = videoItem.getDescription();
            JsonConfig.CATEGORY_TITLE=videoItem.getCategory();
            JsonConfig.VIDEO_ITEMTITLE = videoItem.getTitle();
            JsonConfig.VIDEO_ITEMDURATION = videoItem.getDuration();
            // The intent is not started here; it is passed to showInterstial.
            iklannya.showInterstial(intent);
        }
    }

    /**
     * Looks up the views once, when the holder is created; onBindViewHolder only toggles and fills
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView thumb;
        private final TextView title;
        private final RelativeLayout content;
        private final LinearLayout bannerads;
        private final TextView duration;

        private ViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardView);
            this.bannerads= (LinearLayout) view.findViewById(R.id.bannerads);
            this.content=(RelativeLayout)view.findViewById(R.id.content);
            this.thumb = (ImageView) view.findViewById(R.id.thumb);
            this.title = (TextView) view.findViewById(R.id.title);
            this.duration = (TextView) view.findViewById(R.id.duration);
        }
    }
}
