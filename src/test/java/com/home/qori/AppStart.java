package com.home.qori;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (build/start.sh): the launcher activity that the manifest names, the splash let run out, the main screen
 * reached. Prints what the main screen shows and saves its picture to target/screen.png. Not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends HostTest {

    @Test
    public void start() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        NavigationDrawerMain main = next(splash, NavigationDrawerMain.class);
        android.support.v7.widget.RecyclerView latest = waitFor(() -> main.findViewById(R.id.lsv_latest));
        waitFor(() -> latest.getChildCount() > 0);
        View screen = main.getWindow().getDecorView();
        System.out.println("The main screen shows: " + texts(screen));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Its picture: target/screen.png");
    }
}
