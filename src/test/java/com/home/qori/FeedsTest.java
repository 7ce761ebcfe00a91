/*
 * Tests three helpers that read outside hosts. XMLFeedTask fetches an RSS feed in the background
 * while showing a dialog, and hands the text back through a main-looper Handler. XMLRssItemParser
 * turns that text into Track objects, whose private fields are read back by reflection. JsonUtils
 * formats archive file sizes, and LastFMApi gives an artist's biography and big cover, or null for
 * an unknown artist.
 */
package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.home.qori.business.JsonUtils;
import com.home.qori.business.XMLFeedTask;
import com.home.qori.business.XMLRssItemParser;
import com.home.qori.loader.lastfm.LastFMApi;
import com.home.qori.models.DataMp3;
import com.home.qori.models.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Calls that nothing in the app uses yet: the remote XML fetch, the RSS parsing, Last.fm. */
public class FeedsTest extends HostTest {

    /** Track has setters only (nothing in the app reads one back): its fields, as the parser filled them. */
    static String field(Track t, String name) throws Exception {
        // The field is looked up by its declared name, so a misspelled name throws
        // NoSuchFieldException and fails the test; the cast assumes every field read here is a
        // String.
        Field f = Track.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(t);
    }

    @Test
    public void archiveRssFetchedWithItsDialogAndParsedIntoTracks() throws Exception {
        // setup() takes the activity through create, start and resume, so the task has a live
        // activity to attach its progress dialog to.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        // Bound to the main looper, this handler sees messages only while runFor or waitFor idles
        // that looper; the list is where the fetched text lands.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.getData().getString(XMLFeedTask.KEY_HANDLER));
            }
        };
        new XMLFeedTask(a, "http://archive.org/services/collection-rss.php?collection=qori-murottal", handler).execute();
        // Checked right after execute() and before any looper run, so the dialog must already be
        // showing as the task starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // waitFor idles the main looper until the handler has stored a message; by then the dialog
        // must be dismissed.
        String xml = waitFor(() -> got.isEmpty() ? null : got.get(0));
        assertFalse(dialog.isShowing());

        // The fetched text is parsed on its own here, wrapped back into a UTF-8 byte stream.
        ArrayList<Track> items = XMLRssItemParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(3, items.size());
        Track t = items.get(2);
        assertEquals("114 An Nas", field(t, "title"));
        assertEquals("https://ia800100.us.archive.org/12/items/qori-murottal/114%20An%20Nas.mp3", field(t, "path"));
        assertEquals(field(t, "path"), field(t, "downloadPath"));
        assertEquals("qori-murottal", field(t, "author"));
        // These patterns check only the shape of each value: duration a positive number with no
        // leading zero, size two or more digits, and pubDate ending in GMT.
        assertTrue(field(t, "duration").matches("[1-9][0-9]*"));
        assertTrue(field(t, "size").matches("[1-9][0-9]+"));
        assertTrue(field(t, "pubDate").endsWith("GMT"));
    }

    @Test
    public void archiveMetadataWithAFileOver2GbIsListedWithItsSize() {
        // An instance is built with the application before the static call below; the instance
        // itself is not kept.
        new JsonUtils(RuntimeEnvironment.getApplication());
        ArrayList<DataMp3> files = JsonUtils.getJsonArrayMp3("{\"d1\":\"ia800100.us.archive.org\",\"dir\":\"/12/items/qori-murottal\","
                + "\"files\":[{\"name\":\"qori-murottal.zip\",\"size\":\"3221225472\",\"format\":\"ZIP\"},"
                + "{\"name\":\"001 Al Fatihah.mp3\",\"size\":\"2097152\",\"format\":\"VBR MP3\"}]}");
        assertEquals(2, files.size());
        // 3221225472 is 3 × 1024³ and 2097152 is 2 × 1024², so the expected "3 GB" and "2 MB" show
        // sizes counted in 1024-based units, including one past the int range.
        assertEquals("3 GB", files.get(0).getSize());
        assertEquals("2 MB", files.get(1).getSize());
    }

    @Test
    public void lastFmBiographyAndBigCoverOfAnArtistAndNoneOfAnUnknownOne() {
        new JsonUtils(RuntimeEnvironment.getApplication());
        assertTrue(LastFMApi.getArtistBio("Qori Salim").startsWith("Qori Salim is a reciter"));
        assertEquals("https://lastfm.freetls.fastly.net/i/u/ar0/qori-salim.png", LastFMApi.getBigCoverUrlArtist("Qori Salim"));
        // An artist with no entry gives null from both calls, not an empty string or an exception.
        assertNull(LastFMApi.getArtistBio("Nobody Known"));
        assertNull(LastFMApi.getBigCoverUrlArtist("Nobody Known"));
    }
}
