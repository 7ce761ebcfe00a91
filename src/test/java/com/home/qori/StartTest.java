/*
 * Drives the app's start through ActivitySplash under Robolectric and checks what it leaves
 * behind: the API key saved in GamePreferences, the launch counter, the bundled lyrics in the
 * TrackDalLirics store, and the hand-over to NavigationDrawerMain. launch() and storedLyrics() are
 * shared helpers. play() builds a one-track PlayerActivity intent so that an imported lyric can be
 * read back in the player. The other cases cover no network, a settings host that fails, and a
 * route that lets no plain-http request reach the settings host.
 */
package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.home.qori.business.GamePreferences;
import com.home.qori.business.JsonUtils;
import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDalLirics;
import com.home.qori.models.DataMp3;
import com.home.qori.services.ExoPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The start: ActivitySplash's settings, launch count, bundled lyrics and the way on to the main screen. */
public class StartTest extends HostTest {

    /** Runs the splash out and returns the main screen it opens. */
    static NavigationDrawerMain launch() {
        // setup() runs the splash through create, start and resume, and next() hands back the
        // NavigationDrawerMain it started. Each call builds a fresh splash, so two calls count as
        // two launches.
        return next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), NavigationDrawerMain.class);
    }

    /** The player's intent for one track, as a list tap gives it. */
    static Intent play(String title, String uploader) {
        // Every string field gets a value, with empty strings for the image link and play count.
        // The title doubles as the name, the link repeats the path, and the download path is the
        // title plus ".mp3".
        DataMp3 track = new DataMp3();
        track.setTitle(title);
        track.setName(title);
        track.setUploader(uploader);
        track.setPath("http://media-api.example/sound1/audio/tone-a.mp3");
        track.setLink(track.getPath());
        track.setDownloadPath(title + ".mp3");
        track.setImageLink("");
        track.setPlayBackCount("");
        ArrayList<DataMp3> list = new ArrayList<>();
        list.add(track);
        // "keypos" 0 selects the only entry of the one-element list.
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(constants.TRACKS_KEY, list).putExtra("keypos", 0);
    }

    static int storedLyrics() {
        // Opens and closes its own connection on each call, so waitFor can poll it many times
        // without leaving the store open.
        TrackDalLirics dal = new TrackDalLirics(RuntimeEnvironment.getApplication());
        dal.getConnect();
        int n = dal.getTracks().size();
        dal.close();
        return n;
    }

    @Test
    public void firstLaunchSavesSettingsAndImportsLyricsReadableInThePlayer() {
        Context app = RuntimeEnvironment.getApplication();
        launch();
        assertEquals("sc-standin-key-0a1b2c3d4e", GamePreferences.restoreCurrentApi(app));
        assertEquals(1, GamePreferences.restoreNumGameLaunch(app));
        // Polled rather than asserted at once, so the import may still be running when launch()
        // returns. Three is the number of bundled lyrics this case expects.
        waitFor(() -> storedLyrics() == 3);
        // Each read of the saved settings closes its file.
        int open = new File("/proc/self/fd").list().length;
        // /proc/self/fd lists the open descriptors of the process. If each of the 200 reads left
        // its file open, the count would grow by about 200, so a growth under 50 shows they close
        // while still allowing for descriptors opened elsewhere.
        for (int i = 0; i < 200; i++) JsonUtils.getDataApiSoundCloud();
        assertTrue(new File("/proc/self/fd").list().length < open + 50);

        // A second launch counts on and imports nothing again.
        launch();
        // Leaves time for any import the second launch might start, so the unchanged count of 3
        // that follows means nothing was added.
        runFor(500);
        assertEquals(2, GamePreferences.restoreNumGameLaunch(app));
        assertEquals(3, storedLyrics());

        // A track of that reciter: the player's "Get Liric" finds the bundled lyric and shows it.
        bindPlayerService();
        // This title and uploader are the pair the bundled lyric is expected to match.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play("Al Fatihah", "Mishary Rashid"))
                .setup().get();
        FloatingActionButton getLyric = (FloatingActionButton) player.findViewById(R.id.menu_item3);
        assertEquals("Get Liric", getLyric.getLabelText());
        getLyric.performClick();
        TextView lyric = (TextView) player.findViewById(R.id.content_liric);
        // Polled because the lyric text may be set after the click returns.
        waitFor(() -> lyric.getText().toString().contains("Alhamdu lillahi rabbil alamin"));
        assertTrue(player.findViewById(R.id.liric_yes).isShown());
        assertEquals("Mishary Rashid", ((TextView) player.findViewById(R.id.artis_liric)).getText().toString());
    }

    @Test
    public void settingsComeOverTlsOnANetworkThatPassesNoCleartextToTheirHost() {
        ProxySelector was = ProxySelector.getDefault();
        // Plain-http requests to data-host.example are sent to an unresolved proxy on a .invalid
        // host, which cannot connect. Every other URI goes to the earlier selector. The key can
        // therefore arrive only if the settings fetch does not rely on cleartext HTTP to that
        // host.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "http".equals(uri.getScheme()) && "data-host.example".equals(uri.getHost())
                        ? List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("cleartext.invalid", 80)))
                        : was.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            launch();
            assertEquals("sc-standin-key-0a1b2c3d4e", GamePreferences.restoreCurrentApi(RuntimeEnvironment.getApplication()));
        } finally {
            // Restored in finally so that later tests in the same JVM do not inherit the blocking
            // selector.
            ProxySelector.setDefault(was);
        }
    }

    @Test
    public void firstLaunchWithoutNetworkReachesTheMainScreenWithItsToast() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and no networks listed, the connectivity check the splash makes
        // finds nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        NavigationDrawerMain main = launch();
        waitFor(() -> main.findViewById(R.id.lsv_latest));
        assertEquals("Failed Connect to Network!!", ShadowToast.getTextOfLatestToast());
        // No key is saved, yet the launch is still counted once, so counting does not depend on
        // the fetch.
        assertNull(GamePreferences.restoreCurrentApi(app));
        assertEquals(1, GamePreferences.restoreNumGameLaunch(app));
    }

    @Test
    public void settingsServerErrorLeavesTheAppUsableWithItsToast() throws Exception {
        // Makes that host fail, and the finally block sets it back to "ok" so that later tests get
        // normal answers.
        server("fail=data-host.example");
        try {
            NavigationDrawerMain main = launch();
            waitFor(() -> "Failed Connect to Network!!".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(GamePreferences.restoreCurrentApi(main));
            // The drawer still reaches the other sections.
            MainScreenTest.drawer(main, R.id.drawer_stored_lyrics);
            waitFor(() -> main.findViewById(R.id.list));
        } finally {
            server("ok=data-host.example");
        }
    }
}
