/*
 * Drives the app's main screen through the drawer into the wallpapers section and checks two
 * paths. When the host fails, the Latest tab shows a toast and its empty text. Otherwise tapping
 * Latest rows toggles favorites, which the Favorit tab then lists and removes one by one.
 */
package com.home.qori;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import com.home.qori.activityWallpaper.Activity_Favorite;
import com.home.qori.fragments.Activity_Wall_CatID;
import com.home.qori.models.ItemModelCategory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The wallpapers section, its Latest and Favorit tabs. */
public class WallpaperTest extends HostTest {

    /**
     * Builds the row's view from the adapter with no recycled view and clicks it, passing the
     * position as both position and id, so rows not on screen can be tapped.
     */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Reads titles from the adapter's items rather than from views, so it covers every row,
     * including the third one that texts does not see.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((ItemModelCategory) list.getAdapter().getItem(i)).getCategoryTitle());
        return out;
    }

    static NavigationDrawerMain wallpapers() {
        NavigationDrawerMain m = VideosTest.startMain().get();
        NavigationView drawer = m.findViewById(R.id.drawer_nav_view);
        // Selecting the drawer item directly opens the wallpapers section without animating the
        // drawer.
        m.onNavigationItemSelected(drawer.getMenu().findItem(R.id.drawer_wallpapers));
        return m;
    }

    @Test
    public void latestTellsWhenTheServerFails() throws Exception {
        server("fail=app-data.example");
        try {
            NavigationDrawerMain m = wallpapers();
            View latest = waitFor(() -> VideosTest.page(m, Activity_Wall_CatID.class));
            waitFor(() -> "Failed Connect to Network!!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(Arrays.asList(m.getString(R.string.wall_empty)), texts(latest));
        } finally {
            server("ok=app-data.example");
        }
    }

    @Test
    public void latestTapTogglesAFavoriteAndFavoritListsAndTakesOut() {
        NavigationDrawerMain m = wallpapers();
        ListView latest = waitFor(() -> VideosTest.page(m, Activity_Wall_CatID.class).findViewById(R.id.wall_list));
        waitFor(() -> latest.getAdapter().getCount() == 3);     // the files of the app's category on the server
        List<String> titles = titles(latest);
        assertEquals(Arrays.asList("Kaligrafi Emas", "Masjid Nabawi", "Senja Di Padang Pasir"), titles);
        assertEquals(titles.subList(0, 2), texts(latest));      // the rows on screen
        tap(latest, 0);
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        // Tapping row 2 twice adds it and then removes it, so only row 0 stays a favorite.
        tap(latest, 2);
        tap(latest, 2);
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());

        VideosTest.tabs(m).getTabAt(1).select();
        View favorit = waitFor(() -> VideosTest.page(m, Activity_Favorite.class));
        ListView favorites = favorit.findViewById(R.id.wall_list);
        // Favorit fills its list after the tab is shown, so the test waits for the single row.
        waitFor(() -> favorites.getChildCount() == 1);
        assertEquals(Collections.singletonList(titles.get(0)), titles(favorites));
        tap(favorites, 0);
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
        waitFor(() -> favorites.getAdapter().getCount() == 0);
        assertEquals(Arrays.asList(m.getString(R.string.wall_favorite_empty)), texts(favorit));
    }
}
