/*
 * Shows a paged, searchable list of YouTube search results. On view creation a background task
 * fetches a search term, which is URL-encoded into query before getYtData requests the first
 * mobile results page through YtConn. The YtConn callbacks toggle the progress bar and onLoading,
 * then pass the body to parseYtJson, which appends videos via parseJsonVideo and stores the next
 * continuation tokens. Later getYtData calls send those tokens when scrolling reaches the end of
 * the list. listItemSearch holds every loaded video and items holds what the adapter shows; cari
 * marks an active title filter, during which paging and refresh are paused.
 */
package com.home.qori.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.home.qori.NavigationDrawerMain;
import com.home.qori.R;
import com.home.qori.adapter.AdapterVideoList;
import com.home.qori.business.JsonUtils;
import com.home.qori.models.VideoItem;
import com.home.qori.yutubcon.YtConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentVideoList extends Fragment {
    RecyclerView recyclerView;
    private AdapterVideoList adapter;
    private Context context;
    private Resources res;
    private ProgressBar progressBar;
    private List<VideoItem> items;
    private LinearLayout info;
    private TextView textinfo;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the search box holds text; new pages then go only to listItemSearch, and both
     * scroll paging and pull-to-refresh do nothing.
     */
    private boolean cari = false;
    private List<VideoItem> listItemSearch;
    int queryLength = 0;
    private String textCari = "toys kids";
    /**
     * Set when the last response carried a next-page token; scroll paging runs only while it is
     * true.
     */
    private boolean loadmore = false;
    /**
     * True from YtConn's onStart to onFinish, so neither a second page request nor a refresh
     * starts while one is in flight.
     */
    private boolean onLoading = false;
    private LinearLayoutManager linear;
    /**
     * Set by a pull-to-refresh and consumed by the next parsed page, which first empties the
     * adapter and both lists.
     */
    private boolean refresh = false;
    /**
     * The continuation token and tracking params from the latest page must both be non-empty for
     * getYtData to ask for a follow-up page; resetting both to null starts again from page one.
     */
    private String continuation = null;
    private String click_tracking_params = null;
    private String query;

    /**
     * Picks the URL from the stored tokens. With both present it asks for the next continuation
     * page, URL-encoding the tokens as UTF-8; if that encoding throws, url stays null and no
     * request is made. With either token missing it asks for the first results page for query,
     * which showSearchResult has already encoded.
     */
    private void getYtData(){
        String url = null;
        if(continuation != null && !continuation.isEmpty() && click_tracking_params != null && !click_tracking_params.isEmpty()){
            try {
                url = "https://m.youtube.com/results?action_continuation=1&ajax=1&ctoken="
                        + URLEncoder.encode(continuation, "utf-8") + "&itct="
                        + URLEncoder.encode(click_tracking_params, "utf-8")
                        + "&layout=mobile&tsp=1&utcoffset=420";

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }else{
            url = "https://m.youtube.com/results?ajax=1&layout=mobile&q="+query+"&search_type&tsp=1&utcoffset=420";
        }

        if(url!=null){
            new YtConn(getActivity(), url, "m.youtube.com", new YtPageResponse()).execute(new String[0]);
        }
    }

    public static final FragmentVideoList newInstance(){
        return new FragmentVideoList();
    }

    private void parseJsonVideo(JSONArray jsonArray){
        // A refresh clears the old results only once the new first page has arrived, so the old
        // list stays visible while it loads.
        if(refresh){
            adapter.clear();
            items.clear();
            listItemSearch.clear();
            refresh = false;
        }

        // A null or empty list from the parser adds nothing and leaves the shown list as it is.
        List<VideoItem> videoItem = JsonUtils.getJsonParser(jsonArray, "New Release");

        if(videoItem != null && videoItem.size()>0){
            // listItemSearch keeps the full unfiltered list that the search box filters from, so
            // every batch is added to it. While a filter is shown, the batch is shown once the
            // filter changes.
            listItemSearch.addAll(videoItem);

            if(!cari){
                items.addAll(videoItem);
                for (int i = 0; i < videoItem.size(); i++) {
                    adapter.insertItem(videoItem.get(i), "fgddgf");
                }
            }
        }
    }

    /**
     * Handles two response shapes: continuation_contents for follow-up pages and search_results
     * for the first page; both feed contents to parseJsonVideo and then scan continuations.
     * loadmore is cleared as soon as a content object is present and set again only when a
     * next_continuation_data entry is found, so a last page stops scroll paging. A body without
     * content leaves every flag as it was.
     */
    private void parseYtJson(String json){
        try {
            JSONObject jsonObj = new JSONObject(json);
            if(jsonObj.has("content") && !jsonObj.isNull("content")){
                loadmore = false;
                JSONObject content = jsonObj.getJSONObject("content");
                if(content.has("continuation_contents") && !content.isNull("continuation_contents")){
                    JSONObject searchresults = content.getJSONObject("continuation_contents");
                    if(searchresults.has("contents") && !searchresults.isNull("contents")){
                        JSONArray searchContent = searchresults.getJSONArray("contents");
                        parseJsonVideo(searchContent);

                        //get continuation
                        if(searchresults.has("continuations") && !searchresults.isNull("continuations")){
                            JSONArray continuationJSON = searchresults.getJSONArray("continuations");
                            for(int i = 0; i < continuationJSON.length(); i++){
                                JSONObject json_c = continuationJSON.getJSONObject(i);
                                if(StringUtils.equals(json_c.getString("item_type"), "next_continuation_data")){
                                    click_tracking_params = json_c.getString("click_tracking_params");
                                    continuation = json_c.getString("continuation");
                                    loadmore = true;
                                }
                            }
                        }
                        //end get continuation
                    }else{
                        // An empty page counts as an error only when no token is held, that is on
                        // a first-page request; otherwise earlier pages stay shown.
                        if(continuation == null){
                            setError("No Videos");
                        }
                    }
                }else if(content.has("search_results") && !content.isNull("search_results")){
                    JSONObject searchresults = content.getJSONObject("search_results");
                    if(searchresults.has("contents") && !searchresults.isNull("contents")){
                        JSONArray searchContent = searchresults.getJSONArray("contents");
                        parseJsonVideo(searchContent);

                        //get continuation
                        if(searchresults.has("continuations") && !searchresults.isNull("continuations")){
                            JSONArray continuationJSON = searchresults.getJSONArray("continuations");
                            for(int i = 0; i < continuationJSON.length(); i++){
                                JSONObject json_c = continuationJSON.getJSONObject(i);
                                if(StringUtils.equals(json_c.getString("item_type"), "next_continuation_data")){
                                    click_tracking_params = json_c.getString("click_tracking_params");
                                    continuation = json_c.getString("continuation");
                                    loadmore = true;
                                }
                            }
                        }
                        //end get continuation
                    }else{
                        if(continuation == null){
                            setError("No Videos");
                        }
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON hides the list only when nothing has been loaded yet.
            if(adapter.getItemCount() == 0){
                setError("No Videos");
            }
        }
    }

    /**
     * Swaps the list area for the info panel.
     */
    private void setError(String pesan){
        swipeRefreshLayout.setVisibility(View.GONE);
        info.setVisibility(View.VISIBLE);
    }

    /**
     * Case-insensitive substring match on titles that returns a new list in source order: "cat"
     * keeps "Funny Cats" and drops "Dog Show". An empty s matches every item.
     */
    public List<VideoItem> filtering(List<VideoItem> listitem, String s){
        List<VideoItem> filterList = new ArrayList<>();
        for(VideoItem item : listitem){
            if(item.getTitle().toLowerCase().indexOf(s.toLowerCase()) >= 0){
                filterList.add(item);
            }
        }

        return filterList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        final MenuItem menuItem = menu.findItem(R.id.search);

        // Losing focus collapses the search action and empties the query; the emptied text reaches
        // onQueryTextChange, which clears the filter and shows the full list again.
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
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change starts from the full listItemSearch and, when text is present,
                // replaces items with a fresh filtered list; the adapter is then rebuilt from
                // items.
                queryLength = newText.length();

                items.clear();
                items.addAll(listItemSearch);
                if(queryLength > 0){
                    cari = true;
                    items = filtering(listItemSearch, newText);
                }else{
                    cari = false;
                }

                adapter.clear();
                for(int b=0; b<items.size(); b++){
                    adapter.insertItem(items.get(b), "fgddgf");
                }
                return false;
            }
        });


    }

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Without this call onCreateOptionsMenu is never invoked and the search menu does not
        // appear.
        setHasOptionsMenu(true);

        // Both lists are created here, before any request starts, because the response and search
        // callbacks read them.
        items = new ArrayList<>();
        listItemSearch = new ArrayList<>();

        JsonUtils jsonutils = new JsonUtils(getActivity());

        info = (LinearLayout) rootView.findViewById(R.id.info);

        progressBar = (ProgressBar) rootView
                .findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.lsv_latest);
        linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linear);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        adapter = new AdapterVideoList(getActivity(), NavigationDrawerMain.iklan);
        recyclerView.setAdapter(adapter);

        boolean isNetworkConnected = JsonUtils.isNetworkAvailable(getActivity());
        if (isNetworkConnected) {
            // Passing a String[] to execute hands that same array to doInBackground, so its cast
            // to String[] holds.
            new SearchTermTask().execute(new String[]{""});
        }else{
            Toast.makeText(getActivity(), "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new Scrolling());

        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
        return rootView;
    }

    /**
     * Gets the search term off the UI thread, then on the UI thread resets paging and starts the
     * first results request. A non-cancelable progress dialog covers the screen from onPreExecute
     * until showSearchResult dismisses it.
     */
    private class SearchTermTask extends AsyncTask {
        ProgressDialog progressDialog;

        /**
         * The arguments are not used; the term comes from JsonUtils.getYt_Search_Utama.
         */
        protected String fetchYtSearch(String... strings) {
            JsonUtils json = new JsonUtils(getActivity());
            return json.getYt_Search_Utama();
        }

        protected void showSearchResult(String response) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (response != null) {
                // Tokens are reset so getYtData builds a first-page URL for the new term.
                continuation = null;
                click_tracking_params = null;
                textCari = response;
                // Uri.encode escapes spaces and reserved characters before the term goes into the
                // q parameter: "toys kids" becomes "toys%20kids".
                query = Uri.encode(response);
                getYtData();
            }else{
                Toast.makeText(context, "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchYtSearch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSearchResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    //YOUTUBE

    class YtPageResponse implements YtConn.Response{

        @Override
        public void onFinish(String json) {

            progressBar.setVisibility(View.GONE);
            onLoading = false;
            if (json != null && !json.isEmpty()) {
                // The first four characters of the body are skipped and the rest is parsed as
                // JSON; a body whose JSON does not start at index 4 fails in parseYtJson and is
                // handled as a parse error.
                parseYtJson(json.substring(4, json.length()));
            }else{
                if(continuation == null){
                    setError("No Videos");
                }
            }
        }

        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
            onLoading = true;
        }
    }

    //END YOUTUBE

    //custom listener here
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh() {
            swipeRefreshLayout.setRefreshing(false);
            if(!cari){
                // A pull while a page is loading is left alone, or that page would take the
                // refresh flag and the first page would be appended after it.
                if(onLoading) return;
                // The refresh flag, together with the cleared tokens, makes the next response a
                // new first page that replaces the current list.
                refresh = true;
                continuation = null;
                click_tracking_params = null;
                new SearchTermTask().execute(new String[]{""});
            }else{
                progressBar.setVisibility(View.GONE);
                onLoading = false;
            }
        }
    }

    class Scrolling extends RecyclerView.OnScrollListener{

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loading is checked only after scrolling stops.
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                if(!cari){
                    // Loads when the end is within one row of the screen: with first visible
                    // position 15, 5 rows on screen and 21 items, 15 + 5 + 1 = 21 ≥ 21 triggers a
                    // request.
                    if (linear.findFirstVisibleItemPosition() + linear.getChildCount() + 1 >= linear.getItemCount()) {
                        // loadmore is false when the last page had no next token; onLoading is
                        // true while a request is already out.
                        if (loadmore) {
                            if (!onLoading) {
                                //PROSES LOADMORE HERE
                                getYtData();
                            }
                        }
                    }
                }
            }
        }
    }

}
