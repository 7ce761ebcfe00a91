package com.home.qori.loader;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.home.qori.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The artwork cache of SetupService: file names for cache keys, the cache folder, the album art
 * that MediaStore holds, and the saving of a bitmap into the folder.
 */
public class CachUtil {

    private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * A file name for a key such as "artist_albumId": characters other than letters, digits, dot,
     * dash and underscore become "_", and the key's hash keeps names that differ only in those
     * characters apart. The same key always gives the same name.
     */
    public static String convertUrlToFileName(String url) {
        if (url == null) {
            url = "";
        }
        String safe = url.replaceAll("[^A-Za-z0-9._-]", "_");
        return safe + "_" + Integer.toHexString(url.hashCode()) + ".png";
    }

    /**
     * The app's artwork cache folder on external storage, made when missing.
     */
    public static String getDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator
                + "data" + File.separator + R.class.getPackage().getName() + File.separator
                + "cache" + File.separator + "artwork");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The album art that MediaStore holds for albumId, decoded at a sample size near width x
     * height and scaled to it; null when there is none or it cannot be read.
     */
    public static Bitmap getArtworkQuick(Context context, long albumId, int width, int height) {
        if (albumId < 0 || width <= 0 || height <= 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(ARTWORK_URI, albumId);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                return null;
            }
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Saves the bitmap as a PNG into getDirectory(), under convertUrlToFileName(name).
     */
    public static void saveBmpToSd(Bitmap bm, String name) {
        if (bm == null) {
            return;
        }
        File file = new File(getDirectory(), convertUrlToFileName(name));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
