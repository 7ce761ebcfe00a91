package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDal;
import com.home.qori.loader.CachUtil;
import com.home.qori.loader.SetupService;
import com.home.qori.models.DataMp3;
import com.home.qori.services.AudioDownloaderService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** AudioDownloaderService from the player's menu and DownloadProgressActivity; SetupService's album-art pass. */
public class DownloadTest extends HostTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Integer> percents = new ArrayList<>();
    AudioDownloaderService downloader;
    ServerSocket slow;
    final CountDownLatch more = new CountDownLatch(1), end = new CountDownLatch(1);

    @After
    public void closeSlowHost() throws Exception {
        more.countDown();
        end.countDown();
        if (slow != null) slow.close();
    }

    /** The downloader as the host starts it for the intent that the app sent last, and its progress broadcasts heard. */
    AudioDownloaderService deliver() {
        Intent sent = waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            while (i != null && !AudioDownloaderService.class.getName().equals(i.getComponent().getClassName()))
                i = shadowOf(app).getNextStartedService();
            return i;
        });
        if (downloader == null) {
            downloader = Robolectric.buildService(AudioDownloaderService.class).create().get();
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    if (i.hasExtra(AudioDownloaderService.PERCENT_KEY)) percents.add(i.getIntExtra(AudioDownloaderService.PERCENT_KEY, -1));
                }
            }, new IntentFilter(AudioDownloaderService.ACTION));
        }
        downloader.onStartCommand(sent, 0, 1);
        return downloader;
    }

    static DataMp3 row(String downloadPath) {
        TrackDal dal = new TrackDal(RuntimeEnvironment.getApplication());
        dal.getConnect();
        try {
            return dal.checkExistTrackByDownloadPath(downloadPath) ? dal.getTrackByDownloadPath(downloadPath) : null;
        } finally {
            dal.close();
        }
    }

    @Test
    public void playerDownloadsWithProgressPlaysTheFileAndRemovesIt() {
        PlayerActivity p = PlayerTest.openPlayer(PlayerTest.archiveList(), 0, null);
        String url = PlayerTest.archiveList().get(0).getDownloadPath();
        p.onOptionsItemSelected(PlayerTest.item(p, R.id.btn_action_download));
        assertTrue(PlayerTest.item(p, R.id.btn_action_remove).isVisible());
        deliver();
        DataMp3 saved = waitFor(() -> { DataMp3 r = row(url); return r != null && r.getDownloaded() == 1 ? r : null; });
        File file = new File(saved.getPath());
        assertEquals(8255, file.length());
        assertTrue(file.getParent(), file.getParentFile().getParentFile().equals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)));
        waitFor(() -> percents.contains(100));
        assertEquals(0, (int) percents.get(0));

        // the service now plays the stored file
        p.findViewById(R.id.status_bar_next).performClick();
        p.findViewById(R.id.status_bar_prev).performClick();
        waitFor(() -> PlayerTest.service.isPlay() && PlayerTest.service.getTrack().getPath().equals(file.getPath()));

        p.onOptionsItemSelected(PlayerTest.item(p, R.id.btn_action_remove));
        assertFalse(file.exists());
        assertEquals(0, row(url).getDownloaded());
        assertTrue(PlayerTest.item(p, R.id.btn_action_download).isVisible());
        // and streams it again
        p.findViewById(R.id.status_bar_next).performClick();
        p.findViewById(R.id.status_bar_prev).performClick();
        waitFor(() -> PlayerTest.service.isPlay() && PlayerTest.service.getTrack().getPath().equals(url));
    }

    /** The drawer's downloaded list shows a stored track's length each time its row is drawn. */
    @Test
    public void downloadedListShowsTheLengthOnEveryDraw() {
        DataMp3 t = PlayerTest.track("Al Ikhlas", "112%20Al%20Ikhlas.mp3", "Qori Salim");
        t.setLength("125.4");
        t.setDownloaded(TrackDal.FLAG_DOWNLOADED);
        TrackDal dal = new TrackDal(app);
        dal.getConnect();
        dal.insertTrack(t);
        dal.close();
        NavigationDrawerMain main = StartTest.launch();
        MainScreenTest.drawer(main, R.id.drawer_downloaded);
        ListView list = waitFor(() -> (ListView) MainScreenTest.shown(main).getView().findViewById(R.id.list));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("[Al Ikhlas, Length: 02:05]", texts(list.getAdapter().getView(0, null, list)).toString());
    }

    /** A host that sends a tenth of a 100000-byte file, a second tenth when told, then holds until the test ends. */
    String slowHost() throws Exception {
        slow = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = slow.accept()) {
                InputStream in = s.getInputStream();
                for (int a = 0, b = 0, c = 0, d; (d = in.read()) != -1; a = b, b = c, c = d)
                    if (a == '\r' && b == '\n' && c == '\r' && d == '\n') break;
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 100000\r\n\r\n".getBytes());
                out.write(new byte[10000]);
                out.flush();
                more.await();
                out.write(new byte[10000]);
                out.flush();
                end.await();
            } catch (Exception ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + slow.getLocalPort() + "/slow.mp3";
    }

    @Test
    public void progressScreenListsDownloadsAndCancelsThem() throws Exception {
        DataMp3 slowOne = PlayerTest.track("Slow One", slowHost(), "Qori Salim");
        DataMp3 queued = PlayerTest.archiveList().get(1);
        for (DataMp3 t : new DataMp3[]{slowOne, queued}) {
            app.startService(new Intent(app, AudioDownloaderService.class).putExtra(constants.INDEX_KEY, t));
            deliver();
        }
        waitFor(() -> percents.contains(10));

        DownloadProgressActivity screen = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
        deliver();   // its request for the list in progress
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("[Slow One, Al Ikhlas]", texts(list).toString());
        more.countDown();
        waitFor(() -> ((ProgressBar) list.getChildAt(0).findViewById(R.id.download_prg)).getProgress() == 20);

        list.getChildAt(1).findViewById(R.id.btnState).performClick();   // cancel the queued one
        deliver();
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btnState).performClick();   // and the running one
        deliver();
        end.countDown();
        waitFor(() -> list.getChildCount() == 0);
        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), app.getString(R.string.app_name));
        waitFor(() -> music.list() != null && music.list().length == 0);   // the partial file deleted
        runFor(500);
        assertNull(row(slowOne.getDownloadPath()));
        assertNull(row(queued.getDownloadPath()));
        assertTrue(shadowOf(downloader).isStoppedBySelf());
    }

    /** With the list scrolled past the running download, its progress goes to no other row. */
    @Test
    public void progressGoesToNoOtherRowWhenTheListIsScrolled() throws Exception {
        List<DataMp3> all = new ArrayList<>(List.of(PlayerTest.track("Slow One", slowHost(), "Qori Salim")));
        for (int n = 0; n < 12; n++) all.add(PlayerTest.track("Queued " + n, "queued-" + n + ".mp3", "Qori Salim"));
        for (DataMp3 t : all) {
            app.startService(new Intent(app, AudioDownloaderService.class).putExtra(constants.INDEX_KEY, t));
            deliver();
        }
        waitFor(() -> percents.contains(10));
        DownloadProgressActivity screen = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
        deliver();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 13 && list.getChildCount() > 0);
        list.setSelection(5);
        waitFor(() -> list.getFirstVisiblePosition() == 5);
        more.countDown();
        waitFor(() -> percents.contains(20));
        runFor(200);
        assertEquals("Queued 4", texts(list.getChildAt(0)).get(0));
        assertEquals(0, ((ProgressBar) list.getChildAt(0).findViewById(R.id.download_prg)).getProgress());
        downloader.onDestroy();
    }

    /** MediaStore's audio table and album art, as the host's media provider gives them. */
    public static class MediaStoreStandIn extends ContentProvider {
        static final Object[][] ROWS = {   // _id, _data, album_id, artist, is_music
                {1L, "/sdcard/Music/a.mp3", 7L, "Qori Salim", 1}, {2L, "/sdcard/Ringtones/r.mp3", 8L, "Ringer", 0},
                {3L, "/sdcard/Music/b.mp3", 9L, "No Art", 1}};
        static File art;

        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> cols = java.util.Arrays.asList("_id", "_data", "album_id", "artist", "is_music");
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] r : ROWS) {
                if ("is_music != 0".equals(selection) && (int) r[4] == 0) continue;
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) out[i] = r[cols.indexOf(projection[i])];
                c.addRow(out);
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!uri.getPath().startsWith("/external/audio/albumart/") || ContentUris.parseId(uri) != 7) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues v) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumArtPassCachesWhatMediaStoreGives() throws Exception {
        Bitmap cover = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        MediaStoreStandIn.art = new File(app.getCacheDir(), "album7.png");
        try (FileOutputStream out = new FileOutputStream(MediaStoreStandIn.art)) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

        Robolectric.buildService(SetupService.class, new Intent(app, SetupService.class)).create().startCommand(0, 1);
        File cached = new File(CachUtil.getDirectory(), CachUtil.convertUrlToFileName("Qori Salim_7"));
        waitFor(() -> cached.exists() && !SetupService.isRunning());
        byte[] png = java.nio.file.Files.readAllBytes(cached.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(250, b.getWidth());
        assertEquals(250, b.getHeight());
        assertEquals(Color.RED, b.getPixel(125, 125));
        assertEquals(1, new File(CachUtil.getDirectory()).list().length);   // not the ringtone's, none for an album without art
    }
}
