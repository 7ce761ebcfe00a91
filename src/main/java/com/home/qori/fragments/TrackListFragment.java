/*
 * Shows one of four lists, chosen by the int that newInstance stores under TYPE_KEY: stored
 * lyrics, bookmarked tracks, downloaded tracks, or mp3 files found on storage. Bookmarks and
 * downloads are read synchronously from TrackDal in onCreateView. The storage scan runs in
 * MyMusicTask and reaches showTracks from onPostExecute. A lyric row replaces this fragment with
 * LiricShowFragment on the back stack. A track row starts PlayerActivity with the whole list and
 * the tapped position, handed to IklanClass.showInterstial.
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

import com.home.qori.PlayerActivity;
import com.home.qori.R;
import com.home.qori.adapter.AdapterMp3;
import com.home.qori.adapter.ChannelAdapter;
import com.home.qori.business.IklanClass;
import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDal;
import com.home.qori.dals.TrackDalLirics;
import com.home.qori.loader.HelperMp3;
import com.home.qori.models.Channel;
import com.home.qori.models.DataLiric;
import com.home.qori.models.DataMp3;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawer's stored lists: the stored lyrics, the bookmarked and the downloaded tracks, and the
 * mp3 files on the device's storage. A lyric opens in LiricShowFragment, a track in PlayerActivity.
 */
public class TrackListFragment extends Fragment {
    public static final String TYPE_KEY = "list_type";
    public static final int TYPE_STORED_LYRICS = 0;
    public static final int TYPE_BOOKMARKS = 1;
    public static final int TYPE_DOWNLOADED = 2;
    /**
     * Any other value, or missing arguments, falls through to the stored lyrics list.
     */
    public static final int TYPE_MY_MUSIC = 3;

    /**
     * Set in onAttach and used for the DALs, adapters and intents; it is null until the fragment
     * is attached.
     */
    private Context context;
    private ListView list;
    private IklanClass iklan;

    /**
     * The type travels in the arguments Bundle, so it is still there when the system re-creates
     * the fragment from its saved arguments.
     */
    public static TrackListFragment newInstance(int type) {
        TrackListFragment f = new TrackListFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        f.setArguments(args);
        return f;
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
        list = (ListView) rootView.findViewById(R.id.list);
        iklan = new IklanClass(getContext());

        int type = getArguments() != null ? getArguments().getInt(TYPE_KEY) : TYPE_STORED_LYRICS;
        switch (type) {
            case TYPE_BOOKMARKS:
            case TYPE_DOWNLOADED: {
                TrackDal dal = new TrackDal(context);
                // The connection is opened just before the read and closed right after it, all on
                // the UI thread.
                dal.getConnect();
                ArrayList<DataMp3> tracks = type == TYPE_BOOKMARKS
                        ? dal.getTracksByBookmarked() : dal.getTracksByDownloaded();
                dal.close();
                showTracks(tracks);
                break;
            }
            case TYPE_MY_MUSIC:
                new MyMusicTask().execute();
                break;
            default:
                showStoredLyrics();
                break;
        }
        return rootView;
    }

    private void showStoredLyrics() {
        TrackDalLirics dal = new TrackDalLirics(context);
        dal.getConnect();
        // Kept final so the click listener can read ids; rows are built in the same order, so a
        // list position indexes both rows and lirics.
        final ArrayList<DataLiric> lirics = dal.getTracks();
        dal.close();

        // Listed by title and artist through the channel row.
        ArrayList<Channel> rows = new ArrayList<Channel>();
        for (DataLiric liric : lirics) {
            Channel row = new Channel();
            row.setTitle(liric.getTitle());
            row.setArtist(liric.getArtis());
            rows.add(row);
        }
        boolean colourful = getResources().getBoolean(R.bool.acak_warna);
        list.setAdapter(new ChannelAdapter(context, R.layout.channel_item_layout, rows, colourful));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // The lyric's table id is passed as text under the key edttext.
                args.putString("edttext", String.valueOf(lirics.get(position).getId()));
                LiricShowFragment fragment = LiricShowFragment.newInstance();
                fragment.setArguments(args);
                // replace on getId() swaps out the container that holds this fragment, and
                // addToBackStack lets Back return to the list.
                getFragmentManager().beginTransaction()
                        .replace(getId(), fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    private void showTracks(final ArrayList<DataMp3> tracks) {
        // MyMusicTask can finish after the fragment is detached; getResources() would then throw,
        // so the result is dropped. A null list from a DAL is dropped the same way.
        if (tracks == null || getActivity() == null) {
            return;
        }
        boolean colourful = getResources().getBoolean(R.bool.acak_warna);
        list.setAdapter(new AdapterMp3(context, R.layout.track_item_layout, tracks, colourful));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The whole list goes with the tapped position so the player can move between
                // tracks; it can be put in the Bundle because ArrayList and DataMp3 are both
                // Serializable.
                bundle.putSerializable(constants.TRACKS_KEY, tracks);
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("keypos", position);
                // These flags start the player in a fresh task and clear the current one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                iklan.showInterstial(intent);
            }
        });
    }

    /**
     * Collects the mp3 files below every storage root off the UI thread.
     */
    private class MyMusicTask extends AsyncTask<Void, Void, ArrayList<DataMp3>> {
        @Override
        protected ArrayList<DataMp3> doInBackground(Void... params) {
            ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
            // Each storage root is scanned in turn; a root that yields null adds nothing.
            for (String root : HelperMp3.getStorageDirectories()) {
                ArrayList<HashMap<String, String>> found = HelperMp3.getPlayList(root);
                if (found != null) {
                    files.addAll(found);
                }
            }
            ArrayList<DataMp3> tracks = HelperMp3.addPlayList(files);
            // A file without a title tag is listed by its file name; without an artist tag, by no
            // uploader (the player reads it as text).
            for (int i = 0; i < tracks.size(); i++) {
                // tracks.get(i) is paired with files.get(i), so the fallback depends on
                // addPlayList returning one track per file in the same order.
                DataMp3 track = tracks.get(i);
                if (track.getTitle() == null || track.getTitle().isEmpty()) {
                    track.setTitle(files.get(i).get("file_name"));
                    track.setName(files.get(i).get("file_name"));
                }
                if (track.getUploader() == null) {
                    track.setUploader("");
                }
            }
            return tracks;
        }

        @Override
        protected void onPostExecute(ArrayList<DataMp3> tracks) {
            // Runs on the UI thread; showTracks ignores the result when the fragment has been
            // detached.
            showTracks(tracks);
        }
    }
}
