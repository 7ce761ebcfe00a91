/*
 * Shows a two-column grid of tracks fetched from the SoundCloud tracks API for a query passed in
 * the launching intent, loading further pages while the user scrolls and filtering loaded tracks
 * locally from a search box. getTracksList builds or reuses the request URL and queues a Volley
 * request, and its response goes to parseTracksFrom, which appends to allTracks and refreshes the
 * adapter. The shared flags isLoading, isSearch and loadingError decide whether scrolling may
 * start another page request. Swipe-to-refresh resets nextPageUrl so the next request starts again
 * at the first page. Ad banner lifecycle calls are forwarded to the static iklan object.
 */
package com.home.qori;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdSize;
import com.home.qori.adapter.TracksSoundCloudAdapter;
import com.home.qori.business.IklanClass;
import com.home.qori.business.ManagementURL;
import com.home.qori.business.Ultils;
import com.home.qori.models.TrackSoundCloud;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudActivity extends AppCompatActivity {

	RecyclerView recyclerView;
	SwipeRefreshLayout swipeRefresh;
	TracksSoundCloudAdapter adapter;
	List<TrackSoundCloud> allTracks;
	List<TrackSoundCloud> displayedTracks;
	ProgressBar progressBar;
	String requestUrl;
	JSONObject currentItem;
	int searchLength = 0, totalItems, lastVisiblePosition;
	private boolean isLoading, awal = true, isSearch = false, loadingError;
	String nextPageUrl = "", searchQuery = "benjamin s";
	/**
	 * Scrolling requests the next page once the last visible position is within this many items of
	 * the end of the list.
	 */
	final int preloadThreshold = 5;
	private String clientId;
	ManagementURL urlManager;
	RequestQueue requestQueue;
	public static IklanClass iklan;

	/**
	 * Case-insensitive substring match on each track's name. The result keeps the order of models,
	 * and an empty models list gives an empty result.
	 */
	private List<TrackSoundCloud> filter(List<TrackSoundCloud> models,
			String query) {
		query = query.toLowerCase();

		final List<TrackSoundCloud> filteredModelList = new ArrayList<TrackSoundCloud>();
		for (TrackSoundCloud model : models) {
			final String text = model.getName().toLowerCase();
			if (text.contains(query)) {
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
	}

	/**
	 * Decides which URL to fetch from nextPageUrl. An empty value means a first page, so the
	 * encoded query is appended to requestUrl, which must already end in "&q=". Otherwise the
	 * server-supplied next-page URL is used as is. The blocking dialog is shown only for a first
	 * page.
	 */
	private void getTracksList() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		// Clears search mode so the scroll listener can ask for further pages again.
		isSearch = false;
		if (nextPageUrl.equals("")) {
			progressDialog.show();
			try {
				requestUrl += URLEncoder.encode(searchQuery, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			requestUrl = nextPageUrl;
		}
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET,
				requestUrl,
				new JSONObject(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						// Cleared before parsing so that a parse failure does not block later
						// scroll loads.
						isLoading = false;
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						try {
							parseTracksFrom(jsonObject);
							recyclerView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							// Read only after the tracks are parsed. The last page has no
							// "next_href": scroll paging stops there until a refresh.
							loadingError = jsonObject.isNull("next_href");
							if (!loadingError) nextPageUrl = jsonObject.getString("next_href");
						} catch (Exception e) {
							e.printStackTrace();
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							progressBar.setVisibility(View.GONE);
							Toast.makeText(SoundCloudActivity.this,
									"Unable to parse data!!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						progressBar.setVisibility(View.GONE);
						Toast.makeText(SoundCloudActivity.this,
								"Unable to load data!!", Toast.LENGTH_SHORT).show();
						isLoading = false;
						// Scroll paging stays stopped until a refresh clears this flag.
						loadingError = true;
					}
				});

		requestQueue.add(request);
	}

	/**
	 * Appends every entry of "collection" to allTracks. A missing field in any entry throws and
	 * skips the rest of that page. The adapter is built on allTracks itself, so later pages only
	 * need notifyDataSetChanged.
	 */
	private void parseTracksFrom(JSONObject jsonObject) throws JSONException {
		JSONArray jsonArray = jsonObject.getJSONArray("collection");
		for (int i = 0; i < jsonArray.length(); i++) {
			currentItem = jsonArray.getJSONObject(i);
			TrackSoundCloud currentTrack = new TrackSoundCloud();
			currentTrack.setName(currentItem.getString("title"));
			currentTrack.setDuration(currentItem.getString("duration"));
			// The artwork URL is rewritten to a larger size variant by swapping the "-large"
			// suffix for "-t300x300".
			currentTrack.setTumbnail(currentItem.getString("artwork_url")
					.replace("-large", "-t300x300"));
			currentTrack
					.setUploader(currentItem.getJSONObject("user").getString(
							"username"));
			currentTrack.setPlaybackCount(currentItem
					.getString("playback_count"));
			currentTrack.setStreamingUrl(currentItem.getString("stream_url")
					+ "?client_id=" + clientId);
			allTracks.add(currentTrack);
		}
		displayedTracks.clear();
		displayedTracks.addAll(allTracks);
		if (adapter == null) {
			adapter = new TracksSoundCloudAdapter(this, allTracks, iklan);
			recyclerView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_soundcloud);
		iklan = new IklanClass(this);
		nextPageUrl = "";
		requestUrl = "";
		awal = true;

		String flavorName = iklan.getSplash2();
		urlManager = new ManagementURL(this);
		requestQueue = Volley.newRequestQueue(this);

		// package name with its last two characters replaced by "sx"
		String splitPackageName = "";
		String NamePackage = this.getPackageName();
		int panjang = NamePackage.length();
		// Assumes the package name has at least two characters; the substring call throws
		// otherwise.
		splitPackageName = NamePackage.substring(0, panjang - 2);
		String tail = "sx";
		splitPackageName += tail;

		String test = flavorName.replace("_Testing", "");
		if (splitPackageName.contains(test)) {
			clientId = urlManager.AESDecStringText12();
		} else {
			clientId = urlManager.AESDecStringText13();
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		recyclerView = (RecyclerView) findViewById(R.id.tracks_recycler_view);
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		allTracks = new ArrayList<TrackSoundCloud>();
		displayedTracks = new ArrayList<TrackSoundCloud>();
		// Base URL for the first page. It ends with "&q=" because getTracksList appends the
		// encoded query to it.
		requestUrl = "https://api.soundcloud.com/tracks?linked_partitioning=1&client_id="
				+ clientId + "&offset=0&limit=" + 15 + "&q=";

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The extra must hold at least two strings: index 0 becomes the title and index 1 the
		// search query. A missing extra or a shorter array throws here.
		String[] values = getIntent().getStringArrayExtra("key");
		searchQuery = values[1];
		setTitle(values[0]);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green,
				R.color.blue, R.color.red);

		if (Ultils.isConnectingToInternet(this)) {
			nextPageUrl = "";
			awal = true;
			// Set before the first request so the scroll listener cannot start a second load while
			// it is in flight.
			isLoading = true;
			getTracksList();

		} else {
			Toast.makeText(SoundCloudActivity.this, "Failed Connect to Network!!", Toast.LENGTH_SHORT).show();
		}

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Ignored while a load is running. Otherwise it waits one second, then rebuilds
				// the first-page URL and reloads.
				if (!isLoading) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isLoading = true;
							if (adapter != null)
								adapter.clearData();
							// A search left its own adapter in the grid: the refreshed list goes back in.
							recyclerView.setAdapter(adapter);
							swipeRefresh.setRefreshing(false);
							nextPageUrl = "";
							loadingError = false;
							requestUrl = "https://api.soundcloud.com/tracks?linked_partitioning=1&client_id="
									+ clientId + "&offset=0&limit=" + 15
									+ "&q=";
							getTracksList();
						}
					}, 1000);
				}
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				totalItems = layoutManager.getItemCount();
				lastVisiblePosition = layoutManager
						.findLastVisibleItemPosition();
				if (!isSearch) {
					// Example: with 15 items and last visible position 10, 15 <= 10 + 5 holds, so
					// the next page is requested.
					if (!isLoading && !loadingError
							&& totalItems <= (lastVisiblePosition + preloadThreshold)) {
						isLoading = true;
						awal = false;
						getTracksList();
					}
				}
			}
		});


		RelativeLayout relBanner = (RelativeLayout) findViewById(R.id.rel_banner);
		iklan.createBanner(relBanner, AdSize.SMART_BANNER);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Losing focus collapses the search item and clears its text. A non-empty query swaps in a
		// new adapter built on the filtered copy of allTracks, and setting isSearch stops scroll
		// paging until the text is cleared or getTracksList runs again after a refresh.
		getMenuInflater().inflate(R.menu.search, menu);
		final SearchView searchView = (SearchView) MenuItemCompat .getActionView(menu.findItem(R.id.search));
		final MenuItem searchItem = menu.findItem(R.id.search);
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					searchItem.collapseActionView();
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
				searchLength = newText.length();
				// Text cleared to length zero puts the full list back in, with its paging.
				if (searchLength > 0) {
					List<TrackSoundCloud> filteredTracks = filter(allTracks, newText);
					TracksSoundCloudAdapter searchAdapter = new TracksSoundCloudAdapter(
							SoundCloudActivity.this, filteredTracks, iklan);
					recyclerView.setAdapter(searchAdapter);
					isSearch = true;
				} else if (isSearch) {
					recyclerView.setAdapter(adapter);
					isSearch = false;
				}
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		iklan.setOnDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success;
		switch (item.getItemId()) {
		// The toolbar's up button behaves like the system back button.
		case android.R.id.home:
			onBackPressed();
			success = true;
			break;
		default:
			success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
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
}
