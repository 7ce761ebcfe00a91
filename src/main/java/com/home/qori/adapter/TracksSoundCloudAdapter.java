/*
 * Binds a list of SoundCloud tracks to RecyclerView cells and starts the player from a tap. The
 * adapter works on the caller's list itself, so clearData and any change the caller makes show
 * after notifyDataSetChanged. A tap turns the whole list into DataMp3 entries, puts it with the
 * tapped position in the intent, and hands the intent to the ads helper, which starts it after a
 * loaded interstitial closes or at once.
 */
package com.home.qori.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.home.qori.PlayerActivity;
import com.home.qori.R;
import com.home.qori.business.IklanClass;
import com.home.qori.business.Ultils;
import com.home.qori.confs.constants;
import com.home.qori.models.DataMp3;
import com.home.qori.models.TrackSoundCloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of SoundCloud search results: artwork, title, uploader and duration. A tap opens
 * PlayerActivity on the adapter's tracks at the tapped position, through the interstitial.
 */
public class TracksSoundCloudAdapter extends RecyclerView.Adapter<TracksSoundCloudAdapter.TrackHolder> {

    private final Context context;
    /**
     * The caller's list, not a copy; clearData empties it for the caller too.
     */
    private final List<TrackSoundCloud> tracks;
    private final IklanClass iklan;

    public TracksSoundCloudAdapter(Context context, List<TrackSoundCloud> tracks, IklanClass iklan) {
        this.context = context;
        this.tracks = tracks;
        this.iklan = iklan;
    }

    /**
     * Empties the list the adapter was built on (SoundCloudActivity's allTracks) before a refresh.
     */
    public void clearData() {
        tracks.clear();
        notifyDataSetChanged();
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sc_track_item, parent, false);
        return new TrackHolder(view);
    }

    @Override
    public void onBindViewHolder(final TrackHolder holder, int position) {
        TrackSoundCloud track = tracks.get(position);
        holder.title.setText(track.getName());
        holder.uploader.setText(track.getUploader());
        holder.duration.setText(formatDuration(track.getDuration()));
        // The sound drawable stands in while artwork loads and when loading fails.
        Glide.with(context)
                .load(track.getTumbnail())
                .placeholder(R.drawable.sound)
                .error(R.drawable.sound)
                .crossFade()
                .into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not taken from the bind, since rows can move
                // after binding; NO_POSITION means the row is being removed, and the tap is
                // ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The full list is converted at each tap, so the player gets every track along
                // with keypos.
                bundle.putSerializable(constants.TRACKS_KEY, toDataMp3(tracks));
                Intent it = new Intent(context, PlayerActivity.class);
                it.putExtras(bundle);
                it.putExtra("keypos", pos);
                // CLEAR_TASK works only with NEW_TASK: the task the player goes into is emptied
                // first.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                iklan.showInterstial(it);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tracks == null ? 0 : tracks.size();
    }

    /**
     * The API gives the duration in milliseconds; text that is not a number is shown as it is.
     */
    private static String formatDuration(String duration) {
        try {
            // For example "65000" gives "01:05"; text such as "3:20" fails to parse and is shown
            // as it is, and null gives an empty string.
            return Ultils.Timer(Long.parseLong(duration.trim()));
        } catch (Exception e) {
            return duration == null ? "" : duration;
        }
    }

    private static ArrayList<DataMp3> toDataMp3(List<TrackSoundCloud> list) {
        ArrayList<DataMp3> result = new ArrayList<DataMp3>();
        for (int i = 0; i < list.size(); i++) {
            TrackSoundCloud sc = list.get(i);
            DataMp3 mp3 = new DataMp3();
            // The id is the list index, the same numbering that keypos uses.
            mp3.setId(i);
            mp3.setTitle(sc.getName());
            mp3.setName(sc.getName());
            // The streaming URL serves as the play path, the download path and the link.
            mp3.setPath(sc.getStreamingUrl());
            mp3.setDownloadPath(sc.getStreamingUrl());
            mp3.setLink(sc.getStreamingUrl());
            mp3.setImageLink(sc.getTumbnail());
            mp3.setUploader(sc.getUploader());
            mp3.setPlayBackCount(sc.getPlaybackCount());
            // -1, the value the _track table gives tagLirik by default.
            mp3.setTagLirik(-1);
            result.add(mp3);
        }
        return result;
    }

    static class TrackHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final TextView uploader;
        final TextView duration;

        TrackHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.sc_thumb);
            title = (TextView) view.findViewById(R.id.sc_title);
            uploader = (TextView) view.findViewById(R.id.sc_uploader);
            duration = (TextView) view.findViewById(R.id.sc_duration);
        }
    }
}
