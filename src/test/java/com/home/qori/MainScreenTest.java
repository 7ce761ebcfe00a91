/*
 * Drives NavigationDrawerMain through its drawer menu. Section items swap a fragment into the
 * content frame, other items start activities whose intents and "key" extras are checked, and list
 * rows open PlayerActivity with a track list and a position. Rows come from tracks written through
 * TrackDal, lyrics present at launch, or an MP3 copied into external storage. The update dialog
 * depends on flags in the "SettingGame" preferences, written after a check against the update
 * server.
 */
package com.home.qori;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.home.qori.business.GamePreferences;
import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDal;
import com.home.qori.fragments.FragmentTabLayoutVideo;
import com.home.qori.fragments.FragmentTabLayoutWallpaper;
import com.home.qori.fragments.LiricShowFragment;
import com.home.qori.fragments.LirikListFragment;
import com.home.qori.fragments.TrackListFragment;
import com.home.qori.models.DataMp3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The main screen's drawer and update check, and the drawer's own lists: stored lyrics, bookmarked and downloaded tracks, my music. */
public class MainScreenTest extends HostTest {

    /** Taps a drawer item. */
    static void drawer(NavigationDrawerMain main, int item) {
        ((NavigationView) main.findViewById(R.id.drawer_nav_view)).getMenu().performIdentifierAction(item, 0);
        // 100 ms of looper time lets the fragment transaction and its posted work finish before
        // callers query the content frame.
        runFor(100);
    }

    static Fragment shown(NavigationDrawerMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.drawer_content_frame);
    }

    /** The list of a drawer section, once it has rows; a tap on the row titled title. */
    static void tapRow(NavigationDrawerMain main, int item, String title) {
        drawer(main, item);
        // Waits until the list has laid out a child; only laid-out children are searched, so the
        // wanted row must be among them.
        ListView list = waitFor(() -> {
            ListView l = (ListView) shown(main).getView().findViewById(R.id.list);
            return l.getChildCount() > 0 ? l : null;
        });
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(title)) {
                // View, position and id are passed so the item click listener receives the same
                // values as a real tap.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        // On failure the message lists every text in the list, which shows what was there instead.
        throw new AssertionError(title + " not listed: " + texts(list));
    }

    /** Starts the player that a list tap started: its list and position give the tapped track, which it shows. */
    static DataMp3 player(Activity from, String title) {
        Intent i = waitFor(() -> shadowOf(from).getNextStartedActivity());
        // The list comes from TRACKS_KEY and the index from "keypos"; a missing position gives -1
        // and get() throws.
        DataMp3 track = ((List<DataMp3>) i.getSerializableExtra(constants.TRACKS_KEY)).get(i.getIntExtra("keypos", -1));
        assertEquals(title, track.getTitle());
        // The player service is bound before the activity is built, so the player's own bind call
        // connects to it.
        bindPlayerService();
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        runFor(200);
        // The action bar title is the track title upper-cased, which proves the player shows the
        // tapped track.
        assertEquals(title.toUpperCase(), p.getSupportActionBar().getTitle().toString());
        return track;
    }

    @Test
    public void drawerReachesEverySectionAndScreenWithTheirExtras() {
        NavigationDrawerMain main = StartTest.launch();
        int[] items = {R.id.drawer_videos, R.id.drawer_wallpapers, R.id.drawer_lyric_channels, R.id.drawer_stored_lyrics,
                R.id.drawer_bookmarks, R.id.drawer_downloaded, R.id.drawer_my_music};
        Class<?>[] sections = {FragmentTabLayoutVideo.class, FragmentTabLayoutWallpaper.class, LirikListFragment.class,
                TrackListFragment.class, TrackListFragment.class, TrackListFragment.class, TrackListFragment.class};
        // Videos is the section shown on a first start.
        assertEquals(FragmentTabLayoutVideo.class, shown(main).getClass());
        // The walk goes from the last item back, so each tap changes section; starting from
        // videos, a first tap on videos would change nothing.
        for (int s = items.length - 1; s >= 0; s--) {
            drawer(main, items[s]);
            assertEquals(sections[s], shown(main).getClass());
            // Items 3 to 6 all open TrackListFragment and differ only in TYPE_KEY: stored lyrics
            // 0, bookmarks 1, downloaded 2, my music 3, that is s - 3.
            if (s >= 3) assertEquals(s - 3, shown(main).getArguments().getInt(TrackListFragment.TYPE_KEY));
            // The index that GamePreferences saves is the item's place in the items array, 0 to 6.
            assertEquals(s, GamePreferences.restoreCurrentFragment(main));
        }
        // The main screen opened again (the player's Up) shows the saved section.
        drawer(main, R.id.drawer_lyric_channels);
        // A newly built main screen reads the saved index and opens lyric channels straight away.
        assertEquals(LirikListFragment.class,
                shown(Robolectric.buildActivity(NavigationDrawerMain.class).setup().get()).getClass());

        // The screens, each with the "key" extra it reads; SoundCloud is offered as the settings say.
        assertTrue(((NavigationView) main.findViewById(R.id.drawer_nav_view)).getMenu()
                .findItem(R.id.drawer_soundcloud).isVisible());
        // Each row holds a drawer item, the activity it starts, then the two "key" values, the
        // first of which becomes the title; downloads carries no extras.
        Object[][] screens = {
                {R.id.drawer_archive, ActivityMp3Channel.class, "Murottal Archive", "qori-murottal"},
                {R.id.drawer_server_liric, ActivityServerLiric.class, "Murottal with Lyrics", "1"},
                {R.id.drawer_soundcloud, SoundCloudActivity.class, "SoundCloud", "murottal"},
                {R.id.drawer_downloads, DownloadProgressActivity.class}};
        for (Object[] screen : screens) {
            drawer(main, (Integer) screen[0]);
            Intent i = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), i.getComponent().getClassName());
            if (screen.length > 2) {
                assertArrayEquals(new String[]{(String) screen[2], (String) screen[3]}, i.getStringArrayExtra("key"));
                Activity a = Robolectric.buildActivity((Class<? extends Activity>) screen[1], i).setup().get();
                // For a keyed screen, the built activity's title equals the first "key" value.
                assertEquals(screen[2], a.getTitle().toString());
            } else {
                assertNull(i.getExtras());
                // The downloads screen is only built, to check it starts without extras.
                Robolectric.buildActivity((Class<? extends Activity>) screen[1], i).setup();
            }
        }
        // Now Playing: the player, with no extras, of the track that plays.
        bindPlayerService();
        // StartTest.play gives a player intent for a track, and building it makes that track play,
        // so Now Playing has one to show.
        Robolectric.buildActivity(PlayerActivity.class, StartTest.play("Al Fatihah", "Mishary Rashid")).setup();
        drawer(main, R.id.drawer_now_playing);
        Intent i = shadowOf(main).getNextStartedActivity();
        // No extras: the Now Playing player shows its track without being handed a list, and the
        // title check proves it is the playing one.
        assertNull(i.getExtras());
        PlayerActivity nowPlaying = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        runFor(200);
        assertEquals("AL FATIHAH", nowPlaying.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void updateDialogShowsOnlyWhenTheUpdateServerSaysSo() throws Exception {
        // Mode 0 is MODE_PRIVATE; this is the preference file the update check writes to.
        android.content.SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("SettingGame", 0);
        // The server says no: the next start shows no dialog.
        Robolectric.buildActivity(NavigationDrawerMain.class).setup();
        // The first start records getComApkUpdate once its check answers; the second start then
        // shows no dialog, even after 2 s.
        waitFor(() -> saved.contains("getComApkUpdate"));
        Robolectric.buildActivity(NavigationDrawerMain.class).setup();
        runFor(2000);
        assertFalse(updateDialogShown());

        // The update switch is turned on for one start and turned off in finally, so later tests
        // never see an update offered.
        server("update=1");
        try {
            Robolectric.buildActivity(NavigationDrawerMain.class).setup();
            // saveisUpdate turning true records the server's yes; the dialog belongs to the next
            // start, not this one.
            waitFor(() -> saved.getBoolean("saveisUpdate", false));
        } finally {
            server("update=0");
        }
        Robolectric.buildActivity(NavigationDrawerMain.class).setup();
        // The dialog is not shown at once on start but appears within 2000 ms of looper time, so
        // it comes from a delayed message.
        assertFalse(updateDialogShown());
        runFor(2000);
        assertTrue(updateDialogShown());
    }

    static boolean updateDialogShown() {
        // Any dialog counts if it is still showing and its views contain the install button's
        // text.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("Install Versi Baru")) return true;
        return false;
    }

    @Test
    public void storedLyricOpensInLiricShowFragment() {
        NavigationDrawerMain main = StartTest.launch();
        // Waits until the three lyrics stored at launch exist before the list is opened.
        waitFor(() -> StartTest.storedLyrics() == 3);
        tapRow(main, R.id.drawer_stored_lyrics, "Cahaya Ramadhan");
        runFor(100);
        assertEquals(LiricShowFragment.class, shown(main).getClass());
        assertEquals("Nasyid Al Huda", ((TextView) main.findViewById(R.id.artis_liric)).getText().toString());
        // The lyric's lines keep their newline, so the content view shows them one under another.
        assertTrue(((TextView) main.findViewById(R.id.content_liric)).getText().toString()
                .startsWith("Cahaya Ramadhan datang menyapa\nHati yang rindu"));
    }

    @Test
    public void bookmarkedAndDownloadedListsOpenThePlayerOnTheTappedTrack() {
        TrackDal dal = new TrackDal(RuntimeEnvironment.getApplication());
        dal.getConnect();
        // Each row is title, bookmark flag, downloaded flag: Al Ikhlas is bookmarked only, Al Asr
        // downloaded only, and An Nas both, so each list has two rows.
        String[][] rows = {{"Al Ikhlas", "1", "0"}, {"An Nas", "1", "1"}, {"Al Asr", "0", "1"}};
        for (String[] row : rows) {
            DataMp3 t = new DataMp3();
            t.setTitle(row[0]);
            t.setName(row[0]);
            // The query suffix makes each path, and so each row, distinct.
            t.setPath("http://media-api.example/sound1/audio/tone-a.mp3?" + row[0]);
            t.setLink(t.getPath());
            t.setDownloadPath(row[0] + ".mp3");
            t.setBookmark(Integer.parseInt(row[1]));
            t.setDownloaded(Integer.parseInt(row[2]));
            t.setImageLink("");
            t.setUploader("Qori Salim");
            t.setPlayBackCount("");
            // -1 marks a track with no lyric linked.
            t.setTagLirik(-1);
            dal.insertTrack(t);
        }
        dal.close();
        NavigationDrawerMain main = StartTest.launch();
        // Each tap is followed by player(), which checks that the started player shows that very
        // track.
        tapRow(main, R.id.drawer_bookmarks, "Al Ikhlas");
        player(main, "Al Ikhlas");
        tapRow(main, R.id.drawer_downloaded, "Al Asr");
        player(main, "Al Asr");
    }

    @Test
    public void myMusicListsTheMp3FilesOnTheStorageAndPlaysTheTappedFile() throws Exception {
        // HelperMp3 finds the storage by the EXTERNAL_STORAGE variable (pom.xml gives the tests a folder there).
        String storage = System.getenv("EXTERNAL_STORAGE");
        // The folder must be absolute, or the files could land under the test's working directory
        // and not where the app searches.
        assertTrue("EXTERNAL_STORAGE is not set for the tests", storage != null && new File(storage).isAbsolute());
        File music = new File(storage, "Music/qori-test");
        music.mkdirs();
        File mp3 = new File(music, "112 Al Ikhlas.mp3");
        // REPLACE_EXISTING keeps a rerun from failing on a copy left behind; finally deletes the
        // file but keeps the folder.
        Files.copy(Paths.get("stubs/server/data/archive/qori-murottal/112 Al Ikhlas.mp3"), mp3.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        try {
            NavigationDrawerMain main = StartTest.launch();
            tapRow(main, R.id.drawer_my_music, "112 Al Ikhlas.mp3");
            // The my-music row is titled by file name, and its path is the file's absolute path.
            assertEquals(mp3.getAbsolutePath(), player(main, "112 Al Ikhlas.mp3").getPath());
        } finally {
            mp3.delete();
        }
    }
}
