/*
 * Shows a paged list of videos for one fixed category. It requests mobile search result pages,
 * parses their JSON and appends the entries to a RecyclerView adapter. onCreate encodes
 * JsonConfig.CATEGORY_SEARCH and calls getYtData, which builds either a first-page URL or a
 * continuation URL. YtPageResponse receives the response and passes its JSON to parseYtJson, which
 * feeds parseJsonVideo and stores the next continuation tokens. Scrolling to the end fetches the
 * next page while loadmore is set and no request is pending, and pull-to-refresh clears the tokens
 * so the first page is fetched again and replaces the list. The toolbar search filters the loaded
 * items locally, and while it holds text, paging and refresh are paused.
 */
package com.home.qori.yutubcon;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.home.qori.R;
import com.home.qori.adapter.AdapterVideoList;
import com.home.qori.business.IklanClass;
import com.home.qori.business.JsonConfig;
import com.home.qori.business.JsonUtils;
import com.home.qori.models.VideoItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideoByCategory extends AppCompatActivity {
    private LinearLayout info;
    private TextView textinfo;
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AdapterVideoList adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linear;
    private List<VideoItem> items;
    /**
     * Unfiltered copy of every loaded item, used as the source for the search box; each page is
     * added to it.
     */
    private List<VideoItem> listItemSearch;
    /**
     * True while the search box holds text; scroll paging and pull-to-refresh skip their requests
     * while it is set.
     */
    private boolean cari = false;
    private Resources res;
    private String query;
    /**
     * Paired with click_tracking_params, this holds the tokens from the last
     * next_continuation_data entry. Both must be non-empty for getYtData to request a following
     * page, and both are null before the first page and after a refresh.
     */
    private String continuation;
    private String click_tracking_params;
    /**
     * Set only when the latest response carried a next_continuation_data entry, so page requests
     * stop once a page without one arrives.
     */
    private boolean loadmore;
    /**
     * True between YtPageResponse.onStart and onFinish, which blocks a second page request while one
     * is pending.
     */
    private boolean onLoading;
    /**
     * Set by pull-to-refresh so the next parsed page clears the existing list instead of appending
     * to it.
     */
    private boolean refresh;
    private IklanClass iklan;
    int queryLength = 0;

    /**
     * Picks the URL and starts a YtConn task with a YtPageResponse callback. When both tokens are
     * present, it URL-encodes them and asks for the next page. Otherwise it asks for the first
     * page, using query as already encoded by onCreate. If encoding throws, url stays null and no
     * request is made.
     */
    private void getYtData() {
        String url = null;

        if (continuation != null && !continuation.isEmpty() && click_tracking_params != null && !click_tracking_params.isEmpty()) {
            try {
                url = "https://m.youtube.com/results?action_continuation=1&ajax=1&ctoken=" + URLEncoder.encode(continuation, "utf-8") + "&itct=" + URLEncoder.encode(click_tracking_params, "utf-8") + "&layout=mobile&tsp=1&utcoffset=420";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            url = "https://m.youtube.com/results?ajax=1&layout=mobile&q=" + query + "&search_type&tsp=1&utcoffset=420";
        }

        if (url != null) {
            new YtConn(this, url, "m.youtube.com", new YtPageResponse()).execute();
        }
    }

    /**
     * Turns one page's contents array into VideoItems and appends them to the search copy, and,
     * unless a search filter is shown, to items and the adapter. When refresh is set, the old
     * entries are cleared first and the flag is reset, so only the first page after a
     * pull-to-refresh replaces the list.
     */
    private void parseJsonVideo(JSONArray jsonArray) {
        if (refresh) {
            adapter.clear();
            items.clear();
            listItemSearch.clear();
            refresh = false;
        }
        List<VideoItem> batch = JsonUtils.getJsonParser(jsonArray, JsonConfig.CATEGORY_TITLE);
        // The copy gets every loaded page; after pages of 20 and 20 items it holds 40. A page that
        // arrives while a filter is shown is shown once the filter changes.
        listItemSearch.addAll(batch);
        if (cari) return;
        items.addAll(batch);

        for (int i = 0; i < batch.size(); i++) {
            adapter.insertItem(batch.get(i), "fgddgf");
        }
    }

    /**
     * Accepts two response shapes, continuation_contents and search_results, and handles both the
     * same way. loadmore is cleared as soon as a content object exists and is set again only when
     * a next_continuation_data entry is found, so a page without one ends paging. A JSONException
     * is only logged, and items already loaded stay in place.
     */
    private void parseYtJson(String json) {
        try {
            JSONObject root = new JSONObject(json);

            if (root.has("content") && !root.isNull("content")) {
                loadmore = false;
                JSONObject content = root.getJSONObject("content");
                if (content.has("continuation_contents") && !content.isNull("continuation_contents")) {
                    JSONObject searchResults = content.getJSONObject("continuation_contents");
                    if (searchResults.has("contents") && !searchResults.isNull("contents")) {
                        parseJsonVideo(searchResults.getJSONArray("contents"));
                        if (searchResults.has("continuations") && !searchResults.isNull("continuations")) {
                            JSONArray continuations = searchResults.getJSONArray("continuations");
                            // If several entries carry next_continuation_data, the last one's
                            // tokens are kept.
                            for (int i = 0; i < continuations.length(); i++) {
                                JSONObject continuation = continuations.getJSONObject(i);
                                if (StringUtils.equals(continuation.getString("item_type"), "next_continuation_data")) {
                                    click_tracking_params = continuation.getString("click_tracking_params");
                                    this.continuation = continuation.getString("continuation");
                                    loadmore = true;
                                }
                            }
                        }
                    } else {
                        // The error applies only when no continuation token is held, as on the
                        // first page or after a refresh; on a later page, empty contents just
                        // leave loadmore false.
                        if (continuation == null) setError("No Videos");
                    }
                } else if (content.has("search_results") && !content.isNull("search_results")) {
                    JSONObject searchResults = content.getJSONObject("search_results");
                    if (searchResults.has("contents") && !searchResults.isNull("contents")) {
                        parseJsonVideo(searchResults.getJSONArray("contents"));
                        if (searchResults.has("continuations") && !searchResults.isNull("continuations")) {
                            JSONArray continuations = searchResults.getJSONArray("continuations");
                            for (int i = 0; i < continuations.length(); i++) {
                                JSONObject continuation = continuations.getJSONObject(i);
                                if (StringUtils.equals(continuation.getString("item_type"), "next_continuation_data")) {
                                    click_tracking_params = continuation.getString("click_tracking_params");
                                    this.continuation = continuation.getString("continuation");
                                    loadmore = true;
                                }
                            }
                        }
                    } else {
                        if (continuation == null) setError("No Videos");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the swipe-refresh layout.
     */
    private void setError(String message) {
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Matches titles by case-insensitive substring and returns a new list, leaving the input
     * unchanged. For example, kueri "Abc" matches the title "xxABCyy" because both are lowercased
     * before indexOf. An empty kueri matches every item, since indexOf of an empty string is 0.
     */
    public List<VideoItem> filtering(List<VideoItem> items, String kueri) {
        List<VideoItem> filtered = new ArrayList<VideoItem>();

        for (VideoItem item: items) {
            int indeks = item.getTitle().toLowerCase().indexOf(kueri.toLowerCase());
            if (indeks >= 0) {
                filtered.add(item);
            }
        }

        return filtered;
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_by_category);

        // The same IklanClass instance is later handed to AdapterVideoList.
        iklan = new IklanClass(this);
        RelativeLayout relativeLayout = findViewById(R.id.rel_nat);
        iklan.createBanner(relativeLayout, AdSize.SMART_BANNER);

        // Paging state starts empty so the first getYtData call requests the first page rather
        // than a continuation.
        loadmore = false;
        onLoading = false;
        refresh = false;
        continuation = null;
        click_tracking_params = null;

        try {
            // Encoded once here because getYtData concatenates query into the URL as is; if
            // encoding fails, query stays null.
            query = URLEncoder.encode(JsonConfig.CATEGORY_SEARCH, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(JsonConfig.CATEGORY_TITLE);

        items = new ArrayList<VideoItem>();
        listItemSearch = new ArrayList<VideoItem>();
        new JsonUtils(this);
        info = findViewById(R.id.info);

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.lsv_latest);
        linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linear);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        adapter = new AdapterVideoList(this, iklan);
        recyclerView.setAdapter(adapter);

        // Without a network the first page is not requested here; a later pull-to-refresh calls
        // getYtData without checking connectivity.
        if (JsonUtils.isNetworkAvailable(this)) {
            getYtData();
        } else {
            Toast.makeText(this, "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new Scrolling());
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        final MenuItem menuItem = menu.findItem(R.id.search);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    menuItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering already happens on every text change, so submitting adds nothing;
                // returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter is rebuilt on every change. An empty query shows all loaded items
                // and clears cari. A non-empty query shows only matching titles and sets cari,
                // which pauses scroll paging and refresh.
                queryLength = s.length();
                items.clear();
                items.addAll(listItemSearch);
                if (queryLength > 0) {
                    cari = true;
                    items = filtering(listItemSearch, s);
                } else {
                    cari = false;
                }
                adapter.clear();
                for (int x = 0; x < items.size(); x++){
                    adapter.insertItem(items.get(x), "fgddgf");
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valueReturn;
        // The toolbar's up arrow acts like Back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                valueReturn = true;
                break;
            default:
                valueReturn = super.onOptionsItemSelected(item);
        }
        return valueReturn;
    }

    /**
     * Callback passed to YtConn for each request; it shows the progress bar and sets onLoading at
     * the start, then hides and clears them at the end.
     */
    class YtPageResponse implements YtConn.Response {

        @Override
        public void onFinish(String result) {
            progressBar.setVisibility(View.GONE);
            onLoading = false;
            // A null or empty result is never parsed.
            if (result != null && !result.isEmpty()) {
                // Skip the 4-character prefix that precedes the JSON body
                String json = result.substring(4, result.length());
                parseYtJson(json);
            } else {
                // When a token is already held, a failed follow-up page leaves the list and
                // loadmore unchanged, so scrolling to the end again retries the same continuation.
                if (continuation == null) setError("No Videos");
            }
        }

        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
            onLoading = true;
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // The swipe spinner is dismissed at once; the progress bar shows the request instead.
            swipeRefreshLayout.setRefreshing(false);
            if (!cari) {
                // A pull while a page is loading is left alone, or that page would take the
                // refresh flag and the first page would be appended after it.
                if (onLoading) return;
                refresh = true;
                // Clearing both tokens makes getYtData request the first page, and refresh makes
                // parseJsonVideo replace the list when that page arrives.
                continuation = null;
                click_tracking_params = null;
                getYtData();
            } else  {
                // During a search nothing is fetched; the pull only resets the progress bar and
                // onLoading.
                progressBar.setVisibility(View.GONE);

                onLoading = false;
            }
        }
    }

    class Scrolling extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The end check runs only once scrolling stops, not on every scroll step.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!cari) {
                    // This is the first visible position plus the number of laid-out rows, roughly
                    // the position just past the last visible row. Example: first visible 35 with
                    // 6 rows gives 41, and with 42 items, 41 + 1 >= 42 triggers a load.
                    int visibleEnd = linear.findFirstVisibleItemPosition() + linear.getChildCount();

                    // Load the next page when the list is scrolled to its end
                    if ((visibleEnd + 1) >= linear.getItemCount()) {
                        // loadmore stops requests after the last page, and onLoading stops
                        // duplicate requests while one is in flight.
                        if (loadmore && !onLoading) getYtData();
                    }
                }
            }
        }
    }
}
