/*
 * Lists channels read from an XML file downloaded from Google Docs and opens the player on a tap.
 * onCreateView starts ChannelListTask, whose background step fills the channels field through
 * XMLChannelParser and whose UI step puts a ChannelAdapter on the list. A tap converts the whole
 * channel list into DataMp3 tracks and gives PlayerActivity the list plus the tapped position,
 * passing the intent through IklanClass's interstitial call.
 */
package com.home.qori.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.home.qori.PlayerActivity;
import com.home.qori.R;
import com.home.qori.adapter.ChannelAdapter;
import com.home.qori.business.IklanClass;
import com.home.qori.business.JsonUtils;
import com.home.qori.business.Ultils;
import com.home.qori.business.XMLChannelParser;
import com.home.qori.confs.constants;
import com.home.qori.interfaces.TrackComunicator;
import com.home.qori.models.Channel;
import com.home.qori.models.DataMp3;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LirikListFragment extends Fragment {
    private ArrayList<Channel> channels;
    private Context context;
    private ListView list;
    private String idFileGDrive;
    private TrackComunicator listener;
    private IklanClass iklan;

    /**
     * Maps each channel to a track whose id is its list index, whose link is the lyric, and whose
     * path and download path are both the channel URL; the other text fields are blank and
     * tagLirik is -1. Index order is kept, so the tapped position points at the same item in the
     * new list.
     */
    private ArrayList<DataMp3> changeToDataMp3(List<Channel> channels){
        ArrayList<DataMp3> mp3list = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            DataMp3 track = new DataMp3();
            Channel channel = channels.get(i);

            track.setId(i);
            track.setTitle(channel.getTitle());
            track.setLink(channel.getLirik());
            track.setPath(channel.getUrl());
            track.setDownloadPath(channel.getUrl());
            track.setImageLink("");
            track.setUploader("");
            track.setPlayBackCount("");

            track.setTagLirik(-1);
            mp3list.add(track);
        }

        return mp3list;
    }

    public LirikListFragment() {
        // The file id that loadChannels puts into the download URL.
        this.idFileGDrive = "0B5dw1h8hQ0FgNXl2dzJmdXhqcHM";
    }

    public static final LirikListFragment newInstance(){
        return new LirikListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.listview_container_layout, container, false);

        iklan = new IklanClass(getContext());
        list = (ListView) rootView.findViewById(R.id.list);

        new ChannelListTask().execute(new String[]{""});

        return rootView;
    }

    private class ChannelListTask extends AsyncTask {
        /**
         * Runs on a worker thread; without a connection or a stream, channels keeps its previous
         * value. It always returns "Executed", which showChannels does not read.
         */
        protected String loadChannels(String... strings) {
            String url = "https://docs.google.com/uc?id="+idFileGDrive+"&export=download";

            if(Ultils.isConnectingToInternet(context)){
                InputStream in = JsonUtils.getJSONStream(url);

                if (in != null) {
                    channels = XMLChannelParser.parse(in);
                }
            }

            return "Executed";
        }

        /**
         * Runs on the UI thread after loadChannels; a channels value that was never filled (no
         * network, or a failed fetch) gives the toast and no list.
         */
        protected void showChannels(String string) {
            // The section was left before its list came.
            if (getActivity() == null) return;
            if (channels == null) {
                Toast.makeText(context, "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean acakColor = getActivity().getResources().getBoolean(R.bool.acak_warna);

            ChannelAdapter adapter = new ChannelAdapter(getActivity(),
                    R.layout.channel_item_layout,
                    channels, acakColor);

            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    // The track list is rebuilt from channels on every tap.
                    ArrayList<DataMp3> mp3List = changeToDataMp3(channels);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(constants.TRACKS_KEY, mp3List);
                    Intent intent = new Intent(context, PlayerActivity.class);
                    intent.putExtras(bundle);
                    // keypos tells PlayerActivity which track in the list was tapped.
                    intent.putExtra("keypos", position);
                    // NEW_TASK together with CLEAR_TASK starts the player as the root of its task,
                    // removing the activities that task already held.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // The intent is handed to IklanClass rather than started here; launching it is
                    // left to showInterstial.
                    iklan.showInterstial(intent);
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChannels((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showChannels((String) result);
        }
    }
}
