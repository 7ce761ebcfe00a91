package com.home.qori;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import com.home.qori.services.ExoPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: Robolectric runs the app; the stand-in server (stubs/server) answers for the outside hosts;
 * MediaPlayer, the host's decoder, is given media info for every data source, as a device's decoder would read it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    @Before
    public void hostDecoder() {
        ShadowMediaPlayer.setMediaInfoProvider(HostTest::mediaInfo);
    }

    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        return new ShadowMediaPlayer.MediaInfo(60000, 10);
    }

    /**
     * Runs the main looper, its clock going on 50 ms a round, until the condition holds (background tasks post back
     * to it), or fails after 20 s.
     */
    public static <T> T waitFor(Callable<T> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            runFor(50);
            try {
                T v = condition.call();
                if (v != null && !Boolean.FALSE.equals(v)) return v;
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Lets the main looper run its delayed messages for the given time (timers, delayed posts). */
    public static void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Starts the activity that the given one started last, as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = waitFor(() -> shadowOf(from).getNextStartedActivity());
        if (!type.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("started " + i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The host's part: the system binds the player's screen to the player service, which is returned. */
    public static ExoPlayerService bindPlayerService() {
        ExoPlayerService service = Robolectric.buildService(ExoPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ExoPlayerService.class), service.onBind(null));
        return service;
    }

    /** Sets a switch of the stand-in server (see stubs/server/StandInServer.java). */
    public static void server(String query) throws Exception {
        try (InputStream in = new URL("http://stand-in.control/control?" + query).openStream()) {
            in.readAllBytes();
        }
    }
}
