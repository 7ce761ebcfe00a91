package com.home.qori.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.home.qori.R;

/**
 * Values shared by the player's services.
 */
public class Constants {

    /** Side of the album art drawn from a drawable that has no size of its own (a shape). */
    private static final int DEFAULT_ART_SIZE = 256;

    /**
     * The notification's album art: the default artwork drawable as a Bitmap, or null when it
     * cannot be drawn.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound, options);
            if (bm != null) {
                return bm;
            }
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.sound);
            if (drawable == null) {
                return null;
            }
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_ART_SIZE;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_ART_SIZE;
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bm;
    }
}
