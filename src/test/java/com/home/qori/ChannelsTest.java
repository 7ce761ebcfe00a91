package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.home.qori.confs.constants;
import com.home.qori.models.DataMp3;
import com.home.qori.services.ExoPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The archive channel, the songs with lyrics, the lyric channels; and their failed fetches. */
public class ChannelsTest extends HostTest {

    static final String KEY = "sc-standin-key-0a1b2c3d4e";

    /** The splash run out once: the settings and the SoundCloud key saved as the app saves them. */
    static void settings() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    static <T extends Activity> T open(Class<T> type, String title, String value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("key", new String[]{title, value});
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Types into the toolbar's search view. */
    static void search(Activity a, String text) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        MenuItem item = waitFor(() -> toolbar.getMenu().findItem(R.id.search));
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        runFor(50);
    }

    /** Pulls the list down: the SwipeRefreshLayout's listener, as its gesture calls it. */
    static void pull(Activity a) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            out.add(String.join(" / ", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    static Intent tap(Activity a, ListView list, int pos) {
        waitFor(() -> list.getChildCount() > pos);
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<DataMp3> tracks(Intent i) {
        return (ArrayList<DataMp3>) i.getSerializableExtra(constants.TRACKS_KEY);
    }

    @Test
    public void archiveChannelListsSearchesRefreshesAndPlays() throws Exception {
        ActivityMp3Channel a = open(ActivityMp3Channel.class, "Murottal Archive", "qori-murottal");
        ListView list = a.findViewById(R.id.lsv_cat_item);
        waitFor(() -> list.getCount() == 3);
        assertEquals(List.of("Al Fatihah / Length: 00:02", "Al Ikhlas / Length: 00:02", "114 An Nas / Length: 00:02"), rows(list));

        search(a, "nas");
        assertEquals(List.of("114 An Nas / Length: 00:02"), rows(list));
        Intent play = tap(a, list, 0);
        assertEquals(0, play.getIntExtra("keypos", -1));
        DataMp3 t = tracks(play).get(0);
        assertEquals(1, tracks(play).size());
        assertEquals("http://ia800100.us.archive.org/12/items/qori-murottal/114%20An%20Nas.mp3", t.getPath());
        assertEquals("Murottal Archive", t.getUploader());
        assertTrue(t.getImageLink(), t.getImageLink().contains("murottal-archive"));
        search(a, "");   // the text cleared: the whole list again
        assertEquals(3, list.getCount());

        pull(a);
        runFor(3000);
        waitFor(() -> list.getCount() == 3);
        assertEquals(3, tracks(tap(a, list, 2)).size());
    }

    @Test
    public void songsWithLyricsShowTheFoundListAndPlayItWithItsLyric() throws Exception {
        settings();
        ActivityServerLiric a = open(ActivityServerLiric.class, "Murottal with Lyrics", "1");
        ListView list = a.findViewById(R.id.lsv_cat_item);
        waitFor(() -> list.getCount() == 4);
        assertEquals(List.of("Al Fatihah / Qori Salim", "Al Falaq / Qori Salim", "Al Kautsar / Qori Zahra", "An Nas / Qori Zahra"), rows(list));

        search(a, "kautsar");
        assertEquals(List.of("Al Kautsar / Qori Zahra"), rows(list));
        Intent play = tap(a, list, 0);
        assertEquals(1, tracks(play).size());
        assertEquals("https://api.soundcloud.com/tracks/100018/stream?client_id=" + KEY, tracks(play).get(0).getPath());
        assertTrue(play.getBooleanExtra(constants.LIRIK_KEY, false));
        search(a, "");
        assertEquals(4, list.getCount());

        ExoPlayerService service = bindPlayerService();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        TextView lyric = player.findViewById(R.id.content_liric);
        waitFor(() -> lyric.getText().toString().contains("Inna atainakal kawthar"));
        assertEquals("Al Kautsar", ((TextView) player.findViewById(R.id.title_liric)).getText().toString());
        waitFor(() -> service.getTrack() != null && service.getTrack().getPath().endsWith(KEY));
    }

    @Test
    public void lyricChannelsFromTheDrawerPlayTheTappedChannel() {
        NavigationDrawerMain main = Robolectric.buildActivity(NavigationDrawerMain.class).setup().get();
        NavigationView nav = main.findViewById(R.id.drawer_nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_lyric_channels));
        ListView list = waitFor(() -> main.findViewById(R.id.list));
        waitFor(() -> list.getCount() == 2);
        assertEquals(List.of("Al Fatihah / Qori Salim", "An Nas / Qori Zahra"), rows(list));

        Intent play = tap(main, list, 1);
        assertEquals(1, play.getIntExtra("keypos", -1));
        assertEquals(2, tracks(play).size());
        assertEquals("https://docs.google.com/uc?id=1QoriChanAudioAnNas&export=download", tracks(play).get(1).getPath());
    }

    /** A server that answers an error leaves each screen usable with its toast; a refresh then brings the list. */
    @Test
    public void failedFetchesLeaveTheScreensUsable() throws Exception {
        server("fail=archive.org,media-api.example,docs.google.com");
        try {
            ActivityMp3Channel archive = open(ActivityMp3Channel.class, "Murottal Archive", "qori-murottal");
            waitFor(() -> "Failed Connect to Network!!".equals(ShadowToast.getTextOfLatestToast()));
            ActivityServerLiric songs = open(ActivityServerLiric.class, "Murottal with Lyrics", "1");
            waitFor(() -> "No data or network error!!".equals(ShadowToast.getTextOfLatestToast()));
            search(songs, "nas");
            NavigationDrawerMain main = Robolectric.buildActivity(NavigationDrawerMain.class).setup().get();
            main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.drawer_nav_view)).getMenu()
                    .findItem(R.id.drawer_lyric_channels));
            ShadowToast.reset();
            waitFor(() -> "Failed Connect to Network!!".equals(ShadowToast.getTextOfLatestToast()));

            server("ok=archive.org,media-api.example");
            pull(archive);
            pull(songs);
            runFor(3000);
            waitFor(() -> ((ListView) archive.findViewById(R.id.lsv_cat_item)).getCount() == 3);
            waitFor(() -> ((ListView) songs.findViewById(R.id.lsv_cat_item)).getCount() == 4);
        } finally {
            server("ok=archive.org,media-api.example,docs.google.com");
        }
    }
}
