/*
 * Drives the main screen's videos section, starting each case from a fresh splash launch. It
 * covers the latest list, paged by scrolling and reset by pull-to-refresh; a search filter typed
 * while a page is still loading; the categories tab and its per-category activity; the favourites
 * tab fed by the detail screen's star; and the detail screen's share and play actions. The helpers
 * are static so that the category activity goes through the same checks as the main screen.
 * pageAndRefresh() expects five videos a page with an ad row after the fourth, seven videos in
 * all. Which player the detail opens follows the saved isPlayerApi preference.
 */
package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.home.qori.business.GamePreferences;
import com.home.qori.fragments.FragmentVideoList;
import com.home.qori.videoplay.YoutubePlay;
import com.home.qori.yutubcon.ActivityVideoByCategory;
import com.home.qori.yutubcon.ActivityVideoDetail;
import com.home.qori.yutubcon.FragmentFavoriteVideo;
import com.home.qori.yutubcon.FragmentTabCategoryVideo;
import com.mineza.player.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The videos section of the main screen, a category's videos, favourites, the detail, YoutubePlay. */
public class VideosTest extends HostTest {
    // the stand-in's videos for the settings' keyword "murottal", in its order (5 a page)
    static final String FATIHAH = "Murottal Al Fatihah Qori Salim", JUZ_AMMA = "Murottal Juz Amma Lengkap";

    /**
     * Kept as a controller so that cases can pause and resume the main screen around the
     * activities they open from it.
     */
    ActivityController<NavigationDrawerMain> main;

    /** The splash fetches the settings (data_app.txt) and opens the main screen, the videos section first. */
    @Before
    public void startApp() {
        // Every case starts from the splash, so the settings it fetches (keyword, categories,
        // player choice) are in place before any check.
        main = startMain();
    }

    static ActivityController<NavigationDrawerMain> startMain() {
        return open(Robolectric.buildActivity(ActivitySplash.class).setup().get(), NavigationDrawerMain.class);
    }

    /** Starts the activity that from started last (as next() does), keeping its controller for the lifecycle. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Polled because the start may come after the triggering call returns. The class check
        // fails at once if some other activity was started.
        Intent i = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    /** The view of the main screen's tab page of that type, once it is there. */
    static View page(NavigationDrawerMain m, Class<? extends Fragment> type) {
        // The tab pages are child fragments of the fragment in drawer_content_frame, so the search
        // goes through that fragment's child manager. It returns null until a page of that type
        // has a view, which is why callers wrap it in waitFor.
        Fragment host = m.getSupportFragmentManager().findFragmentById(R.id.drawer_content_frame);
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        return null;
    }

    static TabLayout tabs(Activity a) {
        // Waits for both the layout and its tabs, since the tabs can be added after the TabLayout
        // view exists.
        TabLayout t = waitFor(() -> a.findViewById(R.id.tabs));
        waitFor(() -> t.getTabCount() > 0);
        return t;
    }

    /** A finger moving over the view by dy pixels (up when negative), then lifted. */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px from the edge it moves away from: near the bottom for an upward
        // drag, near the top for a downward one.
        float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 50 ms apart, each adding a tenth of dy. For dy = 800 from y = 10 they reach
        // 90, 170, … 810, and the lift at 550 ms lands at y + dy.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * Pulls the list down. The host draws no frames, so the spinner's animation, at whose end the layout calls its
     * refresh listener, never ends here: that call is made here, as a device's drawing would make it.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        drag(layout, 800);
        // 800 px downward is expected to pass the layout's trigger distance, so the spinner is on
        // before the listener is called.
        assertTrue(layout.isRefreshing());
        try {
            // Reads the private mListener field by name. If the support library named it
            // otherwise, the lookup would throw and end in the AssertionError below.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return waitFor(() -> list.findViewHolderForAdapterPosition(position)).itemView;
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /** Scrolls to the end (the next page comes), then pulls down at the top (the first page again). */
    static void pageAndRefresh(Activity a, RecyclerView list) {
        // 6 rows: five videos plus the ad row that follows the fourth.
        waitFor(() -> count(list) == 6);                  // 5 videos and the ad row after the 4th
        assertEquals(FATIHAH, title(list, 0));
        // A 3000 px upward drag is expected to reach the end of the first page, which asks for the
        // next one.
        drag(list, -3000);
        // The second page adds the last two of the seven videos, so 7 videos and 1 ad row make 8,
        // and row 7 is the seventh video.
        waitFor(() -> count(list) == 8);                  // the last 2 of the 7
        assertEquals("Murottal Surat Pendek Pilihan", title(list, 7));
        // Scrolls back to the top first, since a pull-to-refresh only starts when the list cannot
        // scroll up any further.
        row(list, 0);
        pullToRefresh(a.findViewById(R.id.swipeRefreshLayout));
        // The refresh drops the second page and shows the first page again: 5 videos plus the ad
        // row.
        waitFor(() -> count(list) == 6);
        assertEquals(FATIHAH, title(list, 0));
    }

    /** Scrolls to the end with a finger that stops before it lifts (no fling), so the next page is asked for at once. */
    static void scrollToEndAndStop(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y - 300 * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 3000, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 3000, 0));
    }

    /** Types "juz" while the next page loads: the filter holds when the page comes, and cleared it shows all 7 videos. */
    static void filterWhileAPageLoads(View root, Toolbar toolbar) {
        RecyclerView list = root.findViewById(R.id.lsv_latest);
        View progress = root.findViewById(R.id.progressBar);
        waitFor(() -> count(list) == 6);
        SearchView search = (SearchView) waitFor(() -> toolbar.getMenu().findItem(R.id.search)).getActionView();
        scrollToEndAndStop(list);
        // A visible progress bar means the page request is still pending when the query is typed.
        assertTrue(progress.isShown());
        search.setQuery("juz", false);
        waitFor(() -> !progress.isShown());
        // One row is left after the page arrives, so the arriving page did not replace the filter,
        // and the filtered list has no ad row.
        assertEquals(1, count(list));
        assertEquals(JUZ_AMMA, title(list, 0));
        search.setQuery("", false);
        // Clearing the filter gives 8 rows, 7 videos and the ad row, so the page that loaded while
        // filtering was kept.
        assertEquals(8, count(list));                     // the 7 videos and the ad row
    }

    ActivityVideoDetail openDetail(int position) {
        RecyclerView latest = waitFor(() -> main.get().findViewById(R.id.lsv_latest));
        // Waits for the first page so the position exists. Position 0 is FATIHAH and position 1 is
        // JUZ_AMMA.
        waitFor(() -> count(latest) == 6);
        row(latest, position).performClick();
        return open(main.get(), ActivityVideoDetail.class).get();
    }

    @Test
    public void latestVideosSearchTheSettingsKeywordPageOnScrollAndRefresh() {
        RecyclerView latest = waitFor(() -> main.get().findViewById(R.id.lsv_latest));
        pageAndRefresh(main.get(), latest);
    }

    @Test
    public void latestVideosFilterTypedWhileAPageLoadsKeepsEveryVideo() {
        NavigationDrawerMain m = main.get();
        filterWhileAPageLoads(waitFor(() -> page(m, FragmentVideoList.class)), m.findViewById(R.id.drawer_toolbar));
    }

    @Test
    public void latestVideosShowTheInfoWhenTheSearchFails() throws Exception {
        RecyclerView latest = waitFor(() -> main.get().findViewById(R.id.lsv_latest));
        waitFor(() -> count(latest) == 6);
        // Fails the search host only after the first page has loaded, and resets it in finally so
        // that later cases get normal answers.
        server("fail=m.youtube.com");
        try {
            pullToRefresh(main.get().findViewById(R.id.swipeRefreshLayout));
            waitFor(() -> main.get().findViewById(R.id.info).isShown());
        } finally {
            server("ok=m.youtube.com");
        }
    }

    @Test
    public void categoriesFromSettingsOpenTheirVideosPagedRefreshedAndFiltered() {
        NavigationDrawerMain m = main.get();
        tabs(m).getTabAt(1).select();
        ListView categories = waitFor(() -> page(m, FragmentTabCategoryVideo.class).findViewById(R.id.list));
        // The three categories come from the settings the splash fetched.
        waitFor(() -> categories.getChildCount() == 3);
        assertEquals(Arrays.asList("MUROTTAL", "ADZAN", "BELAJAR TAJWID"), texts(categories));
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        ActivityVideoByCategory adzan = open(m, ActivityVideoByCategory.class).get();
        assertEquals("ADZAN", adzan.getTitle().toString());
        RecyclerView list = adzan.findViewById(R.id.lsv_latest);
        waitFor(() -> count(list) == 2);
        assertEquals("Adzan Subuh Merdu", title(list, 0));
        // Finished before the next category is opened, so that open() on the main screen picks up
        // the second start rather than this one.
        adzan.finish();

        categories.performItemClick(categories.getChildAt(0), 0, 0);
        ActivityVideoByCategory murottal = open(m, ActivityVideoByCategory.class).get();
        RecyclerView videos = murottal.findViewById(R.id.lsv_latest);
        pageAndRefresh(murottal, videos);
        Toolbar toolbar = murottal.findViewById(R.id.toolbar);
        SearchView search = (SearchView) waitFor(() -> toolbar.getMenu().findItem(R.id.search)).getActionView();
        search.setQuery("juz", false);
        // Asserted without waiting, so the filter is applied at once to the rows already loaded.
        assertEquals(1, count(videos));
        assertEquals(JUZ_AMMA, title(videos, 0));
        search.setQuery("", false);
        // Only 6 rows come back, not 8, because the earlier refresh reset the list to the first
        // page: five videos and the ad row.
        assertEquals(6, count(videos));
    }

    @Test
    public void categoryFilterTypedWhileAPageLoadsKeepsEveryVideo() {
        NavigationDrawerMain m = main.get();
        tabs(m).getTabAt(1).select();
        ListView categories = waitFor(() -> page(m, FragmentTabCategoryVideo.class).findViewById(R.id.list));
        waitFor(() -> categories.getChildCount() == 3);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        ActivityVideoByCategory murottal = open(m, ActivityVideoByCategory.class).get();
        filterWhileAPageLoads(murottal.getWindow().getDecorView(), murottal.findViewById(R.id.toolbar));
    }

    @Test
    public void starInDetailListsTheVideoInFavoritAndTakesItOut() {
        NavigationDrawerMain m = main.get();
        ActivityVideoDetail detail = openDetail(1);
        // The main screen is paused while the detail covers it and resumed after the detail
        // finishes, as it would be on a device.
        main.pause();
        detail.findViewById(R.id.img_fav).performClick();
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        detail.finish();
        main.resume();

        tabs(m).getTabAt(2).select();
        ListView favorites = waitFor(() -> page(m, FragmentFavoriteVideo.class).findViewById(R.id.list));
        // The one favourite is the video at position 1, JUZ_AMMA.
        waitFor(() -> favorites.getChildCount() == 1);
        assertTrue(texts(favorites).contains(JUZ_AMMA));

        favorites.performItemClick(favorites.getChildAt(0), 0, 0);
        ActivityVideoDetail again = open(m, ActivityVideoDetail.class).get();
        main.pause();
        assertEquals(JUZ_AMMA, ((TextView) again.findViewById(R.id.text)).getText().toString());
        again.findViewById(R.id.img_fav).performClick();
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
        main.resume();
        // Polled because the favourites list is emptied only after the main screen resumes.
        waitFor(() -> favorites.getAdapter().getCount() == 0);
    }

    @Test
    public void detailShowsTheVideoSharesListsRelatedAndPlaysInTheVideoPlayer() {
        ActivityVideoDetail detail = openDetail(0);
        assertEquals(FATIHAH, ((TextView) detail.findViewById(R.id.text)).getText().toString());
        assertEquals("New Release", ((TextView) detail.findViewById(R.id.text_category)).getText().toString());
        WebView description = detail.findViewById(R.id.webView_text_desc);
        // The description HTML handed to the WebView must include the video's length, 1:05.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Length: 1:05"));

        RecyclerView related = detail.findViewById(R.id.lsv_latest);      // search results for its title
        waitFor(() -> count(related) > 0);
        assertEquals(FATIHAH, title(related, 0));

        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        detail.onOptionsItemSelected(waitFor(() -> toolbar.getMenu().findItem(R.id.menu_share)));
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title followed by a single newline.
        assertEquals(FATIHAH + "\n", share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.picture).performClick();                 // is_player_yt "0": the video player
        VideoPlayerActivity player = next(detail, VideoPlayerActivity.class);
        assertEquals("https://www.youtube.com/watch?v=dQmur0ttal1",
                player.getIntent().getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_URL));
    }

    @Test
    public void detailPlaysInYoutubePlayWhenTheSettingsSaySo() {
        GamePreferences.saveIsPlayerApi(main.get(), true);                // what the splash saves for is_player_yt "1"
        ActivityVideoDetail detail = openDetail(1);
        detail.findViewById(R.id.picture).performClick();
        YoutubePlay play = next(detail, YoutubePlay.class);
        // The id of the video at position 1 goes to YoutubePlay as the "id" extra, and its WebView
        // loads the embed URL built from that id.
        assertEquals("xKmur0ttal2", play.getIntent().getStringExtra("id"));
        WebView web = play.findViewById(R.id.video_web_view);
        assertEquals("https://www.youtube.com/embed/xKmur0ttal2", shadowOf(web).getLastLoadedUrl());
    }
}
