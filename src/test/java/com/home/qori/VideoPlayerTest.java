/*
 * Checks com.mineza's VideoPlayer on YouTube and Vimeo page URLs. The right stream must reach
 * MediaPlayer, the HD button must restart on the other stream at the kept position, and the
 * controller buttons must act. It also checks that the MediaPlayer is released when the player is
 * destroyed, and that unknown or failing videos end with a toast. A ShadowMediaPlayer info
 * provider installed before each case records every data source in order, so assertions read the
 * last entry of sources to see which stream was chosen.
 */
package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mineza.VideoPlayer;
import com.mineza.player.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The video player (com.mineza) on the streams that the stand-in lists for YouTube and Vimeo. */
public class VideoPlayerTest extends HostTest {
    /** The data sources that MediaPlayer was given, in order. */
    final List<DataSource> sources = new CopyOnWriteArrayList<>();

    @Before
    public void recordSources() {
        // Called for each data source set on a shadowed MediaPlayer. It records the source first,
        // then returns mediaInfo(source) so that playback can go on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return mediaInfo(source);
        });
    }

    VideoPlayerActivity play(String url) {
        // Starts the player as app code would, from a plain activity through
        // VideoPlayer.context(...).play(url), then builds the activity that call started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayer.context(from).play(url);
        return next(from, VideoPlayerActivity.class);
    }

    /** Plays the SD stream (the first start), then the HD toggle restarts on the HD stream at the same position. */
    VideoPlayerActivity playsAndTogglesHd(String url, String title, String sd, String hd) {
        VideoPlayerActivity player = play(url);
        waitFor(player::isPlaying);
        // The last recorded source is the newest one, and the first start must use the sd URL.
        assertEquals(DataSource.toDataSource(sd), sources.get(sources.size() - 1));
        assertTrue(texts(player.getWindow().getDecorView()).contains(title));

        // Five seconds of playback make the position handed to the HD player at least 5000 ms,
        // which is checked after the restart.
        runFor(5000);
        player.findViewById(com.mineza.R.id.mineza_hd).performClick();
        // The toggle finishes this activity and starts a new one instead of switching the stream
        // in place.
        assertTrue(player.isFinishing());
        VideoPlayerActivity hdPlayer = next(player, VideoPlayerActivity.class);
        waitFor(hdPlayer::isPlaying);
        assertEquals(DataSource.toDataSource(hd), sources.get(sources.size() - 1));
        assertTrue("at " + hdPlayer.getCurrentPosition(), hdPlayer.getCurrentPosition() >= 5000);
        assertTrue(texts(hdPlayer.getWindow().getDecorView()).contains(title));
        return hdPlayer;
    }

    @Test
    public void youTubeWatchUrlPlaysItsStreamAndHdToggleSwitchesStreamAndControllerPlays() {
        VideoPlayerActivity player = playsAndTogglesHd("https://www.youtube.com/watch?v=dQmur0ttal1", "Murottal Al Fatihah Qori Salim",
                "https://r1.googlevideo.com/videoplayback?id=dQmur0ttal1&itag=18",
                "https://r1.googlevideo.com/videoplayback?id=dQmur0ttal1&itag=22");
        // the controller: pause and play, a step forward
        player.findViewById(com.mineza.R.id.mineza_pause).performClick();
        assertFalse(player.isPlaying());
        player.findViewById(com.mineza.R.id.mineza_pause).performClick();
        assertTrue(player.isPlaying());
        int at = player.getCurrentPosition();
        // mineza_next must move forward by at least 10000 ms from the position taken just before.
        // runFor(100) gives the seek time to land.
        player.findViewById(com.mineza.R.id.mineza_next).performClick();
        runFor(100);
        assertTrue("at " + player.getCurrentPosition(), player.getCurrentPosition() >= at + 10000);
    }

    @Test
    public void vimeoUrlPlaysItsStreamAndHdToggleSwitchesStream() {
        playsAndTogglesHd("https://vimeo.com/76979871", "Murottal Al Fatihah (Vimeo)",
                "https://vod-progressive.akamaized.net/exp/76979871/360p.mp4",
                "https://vod-progressive.akamaized.net/exp/76979871/720p.mp4");
    }

    @Test
    public void leavingThePlayerReleasesItsMediaPlayer() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Records the shadow of each MediaPlayer created. Exactly one must exist, and after pause,
        // stop and destroy it must be in END, the state a MediaPlayer enters once released.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayer.context(from).play("https://vimeo.com/76979871");
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                waitFor(() -> shadowOf(from).getNextStartedActivity())).setup();
        waitFor(player.get()::isPlaying);
        player.pause().stop().destroy();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void unknownVideoShowsCannotLoadAndFinishes() {
        // Three cases that find no stream: an unknown YouTube id, an unknown Vimeo id, and a URL
        // that is neither YouTube nor Vimeo.
        for (String url : new String[]{"https://www.youtube.com/watch?v=noSuchVid00", "https://vimeo.com/1",
                "http://example.com/video.mp4"}) {
            // Cleared on each pass so that the toast checked belongs to this URL and not the one
            // before.
            ShadowToast.reset();
            VideoPlayerActivity player = play(url);
            waitFor(player::isFinishing);
            assertEquals(url, player.getString(R.string.msg_cannot_load_video), ShadowToast.getTextOfLatestToast());
            // No data source may ever reach MediaPlayer. The list spans every pass, so one stray
            // source fails all later URLs too.
            assertTrue(url, sources.isEmpty());
        }
    }

    @Test
    public void streamThatFailsToLoadShowsCannotLoadAndFinishes() {
        // Makes setting the Vimeo video's first (sd) stream throw, so the load fails after the
        // video itself was found.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://vod-progressive.akamaized.net/exp/76979871/360p.mp4"),
                new IOException("no such stream"));
        VideoPlayerActivity player = play("https://vimeo.com/76979871");
        waitFor(player::isFinishing);
        assertEquals(player.getString(R.string.msg_cannot_load_video), ShadowToast.getTextOfLatestToast());
    }
}
