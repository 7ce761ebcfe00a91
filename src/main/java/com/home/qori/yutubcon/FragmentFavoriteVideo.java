/*
 * Shows the saved favourite videos in a ListView and opens the detail screen for a tapped one. One
 * list instance backs the adapter for the fragment's whole life. loadFavorites refills that list
 * in place from the database and notifies the adapter, both on resume and whenever the tab becomes
 * visible to the user. A tap copies the chosen video's fields into JsonConfig's static fields
 * before starting ActivityVideoDetail.
 */
package com.home.qori.yutubcon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.home.qori.R;
import com.home.qori.business.JsonConfig;
import com.home.qori.dals.DatabaseHandlerVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAVORIT tab: the videos starred in the detail screen, read from DatabaseHandlerVideo. The
 * list is read again on every resume, so a star set or cleared in the detail shows on return.
 */
public class FragmentFavoriteVideo extends Fragment {

    private ListView listView;
    private DatabaseHandlerVideo dbHandler;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than replaced.
     */
    private final List<PojoVideo> favorites = new ArrayList<PojoVideo>();
    private AdapterFavoriteVideo adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_container_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);

        dbHandler = new DatabaseHandlerVideo(getActivity());
        adapter = new AdapterFavoriteVideo(favorites, getActivity(), R.layout.lsv_item_model_list_video);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was given.
                PojoVideo video = favorites.get(position);
                // The detail reads the video from these static fields, as AdapterVideoList sets
                // them.
                JsonConfig.VIDEO_ITEMIDD = video.getVideoId();
                JsonConfig.VIDEO_ITEMDESCRIPTION = video.getDescription();
                JsonConfig.CATEGORY_TITLE = video.getCategoryName();
                JsonConfig.VIDEO_ITEMTITLE = video.getVideoName();
                JsonConfig.VIDEO_ITEMDURATION = video.getDuration();
                Intent intent = new Intent(getActivity(), ActivityVideoDetail.class);
                intent.putExtra("POSITION", position);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView; adapter and dbHandler are still unset
        // then, so the reload is skipped and onResume does it instead.
        if (isVisibleToUser && adapter != null) loadFavorites();
    }

    /**
     * Replaces the whole list with what getAllData returns, then redraws.
     */
    private void loadFavorites() {
        favorites.clear();
        favorites.addAll(dbHandler.getAllData());
        adapter.notifyDataSetChanged();
    }
}
