/*
 * Drives PlayerActivity with a real ExoPlayerService bound through HostTest, whose MediaPlayer
 * reports every source as 60000 ms long, so a track ends after about 61 s of looper time. Each
 * opener rebinds and sets the shared static service, which the tests and their waitFor conditions
 * then read. Tests act through the player's buttons, its seek bar callbacks and options menu,
 * phone-state broadcasts, and onStartCommand intents like those the notification buttons send.
 */
package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDal;
import com.home.qori.models.DataMp3;
import com.home.qori.services.ExoPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;

/** The player (PlayerActivity bound to ExoPlayerService) and the service's notification actions. */
public class PlayerTest extends HostTest {
    /**
     * File names are appended to this base unless they are full URLs already.
     */
    static final String ARCHIVE = "http://ia800100.us.archive.org/12/items/qori-murottal/";
    /**
     * Shared by helpers and tests; each bindPlayerService call replaces it, so it must be set
     * before any waitFor condition reads it.
     */
    static ExoPlayerService service;

    /** An archive track as ActivityMp3Channel hands it to the player. */
    static DataMp3 track(String title, String file, String uploader) {
        DataMp3 t = new DataMp3();
        t.setTitle(title);
        // A name already starting with "http" is used as is; the same path is copied to link and
        // download path, so the download path used as the bookmark key is the URL itself.
        t.setPath(file.startsWith("http") ? file : ARCHIVE + file);
        t.setLink(t.getPath());
        t.setDownloadPath(t.getPath());
        t.setImageLink("http://app-data.example/thumb.jpg");
        t.setUploader(uploader);
        t.setPlayBackCount("UnKnown");
        // -1 means no lyric is linked yet.
        t.setTagLirik(-1);
        return t;
    }

    /**
     * Three tracks in a fixed order, indexes 0 to 2, which the wrap-around and modulo 3 checks
     * depend on.
     */
    static ArrayList<DataMp3> archiveList() {
        ArrayList<DataMp3> l = new ArrayList<>();
        l.add(track("Al Fatihah", "001%20Al%20Fatihah.mp3", "Murottal Archive"));
        l.add(track("Al Ikhlas", "112%20Al%20Ikhlas.mp3", "Murottal Archive"));
        l.add(track("An Nas", "114%20An%20Nas.mp3", "Murottal Archive"));
        return l;
    }

    /** Opens PlayerActivity as the lists do; its binding gets a real ExoPlayerService, as the host would give. */
    static PlayerActivity openPlayer(ArrayList<DataMp3> tracks, int pos, android.os.Bundle extra) {
        // The service is bound before the activity is built, so the activity's bind in onCreate
        // connects to this service.
        service = bindPlayerService();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        if (extra != null) it.putExtras(extra);
        it.putExtra(constants.TRACKS_KEY, tracks);
        // "keypos" is the index of the track the player starts on.
        it.putExtra("keypos", pos);
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
        // Returns only once the activity holds its service and playback has begun; tests touch
        // controls after this point.
        waitFor(() -> p.playerService != null && service.isPlay());
        return p;
    }

    static String title(PlayerActivity p) {
        return String.valueOf(p.getSupportActionBar().getTitle());
    }

    static MenuItem item(PlayerActivity p, int id) {
        // The options menu is rebuilt and the looper run briefly, so item visibility matches the
        // current bookmark state.
        p.invalidateOptionsMenu();
        runFor(10);
        return shadowOf(p).getOptionsMenu().findItem(id);
    }

    @Test
    public void playsTheListWithItsControls() {
        PlayerActivity p = openPlayer(archiveList(), 1, null);
        assertEquals("AL IKHLAS", title(p));
        assertTrue(texts(p.findViewById(R.id.content)).toString().contains("By: Murottal Archive"));
        // "01:00" is the 60000 ms track length in mm:ss, which shows the duration has arrived from
        // the service.
        waitFor(() -> ((TextView) p.findViewById(R.id.title_duration)).getText().toString().equals("01:00"));

        // One button both pauses and resumes.
        p.findViewById(R.id.status_bar_play).performClick();
        waitFor(() -> !service.isPlay());
        p.findViewById(R.id.status_bar_play).performClick();
        waitFor(() -> service.isPlay());

        p.findViewById(R.id.status_bar_next).performClick();
        waitFor(() -> title(p).equals("AN NAS") && service.isPlay());
        // From the last index, 2, next goes to 0; from 0, prev goes back to 2.
        p.findViewById(R.id.status_bar_next).performClick();   // wraps to the first
        waitFor(() -> title(p).equals("AL FATIHAH"));
        p.findViewById(R.id.status_bar_prev).performClick();   // and back to the last
        waitFor(() -> title(p).equals("AN NAS") && service.isPlay());

        // the song list: its third entry plays the third track
        p.findViewById(R.id.menu_item1).performClick();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rv = list.getRecyclerView();
        // The list dialog's RecyclerView gets one child per track, three here.
        waitFor(() -> rv.getChildCount() == 3);
        rv.getChildAt(0).performClick();
        waitFor(() -> title(p).equals("AL FATIHAH") && service.getPosindexlagu() == 0);

        // a drag of the seek bar to its middle seeks to the middle of the track
        SeekBar bar = p.findViewById(R.id.prgTrack);
        waitFor(() -> service.isPlay());
        // The bar's scale treats 50 as half the track: 50 seeks to 30000 of 60000 ms while
        // dragging, and 75 on release seeks to 45000, each within 1000 ms.
        p.onStartTrackingTouch(bar);
        p.onProgressChanged(bar, 50, true);
        runFor(100);
        assertEquals(30000, service.getElapsedTime(), 1000);
        bar.setProgress(75);
        p.onStopTrackingTouch(bar);
        runFor(100);
        assertEquals(45000, service.getElapsedTime(), 1000);
        // The player's polling then moves the bar on from where the seek left it.
        waitFor(() -> bar.getProgress() >= 75);
    }

    @Test
    public void aDestroyedPlayerUnbindsAndStopsPollingWhileTheStartedServicePlaysOn() {
        service = bindPlayerService();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        it.putExtra(constants.TRACKS_KEY, archiveList());
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, it).setup();
        // A pending message 0 on the handler is the player's position polling.
        waitFor(() -> service.isPlay() && c.get().handler.hasMessages(0));   // polling
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getAction() != null).findFirst().get();   // the service started itself
        assertEquals(ExoPlayerService.class.getName(), started.getComponent().getClassName());
        // START_STICKY asks the system to restart the service after it is killed.
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(started, 0, 1));
        // After destroy, no polling message is left and exactly one connection is unbound, while
        // playback goes on for another second.
        c.pause().stop().destroy();
        assertFalse(c.get().handler.hasMessages(0));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        runFor(1000);
        assertTrue(service.isPlay());
    }

    @Test
    public void aFailedStreamLeavesTheSeekBarHarmless() {
        // The error is tied to the first track's exact data source, so only that track fails to
        // load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(ARCHIVE + "001%20Al%20Fatihah.mp3")), new IOException("network down"));
        service = bindPlayerService();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        it.putExtra(constants.TRACKS_KEY, archiveList());
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
        // waitFor returns once getErrorLink() reports true.
        waitFor(() -> service.getErrorLink());
        SeekBar bar = p.findViewById(R.id.prgTrack);
        // Seek callbacks on a failed stream must not throw, and the next track must still load.
        p.onStartTrackingTouch(bar);
        p.onProgressChanged(bar, 50, true);
        p.onStopTrackingTouch(bar);
        p.findViewById(R.id.status_bar_next).performClick();   // the next track still plays
        waitFor(() -> title(p).equals("AL IKHLAS") && service.isPlay());
    }

    @Test
    public void repeatModesAndShuffle() {
        android.content.SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the saved shuffle is in place before the player opens.
        pref.edit().putBoolean("is_shuffle_play", true).commit();
        PlayerActivity p = openPlayer(archiveList(), 0, null);
        assertTrue(service.getShuffle());   // the saved shuffle, as its button shows, reaches the service
        // With shuffle on, each of four next taps must land on a different index than before,
        // never the same track again.
        for (int i = 0; i < 4; i++) {
            int before = service.getPosindexlagu();
            p.findViewById(R.id.status_bar_next).performClick();
            assertNotEquals(before, (int) service.getPosindexlagu());
        }
        p.findViewById(R.id.btn_shuffle).performClick();
        assertFalse(service.getShuffle());
        // Turning shuffle off also writes false to the saved preference.
        assertFalse(pref.getBoolean("is_shuffle_play", true));

        // saved default 1: at its end the list goes on
        int at = service.getPosindexlagu();
        waitFor(() -> service.isPlay());
        runFor(61000);
        // The next index wraps modulo 3, so from 2 it goes to 0.
        waitFor(() -> service.getPosindexlagu() == (at + 1) % 3 && service.isPlay());
        // 1 -> 2: the track repeats
        p.findViewById(R.id.btn_replay).performClick();
        // The button steps the mode 1 to 2 to 0; in mode 2 the track repeats, so after another end
        // the index is unchanged.
        assertEquals(2, pref.getInt("is_replaying_play", -1));
        runFor(61000);
        waitFor(() -> service.isPlay());
        assertEquals((at + 1) % 3, (int) service.getPosindexlagu());
        // 2 -> 0: it stops at its end
        p.findViewById(R.id.btn_replay).performClick();
        runFor(61000);
        // In mode 0, playback stops at the track's end and the index stays where it was.
        waitFor(() -> !service.isPlay());
        assertEquals((at + 1) % 3, (int) service.getPosindexlagu());
    }

    @Test
    public void bookmarkSetsAndClears() {
        PlayerActivity p = openPlayer(archiveList(), 2, null);
        String key = archiveList().get(2).getDownloadPath();
        assertTrue(item(p, R.id.btn_action_bookmark).isVisible());
        p.onOptionsItemSelected(item(p, R.id.btn_action_bookmark));
        TrackDal dal = new TrackDal(p);
        dal.getConnect();
        // The bookmark is kept on the row found by download path with flag 1; un-bookmarking sets
        // the flag to 0 and keeps the row, so exactly one row exists.
        assertTrue(dal.checkExisTrackByDownloadPathAndBookmarkFlag(key, 1));
        assertTrue(item(p, R.id.btn_action_un_bookmark).isVisible());
        assertFalse(item(p, R.id.btn_action_bookmark).isVisible());

        p.onOptionsItemSelected(item(p, R.id.btn_action_un_bookmark));
        assertTrue(dal.checkExisTrackByDownloadPathAndBookmarkFlag(key, 0));
        assertEquals(1, dal.getTracks().size());
        dal.close();
        assertTrue(item(p, R.id.btn_action_bookmark).isVisible());
    }

    @Test
    public void notificationActionsMoveTheService() {
        openPlayer(archiveList(), 0, null);
        // While playing, the service runs in the foreground with a notification.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        service.onStartCommand(null, 0, 1);   // the system's restart of a sticky service brings no intent
        service.onStartCommand(new Intent("com.home.qori.services.next"), 0, 2);
        waitFor(() -> service.getPosindexlagu() == 1 && service.isPlay());
        // isStoppedBySelf stays false: a track change does not stop the service.
        assertFalse(shadowOf(service).isStoppedBySelf());   // a track change keeps the service
        service.onStartCommand(new Intent("com.home.qori.services.play"), 0, 3);
        waitFor(() -> !service.isPlay());
        service.onStartCommand(new Intent("com.home.qori.services.play"), 0, 4);
        waitFor(() -> service.isPlay());
        service.onStartCommand(new Intent("com.home.qori.services.prev"), 0, 5);
        waitFor(() -> service.getPosindexlagu() == 0 && service.isPlay());
        service.onStartCommand(new Intent("com.home.qori.services.stopforeground"), 0, 6);
        assertFalse(service.isPlay());
        // stopforeground both stops playback and stops the service itself; a later play intent
        // does not start it again.
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onStartCommand(new Intent("com.home.qori.services.play"), 0, 7);   // the closed player stays closed
        assertFalse(service.isPlay());
    }

    @Test
    public void pausedWhileTheNextTrackLoadsStaysPaused() {
        openPlayer(archiveList(), 0, null);
        // Next, then play pressed twice before loading ends, so the play toggle lands on paused.
        service.onStartCommand(new Intent("com.home.qori.services.next"), 0, 2);
        service.onStartCommand(new Intent("com.home.qori.services.play"), 0, 3);   // play, then pause while it loads
        service.onStartCommand(new Intent("com.home.qori.services.play"), 0, 4);
        // A total time of 60000 marks the track as loaded; the next 500 ms check that nothing
        // starts playback on its own afterwards.
        waitFor(() -> service.getTotalTime() == 60000);
        runFor(500);
        assertFalse(service.isPlay());
        service.onStartCommand(new Intent("com.home.qori.services.play"), 0, 5);   // the toggle resumes
        waitFor(() -> service.isPlay());
    }

    static void call(String state) {
        // Phone-state broadcasts, as the telephony system sends them; 100 ms lets the receiver
        // run.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        runFor(100);
    }

    @Test
    public void aCallResumesOnlyWhatItPaused() {
        PlayerActivity p = openPlayer(archiveList(), 0, null);
        // Ringing pauses playback and idle resumes it, because that pause came from the call.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(service.isPlay());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        waitFor(() -> service.isPlay());
        p.findViewById(R.id.status_bar_play).performClick();   // the user pauses
        waitFor(() -> !service.isPlay());
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        // The user had paused before this call, so its end leaves playback paused.
        assertFalse(service.isPlay());
    }
}
