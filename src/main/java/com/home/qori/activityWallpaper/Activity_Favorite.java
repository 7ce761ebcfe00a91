/*
 * Keeps the favourite wallpapers as one JSON array string in the default preferences and shows
 * them in a list. Every static helper reads the whole array, and the writers store a whole new
 * one, so a change is seen by the next read from either tab. The fragment owns the list its
 * adapter shows and refills it in place on resume, whenever the tab becomes visible and after each
 * removal; the info text shows only when the list is empty.
 */
package com.home.qori.activityWallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.home.qori.adapter.AdapterCategory;
import com.home.qori.models.ItemModelCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpapers' Favorit tab: the wallpapers tapped in the Latest tab, kept in the app's
 * preferences as a JSON array of {title, image}; the image file name is the key. A tap takes one
 * out.
 */
public class Activity_Favorite extends Fragment {

    /**
     * Preference key of the JSON string; every helper reads and writes under it.
     */
    private static final String PREF_FAVORITES = "wallpaper_favorites";

    private ListView listView;
    private TextView info;
    private AdapterCategory adapter;
    /**
     * The adapter keeps this same list, so loadFavorites changes its contents and never swaps it.
     */
    private final List<ItemModelCategory> items = new ArrayList<ItemModelCategory>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wall_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.wall_list);
        info = (TextView) rootView.findViewById(R.id.wall_info);
        info.setText(R.string.wall_favorite_empty);
        ((ProgressBar) rootView.findViewById(R.id.wall_progress)).setVisibility(View.GONE);

        adapter = new AdapterCategory(getActivity(), R.layout.wall_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes every entry with that image, so duplicates go together, then rereads the
                // list to show the change.
                removeFavorite(getActivity(), items.get(position).getCategoryImageurl());
                Toast.makeText(getActivity(), "Removed from Favorite", Toast.LENGTH_SHORT).show();
                loadFavorites();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();
    }

    /**
     * Both wallpaper tabs stay alive in the pager, so the list is read again whenever this tab is
     * shown, to pick up what the Latest tab changed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, while adapter is still null; the list is then
        // loaded by onResume.
        if (isVisibleToUser && adapter != null) loadFavorites();
    }

    private void loadFavorites() {
        items.clear();
        items.addAll(getFavorites(getActivity()));
        adapter.notifyDataSetChanged();
        info.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing key reads as "[]"; text that is not a JSON array also gives an empty array, which
     * the next write then replaces.
     */
    private static JSONArray readFavorites(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return new JSONArray(prefs.getString(PREF_FAVORITES, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * apply saves in the background, but the preferences in memory change at once, so the next
     * read already sees the new array.
     */
    private static void writeFavorites(Context context, JSONArray favorites) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_FAVORITES, favorites.toString()).apply();
    }

    public static List<ItemModelCategory> getFavorites(Context context) {
        List<ItemModelCategory> list = new ArrayList<ItemModelCategory>();
        JSONArray favorites = readFavorites(context);
        for (int i = 0; i < favorites.length(); i++) {
            // Entries that are not objects are skipped, and missing fields read as empty strings.
            JSONObject json = favorites.optJSONObject(i);
            if (json == null) continue;
            ItemModelCategory item = new ItemModelCategory();
            item.setCategoryTitle(json.optString("title"));
            item.setCategoryImageurl(json.optString("image"));
            list.add(item);
        }
        return list;
    }

    /**
     * image must not be null; an entry matches on equal image text.
     */
    public static boolean isFavorite(Context context, String image) {
        JSONArray favorites = readFavorites(context);
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject json = favorites.optJSONObject(i);
            if (json != null && image.equals(json.optString("image"))) return true;
        }
        return false;
    }

    /**
     * Appends at the end without checking for the same image; isFavorite does that check. The list
     * shows entries in the order they were added.
     */
    public static void addFavorite(Context context, ItemModelCategory item) {
        JSONArray favorites = readFavorites(context);
        try {
            JSONObject json = new JSONObject();
            json.put("title", item.getCategoryTitle());
            json.put("image", item.getCategoryImageurl());
            favorites.put(json);
        } catch (JSONException e) {
            // A put that fails leaves the array as it was, and that array is still written back.
            e.printStackTrace();
        }
        writeFavorites(context, favorites);
    }

    public static void removeFavorite(Context context, String image) {
        JSONArray favorites = readFavorites(context);
        // A new array is built from the entries kept; entries that are not objects are dropped
        // from the store.
        JSONArray kept = new JSONArray();
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject json = favorites.optJSONObject(i);
            if (json != null && !image.equals(json.optString("image"))) kept.put(json);
        }
        writeFavorites(context, kept);
    }
}
