/*
 * Checks PlayerActivity's lyric panel against each of its sources. One source is a row in the
 * TrackDalLirics store, written through AzLyrics.AESStringText as the app stores it. Another is
 * text carried on the DataMp3 itself, and the rest are lookups started from the "Get Liric" menu
 * item. Helpers read the panel's text and visibility, and the lyric tag that TrackDal keeps on a
 * track's row: the stored lyric's id, or -1 once cleared.
 */
package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDal;
import com.home.qori.dals.TrackDalLirics;
import com.home.qori.loader.lastfm.AzLyrics;
import com.home.qori.models.DataMp3;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The player's lyrics, found at once (locally) or on request (locally, then AzLyrics' two forms, then MetroSongLyrics). */
public class LyricsTest extends HostTest {

    static String lyric(PlayerActivity p) {
        return ((TextView) p.findViewById(R.id.content_liric)).getText().toString();
    }

    /**
     * Both halves must hold, the lyric view visible and the placeholder gone, so a panel caught
     * halfway through switching does not count as shown.
     */
    static boolean shown(PlayerActivity p) {
        return p.findViewById(R.id.liric_yes).getVisibility() == View.VISIBLE
                && p.findViewById(R.id.liric_no).getVisibility() == View.GONE;
    }

    /**
     * Opens and closes its own TrackDal connection for each read; the tag is looked up by the
     * track's path.
     */
    static int storedTag(String path) {
        TrackDal dal = new TrackDal(RuntimeEnvironment.getApplication());
        dal.getConnect();
        int tag = dal.checkTagLirik(path);
        dal.close();
        return tag;
    }

    /**
     * Builds a mutable ArrayList, the type the player's intent extra is given.
     */
    static ArrayList<DataMp3> list(DataMp3... tracks) {
        ArrayList<DataMp3> l = new ArrayList<>();
        for (DataMp3 t : tracks) l.add(t);
        return l;
    }

    @Test
    public void foundAtOnceLocallyOrCarriedByTheTrack() {
        TrackDalLirics store = new TrackDalLirics(RuntimeEnvironment.getApplication());
        store.getConnect();
        // The row id returned here is compared later with the tag kept on the track's row, which
        // ties the two tables together.
        long id = store.insertTrack("Al Fatihah", "Murottal Archive", AzLyrics.AESStringText("<pre>Alhamdu lillahi rabbil alamin<br></pre>"), 0);
        store.close();
        DataMp3 fatihah = PlayerTest.track("Al Fatihah", "001%20Al%20Fatihah.mp3", "Murottal Archive");
        DataMp3 carried = PlayerTest.track("An Nas", "114%20An%20Nas.mp3", "Media Server");
        // The bold tags are absent from the shown text checked at the end, so the carried lyric is
        // shown as rendered HTML, not as raw markup.
        carried.setTextLirik("<b>Qul audhu</b> bi rabbin nas");
        Bundle auto = new Bundle();
        // With LIRIK_KEY set to true, the player looks up the lyric as it opens, with no menu tap.
        auto.putBoolean(constants.LIRIK_KEY, true);

        PlayerActivity p = PlayerTest.openPlayer(list(fatihah, carried), 0, auto);
        waitFor(() -> shown(p) && lyric(p).contains("Alhamdu lillahi rabbil alamin"));
        assertEquals("Al Fatihah", ((TextView) p.findViewById(R.id.title_liric)).getText().toString());
        // insertTrack returns a long and the tag is an int, hence the cast.
        assertEquals((int) id, storedTag(fatihah.getPath()));   // kept on the track's row for the next visit

        p.findViewById(R.id.status_bar_next).performClick();
        // The action bar shows the title upper-cased; the carried lyric then shows with no request
        // at all.
        waitFor(() -> PlayerTest.title(p).equals("AN NAS"));
        assertTrue(shown(p));
        assertEquals("Qul audhu bi rabbin nas", lyric(p));
    }

    @Test
    public void onRequestFoundLocallyForATitleEndingInAHyphen() {
        TrackDalLirics store = new TrackDalLirics(RuntimeEnvironment.getApplication());
        store.getConnect();
        store.insertTrack("Al Fatihah", "Murottal Archive", AzLyrics.AESStringText("<pre>Alhamdu lillahi rabbil alamin<br></pre>"), 0);
        store.close();
        // The track's title ends in " -" while the stored row's title does not, yet the lookup
        // still finds the row.
        PlayerActivity p = PlayerTest.openPlayer(list(PlayerTest.track("Al Fatihah -", "001%20Al%20Fatihah.mp3", "Murottal Archive")), 0, null);
        p.findViewById(R.id.menu_item3).performClick();   // "Get Liric"
        waitFor(() -> shown(p) && lyric(p).contains("Alhamdu lillahi rabbil alamin"));
    }

    @Test
    public void onRequestAzLyricsSecondFormThenClosed() {
        DataMp3 t = PlayerTest.track("Al Ikhlas - Qori Hanif", "112%20Al%20Ikhlas.mp3", "Qori Hanif");
        PlayerActivity p = PlayerTest.openPlayer(list(t), 0, null);
        // Before any request, the placeholder half of the panel is the visible one.
        assertEquals(View.VISIBLE, p.findViewById(R.id.liric_no).getVisibility());
        p.findViewById(R.id.menu_item3).performClick();   // "Get Liric": not stored, form 1 misses, form 2 finds it
        waitFor(() -> shown(p));
        assertTrue(lyric(p), lyric(p).contains("Qul huwal lahu ahad"));
        // The track title "Al Ikhlas - Qori Hanif" is shown split into title and artist views at
        // the hyphen.
        assertEquals("Al Ikhlas", ((TextView) p.findViewById(R.id.title_liric)).getText().toString());
        assertEquals("Qori Hanif", ((TextView) p.findViewById(R.id.artis_liric)).getText().toString());
        int tag = storedTag(t.getPath());
        // A positive tag shows that the found lyric was stored and linked to the track's row.
        assertTrue(tag > 0);

        // The same menu item now closes the lyric: the placeholder returns and the tag goes back
        // to -1.
        p.findViewById(R.id.menu_item3).performClick();   // "Close Lyric"
        assertEquals(View.VISIBLE, p.findViewById(R.id.liric_no).getVisibility());
        assertEquals(-1, storedTag(t.getPath()));
    }

    @Test
    public void onRequestMetroLyricsWhenAzLyricsMisses() {
        DataMp3 nas = PlayerTest.track("An Nas", "114%20An%20Nas.mp3", "Qori Zahra");
        DataMp3 kautsar = PlayerTest.track("Al Kautsar", "http://ia800100.us.archive.org/12/items/qori-juz-amma/108%20Al%20Kautsar.mp3", "Qori Zahra");
        PlayerActivity p = PlayerTest.openPlayer(list(nas, kautsar), 0, null);
        p.findViewById(R.id.menu_item3).performClick();
        waitFor(() -> shown(p));
        assertTrue(lyric(p), lyric(p).contains("Qul audhu bi rabbin nas"));
        TrackDalLirics store = new TrackDalLirics(p);
        store.getConnect();
        // Exactly one lyric row exists, the An Nas one found on request, so nothing else got
        // stored.
        assertEquals(1, store.getTracks().size());
        // The lyric is read back through getTracksByID and matched as plain text, so the stored
        // encrypted form is decoded on read.
        assertTrue(store.getTracksByID(storedTag(nas.getPath())).getLiric().contains("Malikin nas"));   // stored encrypted, read back
        store.close();

        // a lyric no site carries: the user is told
        p.findViewById(R.id.status_bar_next).performClick();
        // Both conditions are awaited because the new track has no lyric, so the panel must also
        // switch off.
        waitFor(() -> PlayerTest.title(p).equals("AL KAUTSAR") && !shown(p));
        p.findViewById(R.id.menu_item3).performClick();
        // Only the toast's prefix is checked; the panel stays on its placeholder afterwards.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Liric not found"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.liric_no).getVisibility());
    }
}
