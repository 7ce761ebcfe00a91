/*
 * Loads a category of audio tracks with lyrics from a web API, shows them in a searchable list and
 * opens the player when a row is tapped. In onCreate a background task fetches the category's JSON
 * and fills the shared channels list. sendTrackToPlayer then maps channels to DataMp3 tracks and
 * binds them to the list view. Each track's id is its index in channels, which keeps the adapter
 * rows and the player's track list aligned. A search query filters tracks by title; matching
 * tracks that carry lyrics also get their encrypted lyric and track row saved through
 * TrackDalLirics and TrackDal. Swipe-to-refresh clears channels and reruns the task, and the iklan
 * ad calls follow the activity lifecycle.
 */
package com.home.qori;

import android.app.ProgressDialog;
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
import com.home.qori.adapter.ChannelAdapter;
import com.home.qori.business.IklanClass;
import com.home.qori.business.JsonUtils;
import com.home.qori.business.MCrypt;
import com.home.qori.business.ManagementURL;
import com.home.qori.business.Ultils;
import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDal;
import com.home.qori.dals.TrackDalLirics;
import com.home.qori.models.Channel;
import com.home.qori.models.DataMp3;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class ActivityServerLiric extends AppCompatActivity {
    private ListView list;
    private String artist;
    private String imageLink;
    private String soundcloudClientId;
    private IklanClass iklan;

    ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout = null;

    /**
     * Filled by LoadChannelsTask and read by search, refresh and sendTrackToPlayer. It stays null
     * until the first fetch that returns JSON.
     */
    private ArrayList<Channel> channels;
    /**
     * Key that AESStringText passes to AESCrypt to encrypt lyric text before it is stored.
     */
    private final String encryptionKey = "public58GT";

    /**
     * Builds one DataMp3 per channel in the same order, with id set to the channel's index. The
     * link, path and download path all get the same URL.
     */
    private ArrayList<DataMp3> changeToDataMp3(final List<Channel> result) {
        ArrayList<DataMp3> trackList = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            DataMp3 mp3 = new DataMp3();
            final Channel channel = result.get(i);
            mp3.setId(i);
            mp3.setTitle(channel.getTitle());
            if (!channel.getUrl().contains("archive.org") && !channel.getUrl().contains("mediafire.com") &&
                    !channel.getUrl().contains("google.com") && !channel.getUrl().contains("dropbox.com") &&
                    (!channel.getUrl().contains("http://") && !channel.getUrl().contains("https://"))) {
                final String path = "https://api.soundcloud.com/tracks/" + channel.getUrl() + "/stream?client_id=" + soundcloudClientId;
                mp3.setLink(path);
                mp3.setPath(path);
                mp3.setDownloadPath(path);
            } else {
                final String path = JsonUtils.UriEncodeCustom(channel.getUrl());
                mp3.setLink(path);
                mp3.setPath(path);
                mp3.setDownloadPath(path);
            }
            mp3.setImageLink(imageLink);
            mp3.setUploader(channel.getArtist());
            mp3.setPlayBackCount("");
            // -1 marks a track with no saved lyric link. changeToDataMp3 never changes it, but
            // filterTitle may overwrite it.
            mp3.setTagLirik(-1);

            if (channel.getLirik() != null) {
                mp3.setTextLirik(channel.getLirik());
            }
            trackList.add(mp3);
        }

        return trackList;
    }

    /**
     * Returns the channels whose title contains newText, ignoring case, with ids kept as the
     * original channel indexes. It also writes to both databases for each match that has lyrics,
     * so every query change can insert or update rows. Both connections are opened here and closed
     * before returning.
     */
    private ArrayList<DataMp3> filterTitle(final List<Channel> result, final String newText) {

        TrackDalLirics trackDalLirics = new TrackDalLirics(this);
        TrackDal trackDal = new TrackDal(this);
        trackDal.getConnect();
        trackDalLirics.getConnect();
        final String inputText = newText.toLowerCase();
        final ArrayList<DataMp3> listTracks = new ArrayList<>();
        int trackPos = 0;

        for (int i = 0; i < result.size(); i++) {
            final Channel channel = result.get(i);
            final String title = channel.getTitle().toLowerCase();

            // A title shorter than the query cannot contain it, so the contains test is skipped.
            if (inputText.length() <= title.length()) {
                if (title.contains(inputText)) {
                    ++trackPos;
                    DataMp3 track = new DataMp3();
                    track.setId(i);
                    track.setTitle(channel.getTitle());
                    if (!channel.getUrl().contains("archive.org") && !channel.getUrl().contains("mediafire.com") &&
                            !channel.getUrl().contains("google.com") && !channel.getUrl().contains("dropbox.com") &&
                            (!channel.getUrl().contains("http://") && !channel.getUrl().contains("https://"))) {
                        final String path = "https://api.soundcloud.com/tracks/" + channel.getUrl() + "/stream?client_id=" + soundcloudClientId;
                        track.setLink(path);
                        track.setPath(path);
                        track.setDownloadPath(path);
                    } else {
                        final String path = JsonUtils.UriEncodeCustom(channel.getUrl());
                        track.setLink(path);
                        track.setPath(path);
                        track.setDownloadPath(path);
                    }
                    track.setImageLink(imageLink);
                    track.setUploader(channel.getArtist());
                    track.setPlayBackCount("");
                    track.setTagLirik(-1);

                    // Database work runs only when the channel has lyrics and checkTagLirik
                    // returns -1 for the track's path.
                    if (channel.getLirik() != null) {
                        final int pos = trackDal.checkTagLirik(track.getPath());
                        if (pos == -1) {
                            // Looks up a lyric row by trimmed title and uploader. When that
                            // returns -1, a new row is inserted with the AES-encrypted lyric, and
                            // the resulting id becomes the track's tag.
                            long trackLirikId = trackDalLirics.getTracksByTitle(track.getTitle().trim(), track.getUploader().trim()).intValue();
                            if (trackLirikId == -1) {
                                trackLirikId = trackDalLirics.insertTrack(channel.getTitle().trim(), channel.getArtist().trim(), AESStringText(channel.getLirik()), 1);
                            }
                            Log.d("hasil", String.valueOf(trackLirikId));
                            track.setTagLirik((int) trackLirikId);

                            // Adds the track row if its URL is not stored yet; otherwise updates
                            // the stored row with the new tag.
                            if (!trackDal.checkExistTrackByURL(track.getPath())) {
                                trackDal.insertTrack(track);
                            } else {
                                trackDal.updateTrackByTagLirik(track, track.getPath());
                            }
                        }
                    }

                    listTracks.add(track);
                }
            }
        }

        trackDal.close();
        trackDalLirics.close();

        return listTracks;
    }

    /**
     * Encrypts data with encryptionKey. If a GeneralSecurityException is thrown, it logs the stack
     * trace and returns an empty string.
     */
    public String AESStringText(String data) {
        String dataResult = "";
        try {
            dataResult = AESCrypt.encrypt(encryptionKey, data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return dataResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_channel);
        iklan = new IklanClass(this);
        RelativeLayout mainBanner = (RelativeLayout) findViewById(R.id.rel_banner);
        iklan.createBanner(mainBanner, AdSize.SMART_BANNER);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        iklan.getSplash2();
        artist = getResources().getString(R.string.artist_image_name);
        list = (ListView) findViewById(R.id.lsv_cat_item);
        // Needs an intent extra "key" with at least two entries: args[0] is the screen title and
        // args[1] is the category id sent to the API.
        final String[] args = getIntent().getStringArrayExtra("key");
        soundcloudClientId = new ManagementURL(this).AESDecStringText12();

        setTitle(args[0]);

        // When there is no connection, no task runs, channels stays null, and search does nothing
        // until a refresh succeeds.
        if (Ultils.isConnectingToInternet(ActivityServerLiric.this)) {
            new LoadChannelsTask().execute(args[1]);
        } else {
            Toast.makeText(getApplicationContext(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // After 3000 ms the spinner stops, the old channels are cleared and a new fetch
                // starts. If that fetch gets no JSON, channels stays empty and showResult shows
                // the error toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        if (channels != null) channels.clear();

                        new LoadChannelsTask().execute(args[1]);
                    }
                }, 3000);
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                boolean enable = false;

                if (list != null && list.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = list.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = list.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                // Swipe-to-refresh is enabled only when the list is empty or scrolled fully to the
                // top, so pulling down mid-list scrolls the list instead of reloading it.
                refreshLayout.setEnabled(enable);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean queryTextFocused) {
                // Losing focus collapses the search item and clears the query. Clearing it fires
                // onQueryTextChange with empty text, which restores the full list.
                if (!queryTextFocused) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // An empty query rebuilds the full list only when the shown count differs from
                // channels. For example, with 40 channels and 5 filter matches, clearing the query
                // sees 5 != 40 and shows all 40 again.
                if (newText.length() > 0 && channels != null) {
                    ArrayList<DataMp3> filteredTracks = filterTitle(channels, newText);
                    sendTrackToPlayer(filteredTracks);
                } else if (channels != null && list.getCount() != channels.size()) {
                    sendTrackToPlayer(changeToDataMp3(channels));
                }
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iklan.setOnDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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

    ///Playing MP3
    public void sendTrackToPlayer(final ArrayList<DataMp3> tracks) {
        if (tracks != null) {
            final boolean colourful = getResources().getBoolean(R.bool.acak_warna);
            final ArrayList<Channel> shown = new ArrayList<>();
            for (DataMp3 track : tracks) shown.add(channels.get(track.getId()));
            final ChannelAdapter adapter = new ChannelAdapter(ActivityServerLiric.this, R.layout.channel_item_layout, shown, colourful);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The player receives the whole shown list plus the tapped position. This
                    // works because the shown rows and tracks are in the same order.
                    bundle.putSerializable(constants.TRACKS_KEY, tracks);

                    final Intent i = new Intent(ActivityServerLiric.this, PlayerActivity.class);
                    i.putExtras(bundle);
                    i.putExtra(constants.LIRIK_KEY, true);
                    i.putExtra("keypos", position);
                    // The new task flags make the player replace this task instead of stacking on
                    // top of it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The intent is passed to iklan.showInterstial rather than started directly
                    // here.
                    iklan.showInterstial(i);
                }
            });
        }
    }

    public void showToast(String message) {
        Toast.makeText(ActivityServerLiric.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the network fetch off the UI thread and shows a modal, non-cancelable progress dialog
     * until it finishes.
     */
    private class LoadChannelsTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return fetchChannels(params);
        }

        /**
         * Always returns "Executed", and showResult ignores that value; success is judged only by
         * whether channels has entries.
         */
        protected String fetchChannels(String... params) {
            String json;
            final JsonUtils util = new JsonUtils(ActivityServerLiric.this);
            //Encrypting package name
            final String apkName = getPackageName();
            String cat_ext = null;
            final MCrypt mCrypt = new MCrypt();

            try {
                // The package name is encrypted with MCrypt and hex-encoded as cat_ext. If
                // encryption throws, cat_ext stays null and no request is made.
                cat_ext = MCrypt.bytesToHex(mCrypt.encrypt(apkName));
            } catch (Exception e) {
            }

            //Check if encrypted string not null
            if (cat_ext != null) {
                json = JsonUtils.getJSONString("http://media-api.example/sound1/api.php?cat_id=" + params[0] + "&cat_ext=" + cat_ext);
                if (json != null) {
                    // Replaces channels only when the request returned a body; otherwise the
                    // previous value stays.
                    channels = JsonUtils.getListAudioLirik(json);
                }
            }

            return "Executed";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityServerLiric.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String result) {
            // Dismisses the dialog before binding results, and only if it is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (channels != null && channels.size() > 0) {
                sendTrackToPlayer(changeToDataMp3(channels));
            } else {
                showToast("No data or network error!!");
            }
        }
    }
}
