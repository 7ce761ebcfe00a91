/*
 * Shows one video's detail page and, below it, a paged list of search results for that video's
 * title. The title, category, description and id all come from static JsonConfig fields. onCreate
 * fills the header through showVideoHeader, then getYtData builds a request that YtConn runs,
 * reporting back through YtPageResponse. YtPageResponse trims the response and passes it to
 * parseYtJson, which adds the videos to the list and stores the continuation token and click
 * tracking params used for the next page. Scrolling asks for that next page at the end of the
 * list, and RefreshListener clears the tokens to start over; the loadmore, onLoading and refresh
 * flags tie these callbacks together.
 */
package com.home.qori.yutubcon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.home.qori.R;
import com.home.qori.adapter.AdapterVideoList;
import com.home.qori.business.GamePreferences;
import com.home.qori.business.IklanClass;
import com.home.qori.business.JsonConfig;
import com.home.qori.business.JsonUtils;
import com.home.qori.dals.DatabaseHandlerVideo;
import com.home.qori.models.VideoItem;
import com.home.qori.videoplay.YoutubePlay;
import com.mineza.VideoPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideoDetail extends AppCompatActivity {

    RecyclerView videoList;
    private AdapterVideoList adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<VideoItem> items;
    private List<VideoItem> listItemSearch;

    private LinearLayoutManager linear;
    private Resources res;
    private ProgressBar progressBar;

    /**
     * Only seeds the initial value of query; getYtData overwrites query with the encoded title
     * before every request.
     */
    private String textCari = "chashier toys for kids";
    /**
     * While true, scrolling never fetches another page and a pull to refresh only hides the
     * progress bar.
     */
    private boolean cari = false;
    String videoId;

    int count = 0;
    /**
     * True only when the last parsed response carried a next_continuation_data entry, so Scrolling
     * knows another page exists.
     */
    private boolean loadmore = false;
    /**
     * Set between YtPageResponse.onStart and onFinish so an idle scroll cannot start a second
     * request while one is running.
     */
    private boolean onLoading = false;
    /**
     * Tells parseJsonVideo to empty the list before adding the next batch, so a refresh replaces
     * the old results only once new ones arrive.
     */
    private boolean refresh = false;
    /**
     * Paging tokens from the last response; getYtData uses the continuation URL only when both are
     * non-empty.
     */
    private String continuation = null;
    private String click_tracking_params = null;

    private String query = Uri.encode(textCari);

    ImageView thumbnail, favButton;
    CollapsingToolbarLayout collapsingToolbar;
    CoordinatorLayout mainContent;
    TextView titleView, categoryView;

    WebView descriptionWebView;
    DatabaseHandlerVideo dbHandler;

    IklanClass adsHelper;

    /**
     * Shared singleton, opened with init here and closed again in onPause and onDestroy.
     */
    private DatabaseHandlerVideo.DatabaseManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        adsHelper = new IklanClass(this);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rel_nat);
        adsHelper.createBanner(relativeLayout, AdSize.SMART_BANNER);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");

        mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
        thumbnail = (ImageView) findViewById(R.id.picture);
        favButton = (FloatingActionButton) findViewById(R.id.img_fav);
        titleView = (TextView) findViewById(R.id.text);
        categoryView = (TextView) findViewById(R.id.text_category);
        descriptionWebView = (WebView) findViewById(R.id.webView_text_desc);

        dbHandler = new DatabaseHandlerVideo(this);
        dbManager = DatabaseHandlerVideo.DatabaseManager.INSTANCE;
        dbManager.init(this);

        // Must run after the header views and dbHandler are set up above, because it writes into
        // those views and reads the favorite row.
        showVideoHeader();

        items = new ArrayList<VideoItem>();
        listItemSearch = new ArrayList<VideoItem>();
        new JsonUtils(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        videoList = (RecyclerView) findViewById(R.id.lsv_latest);
        linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        videoList.setLayoutManager(linear);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Created before the first request, because parseJsonVideo inserts each parsed batch
        // straight into this adapter.
        adapter = new AdapterVideoList(this, adsHelper);
        videoList.setAdapter(adapter);

        // Offline, no request is made and the list stays empty until a pull to refresh calls
        // getYtData again.
        if (JsonUtils.isNetworkAvailable(this)) {
            getYtData();
        } else {
            Toast.makeText(this, "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
        }

        // loadmore stays false until the first response is parsed, so these listeners cannot
        // request page two before page one arrives.
        videoList.addOnScrollListener(new Scrolling());
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
    }

    /**
     * Builds either the first search URL or a next-page URL from the stored tokens, then starts
     * YtConn with YtPageResponse as the callback.
     */
    private void getYtData() {

        // Re-read on every call, so the search always follows the current JsonConfig title.
        query = Uri.encode(JsonConfig.VIDEO_ITEMTITLE);

        String url = null;

        // A continuation request needs both tokens; after onRefresh nulls them, this falls back to
        // the first-page search.
        if (continuation != null && !continuation.isEmpty() && click_tracking_params != null && !click_tracking_params.isEmpty()) { //load more
            try {
                String ctoken = URLEncoder.encode(continuation, "utf-8");
                String itct = URLEncoder.encode(click_tracking_params, "utf-8");
                url = "https://m.youtube.com/results?action_continuation=1&ajax=1&ctoken=" + ctoken + "&itct=" + itct + "&layout=mobile&tsp=1&utcoffset=420";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else { //init
            url = "https://m.youtube.com/results?ajax=1&layout=mobile&q=" + query + "&search_sort=relevance&search_type=search_all&tsp=1&uploaded&utcoffset=420";
        }

        if (url != null)
            new YtConn(this, url, "m.youtube.com", new YtPageResponse()).execute();
    }

    /**
     * Receives YtConn's start and finish events, toggling the progress bar and the onLoading guard
     * around each request.
     */
    class YtPageResponse implements YtConn.Response {
        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
            onLoading = true;
        }

        @Override
        public void onFinish(String json) {
            progressBar.setVisibility(View.GONE);
            onLoading = false;
            // A null or empty body leaves the list and the paging state as they were, so the same
            // request can be retried by scrolling or refreshing.
            if (json != null && !json.isEmpty()) {
                // The first four characters of the body are dropped before parsing; only the rest
                // is handled as JSON.
                Log.e("rrrr", json.substring(4, json.length()));
                parseYtJson(json.substring(4, json.length()));
            } else if (continuation == null) {

            }
        }
    }

    /**
     * Handles two response shapes: search_results for the first page and continuation_contents for
     * later pages. Both send their contents array to parseJsonVideo and then scan continuations
     * for the token pair of the next page.
     */
    private void parseYtJson(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has("content") && !jsonObj.isNull("content")) { //checking key
                // Reset first so a page without a next_continuation_data entry ends paging; for
                // example, the last page of results leaves loadmore false and Scrolling stops
                // requesting.
                loadmore = false;

                JSONObject content = jsonObj.getJSONObject("content");

                if (content.has("continuation_contents") && !content.isNull("continuation_contents")) { //load more checking
                    content = content.getJSONObject("continuation_contents");

                    if (content.has("contents") && !content.isNull("contents")) { //load more checking
                        parseJsonVideo(content.getJSONArray("contents"));

                        if (content.has("continuations") && !content.isNull("continuations")) { //load more checking
                            JSONArray continuations = content.getJSONArray("continuations");
                            for (int i = 0; i < continuations.length(); i++) {
                                JSONObject entry = continuations.getJSONObject(i);
                                // If several entries match, the last one's tokens win, because
                                // each match overwrites the previous one.
                                if (StringUtils.equals(entry.getString("item_type"), "next_continuation_data")) {
                                    click_tracking_params = entry.getString("click_tracking_params");
                                    continuation = entry.getString("continuation");
                                    loadmore = true;
                                }
                            }
                        }
                    } else if (continuation == null) { //no more video
                    }
                } else if (content.has("search_results") && !content.isNull("search_results")) {
                    content = content.getJSONObject("search_results");

                    if (content.has("contents") && !content.isNull("contents")) { //init
                        parseJsonVideo(content.getJSONArray("contents"));

                        if (content.has("continuations") && !content.isNull("continuations")) { //load more checking
                            JSONArray continuations = content.getJSONArray("continuations");
                            for (int i = 0; i < continuations.length(); i++) {
                                JSONObject entry = continuations.getJSONObject(i);
                                if (StringUtils.equals(entry.getString("item_type"), "next_continuation_data")) {
                                    click_tracking_params = entry.getString("click_tracking_params");
                                    continuation = entry.getString("continuation");
                                    loadmore = true;
                                }
                            }
                        }
                    } else if (continuation == null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one parsed batch to the list, first clearing the old results when a refresh is pending.
     */
    private void parseJsonVideo(JSONArray json) {
        if (refresh) {
            // Clearing here rather than in onRefresh keeps the old rows visible while the refresh
            // request is running.
            adapter.clear();
            items.clear();
            refresh = false;
        }

        // Converts the raw contents array into VideoItems, labelled with the fixed category
        // string.
        List<VideoItem> batch = JsonUtils.getJsonParser(json, "New Release");

        items.addAll(batch);
        // listItemSearch is rebuilt as a full copy of items after every batch, so the two always
        // hold the same videos.
        listItemSearch.clear();
        listItemSearch.addAll(items);

        // Only the new batch is inserted; earlier rows are already in the adapter from previous
        // pages.
        for (int i = 0; i < batch.size(); i++) {
            adapter.insertItem(batch.get(i), "fgddgf");
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // The swipe spinner is hidden at once; the progress bar shown in YtPageResponse.onStart
            // reports the running request instead.
            swipeRefreshLayout.setRefreshing(false);
            if (!cari) {
                // A pull while a page is loading is left alone, or that page would take the
                // refresh flag and the first page would be appended after it.
                if (onLoading) return;
                refresh = true;
                // Nulling both tokens makes getYtData build the first-page search again, and
                // refresh makes parseJsonVideo replace the list.
                continuation = null;
                click_tracking_params = null;
                getYtData();
            } else {
                progressBar.setVisibility(View.GONE);
                onLoading = false;
            }
        }
    }

    class Scrolling extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The end-of-list check runs only once scrolling has stopped.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!cari) {
                    // Fires when the last item is visible or one short of it; for example, first
                    // visible 10 plus 5 children plus 1 is 16, which reaches an item count of 16.
                    if (linear.findFirstVisibleItemPosition() + linear.getChildCount() + 1 >= linear.getItemCount()) {
                        if (loadmore && !onLoading) getYtData();
                    }
                }

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to this activity's declared parent rather than simply finishing.
        NavUtils.navigateUpFromSameTask(ActivityVideoDetail.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(ActivityVideoDetail.this);
                break;

            // Shares the video title followed by a newline as plain text through the system
            // chooser.
            case R.id.menu_share:
                String msg = Html.fromHtml(JsonConfig.VIDEO_ITEMDESCRIPTION).toString();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, JsonConfig.VIDEO_ITEMTITLE + "\n");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fills the header from the JsonConfig fields, sets the favorite star and attaches the
     * thumbnail and star click handlers.
     */
    public void showVideoHeader() {

        titleView.setText(JsonConfig.VIDEO_ITEMTITLE);
        categoryView.setText(JsonConfig.CATEGORY_TITLE);
        descriptionWebView.setBackgroundColor(Color.parseColor("#ffffff"));
        descriptionWebView.setFocusableInTouchMode(false);
        descriptionWebView.setFocusable(false);
        descriptionWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings settings = descriptionWebView.getSettings();
        settings.setDefaultFontSize(16);
        // The description is inserted as raw HTML into the body, with the body text styled grey.
        String summary = "<html><head><style type=\"text/css\">body{color: #525252;}" + "</style></head>" + "<body>"
                + JsonConfig.VIDEO_ITEMDESCRIPTION + "</body></html>";

        descriptionWebView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

        // Loads the high-quality thumbnail for the video id, showing the placeholder until it
        // arrives.
        Picasso
                .with(this)
                .load("http://img.youtube.com/vi/" + JsonConfig.VIDEO_ITEMIDD + "/hqdefault.jpg")
                .placeholder(R.drawable.ic_thumbnail)
                .into(thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {

                        Palette.from(((BitmapDrawable) thumbnail.getDrawable())
                                .getBitmap())
                                .generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                    }
                                });


                    }

                    @Override
                    public void onError() {
                    }
                });


        List<PojoVideo> data = dbHandler.getFavRow(JsonConfig.VIDEO_ITEMIDD);
        // No stored row means the video is not a favorite and gets the outline star; otherwise the
        // first row's id must match for the filled star.
        if (data.size() == 0) {
            favButton.setImageResource(R.drawable.ic_star_outline);
        } else {
            if (data.get(0).getVId().equals(JsonConfig.VIDEO_ITEMIDD)) {
                favButton.setImageResource(R.drawable.ic_star_white);
            }
        }


        thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = "https://www.youtube.com/watch?v=" + JsonConfig.VIDEO_ITEMIDD;
                Log.e("fff", url);

                // A stored preference of false plays the watch URL through VideoPlayer; otherwise
                // YoutubePlay is started with the bare id in the "id" extra.
                if (GamePreferences.restoreIsPlayerApi(ActivityVideoDetail.this) == false) {
                    VideoPlayer.context(ActivityVideoDetail.this).play(url);
                } else {
                    videoId = JsonConfig.VIDEO_ITEMIDD;
                    url = "https://www.youtube.com/watch?v=" + JsonConfig.VIDEO_ITEMIDD;
                    Intent intent = new Intent(ActivityVideoDetail.this, YoutubePlay.class);
                    intent.putExtra("id", videoId);
                    startActivity(intent);
                }


            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is queried again on each tap, so the toggle follows the stored
                // state rather than the icon currently shown.
                List<PojoVideo> data = dbHandler.getFavRow(JsonConfig.VIDEO_ITEMIDD);
                if (data.size() == 0) {
                    // The id fills both of the first two fields; fields that have no source here
                    // are stored as empty strings.
                    dbHandler.AddtoFavorite(new PojoVideo(
                            JsonConfig.VIDEO_ITEMIDD,
                            JsonConfig.VIDEO_ITEMIDD,
                            JsonConfig.VIDEO_ITEMTITLE,
                            "",
                            JsonConfig.VIDEO_ITEMDURATION,
                            JsonConfig.CATEGORY_TITLE,
                            "",
                            JsonConfig.VIDEO_ITEMDESCRIPTION,
                            ""));

                    Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
                    favButton.setImageResource(R.drawable.ic_star_white);

                } else {
                    // Only removes the row when the first row's id matches; otherwise nothing
                    // changes and the icon stays as it was.
                    if (data.get(0).getVideoId().equals(JsonConfig.VIDEO_ITEMIDD)) {
                        dbHandler.RemoveFav(JsonConfig.VIDEO_ITEMIDD);

                        Toast.makeText(getApplicationContext(), "Removed from Favorite", Toast.LENGTH_SHORT).show();
                        favButton.setImageResource(R.drawable.ic_star_outline);

                    }

                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards each lifecycle step to the ad helper so the banner follows the activity state.
        adsHelper.setOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adsHelper.setOnPause();

        // Closes the shared database whenever the activity leaves the foreground; the check avoids
        // closing it twice when onDestroy follows.
        if (!dbManager.isDatabaseClosed()) {
            dbManager.closeDatabase();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adsHelper.setOnDestroy();
        if (!dbManager.isDatabaseClosed()) {
            dbManager.closeDatabase();
        }
    }
}
