/*
 * Caches album artwork for music tracks in the background as an IntentService, whose worker thread
 * handles queued intents one at a time. onHandleIntent queries MediaStore for music tracks, builds
 * a cache file path per artist and album through CachUtil, and fetches, scales and saves artwork
 * only where that file does not exist yet. The static sIsRunning flag is set while a pass runs and
 * cleared at the end of onHandleIntent and in onDestroy; isRunning lets other code read it, and an
 * intent handled while it is set returns without work.
 */
package com.home.qori.loader;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

// Caches the album artwork of every music track whose image is not in the cache directory yet

public class SetupService extends IntentService {
    private static final String TAG = "SetupService";
    private static AtomicBoolean sIsRunning = new AtomicBoolean();

    /**
     * The argument is not used; the worker thread is always named "SetupService".
     */
    public SetupService(String name) {
        super("SetupService");
    }

    public static boolean isRunning() {
        return sIsRunning.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The no-argument constructor is the one Android calls when it starts the service.
     */
    public SetupService() {
        super("SetupService");
    }

    @Override
    public void onDestroy() {
        sIsRunning.set(false);
        super.onDestroy();
    }

    /**
     * performs the caching
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (sIsRunning.get()) {
            return;
        }
        sIsRunning.set(true);
        try {
            Cursor cursor = null;
            Bitmap albumArt = null;
            int count = 0;
            try {
                // Rows come newest first by date added, and the IS_MUSIC filter leaves out audio
                // not marked as music.
                cursor = getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.ARTIST},
                        MediaStore.Audio.Media.IS_MUSIC + " != 0",
                        null,
                        MediaStore.Audio.Media.DATE_ADDED + " DESC");

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String artist = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST)); //name and album
                        long albumId = cursor
                                .getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        // Tracks by the same artist on the same album share one key and so one
                        // cached image; artist "Adele" with album id 12 gives "Adele_12", and a
                        // null artist gives "null_12".
                        String cacheKey = artist + "_" + albumId;
                        String fileName = CachUtil.convertUrlToFileName(cacheKey);
                        String cachedPath = CachUtil.getDirectory() + File.separator
                                + fileName;
                        Log.i(TAG, "" + cachedPath);
                        Log.i(TAG, "" + cacheKey);
                        File file = new File(cachedPath);
                        if (file.exists()) {
                            Log.i(TAG, "" + cachedPath + " fffff");
                        }
                        // Existing files are never refreshed, so rerunning the service only fills
                        // in missing artwork.
                        if (!file.exists()) {
                            Log.i(TAG, "" + cachedPath + " cvvffgg");
                            try {
                                // A failure fetching one track's artwork is printed and the loop
                                // moves on to the next row.
                                albumArt = CachUtil
                                        .getArtworkQuick(
                                                SetupService.this,
                                                albumId, 250, 250);
                            } catch (Exception e) {
                                e.printStackTrace();
                                albumArt = null;
                            }
                            if (null != albumArt) {
                                try {
                                    // The image is forced to exactly 250 by 250 pixels without
                                    // filtering before it is saved under the cache key.
                                    albumArt = Bitmap.createScaledBitmap(albumArt, 250, 250, false);
                                    CachUtil.saveBmpToSd(albumArt, cacheKey);
                                    if (++count >= 5) {
                                        count = 0;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed however the loop ends.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the flag here lets the next queued intent run a new pass.
        sIsRunning.set(false);

    }

}
