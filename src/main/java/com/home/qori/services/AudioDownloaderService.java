package com.home.qori.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.home.qori.R;
import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDal;
import com.home.qori.models.DataMp3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads tracks into the app's folder in the device's music folder, one at a time in the order
 * asked, and tells DownloadProgressActivity how they go.
 * <ul>
 * <li>INDEX_KEY with a DataMp3: queue its download; while it runs, ACTION broadcasts carry
 * DOWNLOAD_PATH and PERCENT_KEY; when it is done its TrackDal row (matched on the download path,
 * inserted if missing) gets the local file as path and downloaded 1; a failure broadcasts
 * ERROR_DOWNLOAD.</li>
 * <li>TRACKS_KEY "ok": broadcast the list in progress under TRACKS_KEY.</li>
 * <li>STOP_ID_KEY with the DataMp3 under TRACKS_KEY: cancel that download and delete its partial
 * file.</li>
 * </ul>
 */
public class AudioDownloaderService extends Service {
    private static final String TAG = "AudioDownloaderService";
    public static final String ACTION = "com.bk.lrandom.multilpodcast.audiodownloaderService";
    public static final String DOWNLOAD_PATH = "DOWNLOAD_PATH";
    public static final String PERCENT_KEY = "PERCENT_KEY";
    public static final String ERROR_DOWNLOAD = "ERROR_DOWNLOAD";
    public static final String STOP_ID_KEY = "STOP_ID_KEY";
    private static final int BUFFER_SIZE = 8192;
    private static final int MAX_REDIRECTS = 5;

    /** One worker, so downloads run one after another. */
    private ExecutorService executor;
    private final Object lock = new Object();
    /** The downloads queued or running, in the order asked. Guarded by lock. */
    private final ArrayList<DataMp3> downloads = new ArrayList<DataMp3>();
    /** The task of each download, by its key (see keyOf). Guarded by lock. */
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (lock) {
            lastStartId = startId;
        }
        if (intent == null) {
            stopIfIdle(startId);
            return START_NOT_STICKY;
        }
        if (intent.hasExtra(STOP_ID_KEY)) {
            Object extra = intent.getSerializableExtra(constants.TRACKS_KEY);
            if (extra instanceof DataMp3) {
                cancel((DataMp3) extra);
            }
            stopIfIdle(startId);
        } else if (intent.hasExtra(constants.INDEX_KEY)) {
            Object extra = intent.getSerializableExtra(constants.INDEX_KEY);
            if (extra instanceof DataMp3) {
                enqueue((DataMp3) extra);
            }
            stopIfIdle(startId);
        } else if (intent.hasExtra(constants.TRACKS_KEY)) {
            sendList();
            stopIfIdle(startId);
        } else {
            stopIfIdle(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            for (DownloadTask task : tasks.values()) {
                task.cancelled = true;
            }
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    /** The download path identifies a download; a track without one is known by its path. */
    private static String keyOf(DataMp3 track) {
        String key = track.getDownloadPath();
        if (key == null || key.isEmpty()) {
            key = track.getPath();
        }
        return key == null ? "" : key;
    }

    private void enqueue(DataMp3 track) {
        String key = keyOf(track);
        if (key.isEmpty()) {
            broadcastError(track);
            return;
        }
        DownloadTask task;
        synchronized (lock) {
            if (tasks.containsKey(key)) {
                // Already queued or running.
                return;
            }
            task = new DownloadTask(track, key);
            tasks.put(key, task);
            downloads.add(track);
        }
        executor.execute(task);
        sendList();
    }

    private void cancel(DataMp3 track) {
        String key = keyOf(track);
        synchronized (lock) {
            DownloadTask task = tasks.get(key);
            if (task != null) {
                // A running task stops at its next read and deletes its file; a queued one never
                // starts.
                task.cancelled = true;
                finish(task);
            }
        }
    }

    /** Called with lock held: drops the task from the list in progress. */
    private void finish(DownloadTask task) {
        if (tasks.get(task.key) == task) {
            tasks.remove(task.key);
        }
        downloads.remove(task.track);
    }

    private void stopIfIdle(int startId) {
        synchronized (lock) {
            if (downloads.isEmpty()) {
                stopSelf(startId);
            }
        }
    }

    private void sendList() {
        ArrayList<DataMp3> copy;
        synchronized (lock) {
            copy = new ArrayList<DataMp3>(downloads);
        }
        Intent intent = new Intent(ACTION);
        intent.putExtra(constants.TRACKS_KEY, copy);
        sendBroadcast(intent);
    }

    private void broadcastProgress(DataMp3 track, int percent) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(DOWNLOAD_PATH, track.getDownloadPath());
        intent.putExtra(PERCENT_KEY, percent);
        sendBroadcast(intent);
    }

    private void broadcastError(DataMp3 track) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(DOWNLOAD_PATH, track.getDownloadPath());
        intent.putExtra(ERROR_DOWNLOAD, 1);
        sendBroadcast(intent);
    }

    /** The app's folder in the device's music folder, made when missing. */
    private File getMusicFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A file for the track in the music folder: its title with characters that a file name can't
     * hold replaced, the URL's extension (mp3 when it has none), and " (n)" added when taken.
     */
    private File targetFile(DataMp3 track, String url) {
        String name = track.getTitle();
        if (name == null || name.trim().isEmpty()) {
            name = "track";
        }
        name = name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        if (name.length() > 100) {
            name = name.substring(0, 100);
        }
        String ext = "mp3";
        try {
            String last = new URL(url).getPath();
            last = last.substring(last.lastIndexOf('/') + 1);
            int dot = last.lastIndexOf('.');
            if (dot > 0 && last.substring(dot + 1).matches("[A-Za-z0-9]{2,4}")) {
                ext = last.substring(dot + 1).toLowerCase();
            }
        } catch (Exception ignored) {
        }
        File dir = getMusicFolder();
        File file = new File(dir, name + "." + ext);
        int n = 1;
        while (file.exists()) {
            file = new File(dir, name + " (" + n + ")." + ext);
            n++;
        }
        return file;
    }

    /** Opens the URL, following redirects also between http and https. */
    private static HttpURLConnection open(String url) throws Exception {
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
                url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
                conn.disconnect();
                continue;
            }
            return conn;
        }
        throw new Exception("too many redirects");
    }

    private class DownloadTask implements Runnable {
        final DataMp3 track;
        final String key;
        volatile boolean cancelled = false;

        DownloadTask(DataMp3 track, String key) {
            this.track = track;
            this.key = key;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            String url = track.getPath();
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                url = track.getDownloadPath();
            }
            File file = null;
            HttpURLConnection conn = null;
            try {
                conn = open(url);
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new Exception("HTTP " + code + " for " + url);
                }
                long total = conn.getContentLength();
                file = targetFile(track, url);
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    long read = 0;
                    int lastPercent = -1;
                    int n;
                    broadcastProgress(track, 0);
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        if (total > 0) {
                            int percent = (int) (read * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                broadcastProgress(track, percent);
                            }
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (cancelled) {
                    file.delete();
                    Log.i(TAG, "cancelled " + key);
                    return;
                }
                broadcastProgress(track, 100);
                markDownloaded(file);
                Log.i(TAG, "downloaded " + key + " to " + file);
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + key, e);
                if (file != null) {
                    file.delete();
                }
                if (!cancelled) {
                    broadcastError(track);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                synchronized (lock) {
                    finish(this);
                }
                if (!cancelled) {
                    sendList();
                }
                synchronized (lock) {
                    if (downloads.isEmpty()) {
                        stopSelf(lastStartId);
                    }
                }
            }
        }

        /**
         * The row with this download path gets the local file as path and downloaded 1; a track
         * with no row is inserted so.
         */
        private void markDownloaded(File file) {
            DataMp3 saved = track;
            if (saved.getDownloadPath() == null || saved.getDownloadPath().isEmpty()) {
                saved.setDownloadPath(key);
            }
            saved.setPath(file.getAbsolutePath());
            saved.setDownloaded(TrackDal.FLAG_DOWNLOADED);
            TrackDal dal = new TrackDal(AudioDownloaderService.this);
            dal.getConnect();
            try {
                if (dal.checkExistTrackByDownloadPath(saved.getDownloadPath())) {
                    dal.updateDownloadedByDownloadPath(saved);
                } else {
                    dal.insertTrack(saved);
                }
            } finally {
                dal.close();
            }
        }
    }
}
