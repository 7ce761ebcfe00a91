/*
 * Lists the wallpapers that the data server returns for the category id held in a string resource,
 * and toggles a tapped wallpaper in the favourites. onCreateView builds the list and adapter over
 * the shared items list, then starts WallpaperTask when the network is up. The task fetches the
 * JSON off the UI thread, parseWallpapers turns it into items, and onPostExecute refills the list
 * in place and notifies the adapter. The empty-state text shows when there is no network, when the
 * fetch fails, or when the list comes back empty.
 */
package com.home.qori.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.home.qori.R;
import com.home.qori.activityWallpaper.Activity_Favorite;
import com.home.qori.adapter.AdapterCategory;
import com.home.qori.business.JsonUtils;
import com.home.qori.models.ItemModelCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers' Latest tab: the wallpapers that the data server lists for the app's category,
 * each a title and an image file under data_app/upload/thumbs/. A tap adds it to the wallpaper
 * favourites, or takes it out when it is one already.
 */
public class Activity_Wall_CatID extends Fragment {

    private ListView listView;
    private ProgressBar progressBar;
    private TextView info;
    private AdapterCategory adapter;
    /**
     * The adapter holds this same list object, so results are copied into it with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private final List<ItemModelCategory> items = new ArrayList<ItemModelCategory>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wall_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.wall_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.wall_progress);
        info = (TextView) rootView.findViewById(R.id.wall_info);
        // The text starts hidden and is shown only once a result turns out empty or the network is
        // down.
        info.setText(R.string.wall_empty);
        info.setVisibility(View.GONE);

        adapter = new AdapterCategory(getActivity(), R.layout.wall_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemModelCategory item = items.get(position);
                // Favourites are matched by image url, so two entries that share an image also
                // share one favourite state.
                if (Activity_Favorite.isFavorite(getActivity(), item.getCategoryImageurl())) {
                    Activity_Favorite.removeFavorite(getActivity(), item.getCategoryImageurl());
                    Toast.makeText(getActivity(), "Removed from Favorite", Toast.LENGTH_SHORT).show();
                } else {
                    Activity_Favorite.addFavorite(getActivity(), item);
                    Toast.makeText(getActivity(), "Added to Favorite", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The instance is not kept; only the static JsonUtils calls below are used.
        new JsonUtils(getActivity());
        if (JsonUtils.isNetworkAvailable(getActivity())) {
            // The category id comes from the cat_id_video_category string and is URL-encoded in
            // doInBackground before it is put in the query.
            new WallpaperTask().execute(getString(R.string.cat_id_video_category));
        } else {
            // Without network the task never starts, so the progress bar is hidden here and the
            // empty text is shown in its place.
            progressBar.setVisibility(View.GONE);
            info.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    /**
     * Reads {"WallpaperList": [{"title", "image"}]}; null for a body that is not such a list.
     */
    private static List<ItemModelCategory> parseWallpapers(String json) {
        List<ItemModelCategory> list = new ArrayList<ItemModelCategory>();
        try {
            // getJSONArray throws when the key is missing or is not an array, and getString throws
            // when an entry lacks title or image, so one bad entry makes the whole result null
            // rather than a partial list; for example {"WallpaperList":[{"title":"A"}]} gives
            // null.
            JSONArray wallpapers = new JSONObject(json).getJSONArray("WallpaperList");
            for (int i = 0; i < wallpapers.length(); i++) {
                JSONObject wallpaper = wallpapers.getJSONObject(i);
                ItemModelCategory item = new ItemModelCategory();
                item.setCategoryTitle(wallpaper.getString("title"));
                item.setCategoryImageurl(wallpaper.getString("image"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    private class WallpaperTask extends AsyncTask<String, Void, List<ItemModelCategory>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ItemModelCategory> doInBackground(String... params) {
            String json = JsonUtils.getJSONString("http://app-data.example/data_app/wallpaper?cat_id=" + Uri.encode(params[0]));
            // A null body from a failed fetch yields null without parsing, which onPostExecute
            // treats the same as a parse failure.
            return json == null ? null : parseWallpapers(json);
        }

        @Override
        protected void onPostExecute(List<ItemModelCategory> result) {
            // The fetch can finish after the fragment is detached; getActivity() would then be
            // null, so the result is dropped.
            if (!isAdded()) return;
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                Toast.makeText(getActivity(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
                // A failed fetch leaves an empty list, so items shown earlier are cleared and the
                // empty text appears.
                result = new ArrayList<ItemModelCategory>();
            }
            items.clear();
            items.addAll(result);
            adapter.notifyDataSetChanged();
            info.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
