/*
 * Shows the MP3 files of one archive.org item as a searchable, refreshable list and opens the
 * player for a tapped track. onCreate reads a two-element "key" extra, takes the artist from its
 * first element and starts LoadTracksTask with the second, an item identifier that is appended to
 * the archive.org metadata URL. Both background tasks fetch and parse that metadata, keep the
 * entries whose names contain ".mp3" in the shared tracks field, and pass that list to
 * sendTrackToPlayer on the UI thread. sendTrackToPlayer installs a new adapter and a click handler
 * that rebuilds the list as a playlist and hands a PlayerActivity intent to the ad helper, while
 * search swaps in a filtered subset.
 */
package com.home.qori;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.home.qori.adapter.AdapterListMp3;
import com.home.qori.business.IklanClass;
import com.home.qori.business.JsonUtils;
import com.home.qori.business.Ultils;
import com.home.qori.confs.constants;
import com.home.qori.loader.lastfm.LastFMApi;
import com.home.qori.models.DataMp3;

import java.util.ArrayList;

public class ActivityMp3Channel extends AppCompatActivity {

    /**
     * Full list from the last successful load; each task replaces it wholesale, and every search
     * filters from it.
     */
    ArrayList<DataMp3> tracks;
    private String artist;
    /**
     * Cover URL set only by LoadTracksTask, so a refresh keeps the URL from the first load.
     */
    private String imageLink;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Replaced on each sendTrackToPlayer call and cleared just before a refresh starts.
     */
    AdapterListMp3 adapter;
    /**
     * Length of the latest search text; zero means the full list should be shown.
     */
    int queryLength = 0;
    /**
     * Created in onCreate; the banner, the lifecycle forwarding and the item click handler all
     * depend on it.
     */
    private IklanClass iklan;

    SwipeRefreshLayout swipeRefresh = null;


    /**
     * Keeps tracks whose lower-cased name contains the lower-cased keyword. It renumbers the ids
     * of the shared track objects from 1 in match order, so the input objects themselves are
     * changed.
     */
    private ArrayList<DataMp3> filter(ArrayList<DataMp3> tracksInput, String keyword) {
        String filterString = keyword.toLowerCase();
        ArrayList<DataMp3> filteredList = new ArrayList<DataMp3>();
        int k = 0;
        for (int i = 0; i < tracksInput.size(); i++) {
            DataMp3 track = tracksInput.get(i);
            String name = track.getName().toLowerCase();
            if (name.contains(filterString)) {
                k++;
                track.setId(k);
                filteredList.add(track);
                // An ad placeholder titled "iklannya" is appended only when the resource flag is
                // on, the output length is a multiple of 8 and fewer than six matches have been
                // counted.
                if (getResources().getBoolean(R.bool.add_iklan_list)) {
                    if (filteredList.size() % 8 == 0 && k < 6) {
                        DataMp3 adItem = new DataMp3();
                        adItem.setTitle("iklannya");
                        filteredList.add(adItem);
                    }
                }
            }
        }

        return filteredList;
    }


    /**
     * Case-insensitive search over track names, used by the search box. It also overwrites the ids
     * of the shared objects with 1..n in match order, replacing the numbering set by filter.
     */
    private ArrayList<DataMp3> filterTitle(ArrayList<DataMp3> tracksInput, String filter) {
        String filterString = filter.toLowerCase();
        ArrayList<DataMp3> filteredList = new ArrayList<DataMp3>();
        int k = 0;
        for (int i = 0; i < tracksInput.size(); i++) {

            DataMp3 track = tracksInput.get(i);
            String name = track.getName().toLowerCase();
            // A name shorter than the query can never contain it, so it is skipped before the
            // contains check.
            if (filterString.length() <= name.length()) {
                if (name.contains(filterString)) {
                    k++;
                    track.setId(k);
                    filteredList.add(track);
                }
            }
        }
        return filteredList;
    }

    /**
     * Cuts the text one character before the first hyphen, so "Artist - Album" gives "Artist".
     * Text without a hyphen is returned unchanged.
     */
    private static String getArtistUpTitle(String input) {
        if(input.contains("-")){
        return input.substring(0, input.indexOf("-") - 1);
        }
        return input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_channel);
        iklan = new IklanClass(this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rel_banner);
        // The banner is created before the content is wired up, and it goes into the layout's
        // rel_banner container.
        iklan.createBanner(rl, AdSize.SMART_BANNER);
        tracks = new ArrayList<>();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        new JsonUtils(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green,
                R.color.blue, R.color.red);
        listView = (ListView) findViewById(R.id.lsv_cat_item);

        // Index 0 holds the display title that the artist is taken from. Index 1 holds the
        // archive.org identifier used by both load tasks.
        final String[] keyParts = getIntent().getStringArrayExtra("key");
        artist = getArtistUpTitle(keyParts[0]);
        setTitle(keyParts[0]);
        Log.e("ttt", keyParts[1]);
        // The first load runs only when a connection is reported; otherwise the list stays empty
        // until a swipe refresh.
        if (Ultils.isConnectingToInternet(this)) {
            new LoadTracksTask().execute(keyParts[1]);
        } else
            Toast.makeText(getApplicationContext(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 3000 ms delay the swipe spinner is stopped, the current adapter is
                // emptied, and RefreshTask shows its own progress bar while it reloads the same
                // identifier.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        if (adapter != null) adapter.clear();
                        new RefreshTask().execute(keyParts[1]);
                    }
                }, 3000);
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                boolean enable = false;
                // Swipe refresh is enabled only when the first row is at the very top. This way a
                // downward drag in the middle of the list scrolls it instead of starting a
                // refresh.
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView
                            .getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0)
                            .getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(enable);

            }


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        // The action view of the search menu item supplies the SearchView; both listeners below
        // act on the same list view.
        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(menu.findItem(R.id.search));

        final MenuItem item = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the field and clears the query. The empty query then
                // reaches onQueryTextChange, which restores the full list.
                if (!hasFocus) {
                    item.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                queryLength = newText.length();
                if (queryLength > 0) {
                    // Every keystroke builds a new filtered list and a new adapter from the full
                    // tracks list, so the results never narrow an earlier result.
                    ArrayList<DataMp3> filteredData = filterTitle(tracks, newText);
                    sendTrackToPlayer(ActivityMp3Channel.this, filteredData, listView, R.layout.track_item_layout);
                } else if (listView.getCount() != tracks.size()) {
                    sendTrackToPlayer(ActivityMp3Channel.this, tracks, listView, R.layout.track_item_layout);
                }

                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad helper is told about pause, resume and destroy so it can follow the activity's
        // lifecycle.
        iklan.setOnDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    @Override
    public void onPause() {
        super.onPause();
        iklan.setOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        iklan.setOnResume();
    }


    /**
     * Does nothing for a null list. Otherwise it binds trackList to a new adapter, with colour
     * randomisation taken from a resource flag. The click handler keeps a reference to that same
     * list, so a tap maps to the list that is currently shown, whether full or filtered.
     */
    public void sendTrackToPlayer(final Context context, final ArrayList<DataMp3> trackList, final ListView listView, int itemLayout) {
        if (trackList != null) {


            adapter = new AdapterListMp3(context, itemLayout, trackList, iklan, getResources().getBoolean(R.bool.acak_warna));
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The playlist is rebuilt on each tap from the list bound to the adapter. The
                    // clicked position, sent as "keypos", is therefore an index into that
                    // playlist.
                    ArrayList<DataMp3> playlist = changeToDataMp3(trackList);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(constants.TRACKS_KEY, playlist);
                    Intent it = new Intent(context, PlayerActivity.class);
                    it.putExtras(bundle);
                    it.putExtra("keypos", position);
                    // With NEW_TASK plus CLEAR_TASK, any existing task that would host
                    // PlayerActivity is cleared before it starts.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The intent is handed to the ad helper instead of being started directly
                    // here.
                    iklan.showInterstial(it);
                }
            });
        }
    }

    /**
     * Makes new DataMp3 copies with ids 0..n-1. Link, path and download path all come from the
     * source path, while cover, uploader, play count and lyric tag are filled with values kept by
     * the activity or with fixed values.
     */
    private ArrayList<DataMp3> changeToDataMp3(ArrayList<DataMp3> channelTracks) {
        ArrayList<DataMp3> playlist = new ArrayList<DataMp3>();
        DataMp3 pemutarLagu;
        for (int j = 0; j < channelTracks.size(); j++) {
            pemutarLagu = new DataMp3();
            DataMp3 source = channelTracks.get(j);
            pemutarLagu.setId(j);
            // Every digit is removed from the title, so "01 Surah 2" becomes " Surah " and keeps
            // its spaces.
            pemutarLagu.setTitle(source.getTitle().replaceAll("[0-9]", ""));
            pemutarLagu.setLink(source.getPath());
            pemutarLagu.setPath(source.getPath());
            pemutarLagu.setDownloadPath(source.getPath());
            pemutarLagu.setImageLink(imageLink);
            pemutarLagu.setUploader(artist);
            pemutarLagu.setPlayBackCount("UnKnown");
            pemutarLagu.setTagLirik(-1);
            playlist.add(pemutarLagu);
        }
        return playlist;
    }


    /**
     * First load; it blocks the screen with a non-cancelable dialog until the result is shown.
     */
    private class LoadTracksTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;


        protected String fetchTracks(String... params) {

            // The cover lookup runs on the worker thread before the metadata request and stores
            // its URL for later playlists.
            imageLink = LastFMApi.getSmallCoverUrlArtist(artist);
            ArrayList<DataMp3> files;
            String metadataUrl = "https://archive.org/metadata/" + JsonUtils.UriEncodeCustom(params[0]);
            final String strJSON = JsonUtils.getJSONString(metadataUrl);
            // A failed request or parse leaves tracks as it was. For the first load that is the
            // empty list from onCreate, so the failure toast appears.
            files = strJSON == null ? null : JsonUtils.getJsonArrayMp3(strJSON);
            if (files != null) {
                final String keyword = ".mp3";
                tracks = filter(files, keyword);

            }
            // The returned string is never inspected; success is judged only from the tracks
            // field.
            return "kpap";
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the list is shown or the failure toast appears.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Both a missing list and a list with no entries count as a network failure.
            if (tracks == null || tracks.size() == 0) {
                Toast.makeText(getApplicationContext(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
            } else {
                sendTrackToPlayer(ActivityMp3Channel.this, tracks, listView, R.layout.track_item_layout);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchTracks(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityMp3Channel.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Same fetch as LoadTracksTask, without the cover lookup, and with the inline progress bar in
     * place of a dialog.
     */
    private class RefreshTask extends AsyncTask<String, Void, String> {


        protected String fetchTracks(String... params) {

            ArrayList<DataMp3> files;
            String metadataUrl = "https://archive.org/metadata/" + JsonUtils.UriEncodeCustom(params[0]);
            final String strJSON = JsonUtils.getJSONString(metadataUrl);
            files = strJSON == null ? null : JsonUtils.getJsonArrayMp3(strJSON);
            if (files != null) {
                final String keyword = ".mp3";
                // If this fetch fails, tracks keeps the previous list; the adapter has already
                // been cleared, but the list view is refilled from that list in showResult.
                tracks = filter(files, keyword);
            }
            return "kpap";
        }


        protected void showResult(String result) {
            super.onPostExecute(result);
            // The progress bar is hidden whether or not the reload succeeded.
            progressBar.setVisibility(View.GONE);
            if (tracks == null || tracks.size() == 0) {

                Toast.makeText(getApplicationContext(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("tes", "koplak");
                sendTrackToPlayer(ActivityMp3Channel.this, tracks, listView, R.layout.track_item_layout);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchTracks(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
