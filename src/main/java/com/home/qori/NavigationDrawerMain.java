/*
 * Runs the main screen: a drawer whose first seven items swap a section fragment into the content
 * frame and whose other items start their own screens. onCreate sets the layout and navigationView
 * before displayView or showSectionTitle run, since both touch the drawer menu, and then restores
 * the saved section number. displayView clamps the number, clears the back stack, replaces the
 * fragment, saves the number and marks the drawer item. The ads helper is made once per activity,
 * published through the static iklan for the sections, and driven by the lifecycle methods through
 * ownIklan.
 */
package com.home.qori;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.home.qori.business.GamePreferences;
import com.home.qori.business.IklanClass;
import com.home.qori.business.JsonUtils;
import com.home.qori.fragments.FragmentTabLayoutVideo;
import com.home.qori.fragments.FragmentTabLayoutWallpaper;
import com.home.qori.fragments.LirikListFragment;
import com.home.qori.fragments.TrackListFragment;

/**
 * The main screen: a navigation drawer over the sections shown in the content frame and the
 * screens it starts. The current section is saved with GamePreferences and restored at start.
 */
public class NavigationDrawerMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The ads helper of the main screen, which the sections' lists read.
     */
    public static IklanClass iklan;

    /**
     * Drawer items of the sections, in the order of their saved numbers (0 is the first).
     */
    private static final int[] SECTION_ITEMS = {
            R.id.drawer_videos,
            R.id.drawer_wallpapers,
            R.id.drawer_lyric_channels,
            R.id.drawer_stored_lyrics,
            R.id.drawer_bookmarks,
            R.id.drawer_downloaded,
            R.id.drawer_my_music
    };
    /**
     * Titles of the sections, index for index with SECTION_ITEMS; a new section needs an entry in
     * both arrays and a case in displayView.
     */
    private static final int[] SECTION_TITLES = {
            R.string.drawer_videos,
            R.string.drawer_wallpapers,
            R.string.drawer_lyric_channels,
            R.string.drawer_stored_lyrics,
            R.string.drawer_bookmarks,
            R.string.drawer_downloaded,
            R.string.drawer_my_music
    };

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * This activity's own helper; the lifecycle methods use it, so they reach the banners this
     * instance made even after another instance has set the static iklan to its own.
     */
    private IklanClass ownIklan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings are read through JsonUtils' static context by the sections.
        new JsonUtils(this);
        setContentView(R.layout.activity_navigation_drawer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.drawer_toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle puts the drawer button on the toolbar and opens or closes the drawer;
        // syncState makes the button match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.drawer_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Shown only when the settings flag is set, which needs JsonUtils' context from the lines
        // above.
        navigationView.getMenu().findItem(R.id.drawer_soundcloud)
                .setVisible(JsonUtils.getIsData_tabUtama_SoundPage());

        // Made after setContentView because the banner goes into the layout's drawer_rel_banner,
        // and published before any section is added.
        ownIklan = new IklanClass(this);
        iklan = ownIklan;
        iklan.createBanner((RelativeLayout) findViewById(R.id.drawer_rel_banner), AdSize.SMART_BANNER);

        new UpdateBuilder(this);

        // On a fresh start the saved section is shown; on recreation, such as a rotation, the
        // fragment manager brings the fragment back itself, so only the title and checked item are
        // set again, and calling displayView would replace the restored fragment.
        int section = GamePreferences.restoreCurrentFragment(this);
        if (savedInstanceState == null) {
            displayView(section);
        } else {
            showSectionTitle(section);
        }
    }

    /**
     * Numbers outside 0 to 6 fall back to 0, the videos section; e.g. a stored 9 or -1 shows
     * videos.
     */
    private static int checkedSection(int position) {
        return (position >= 0 && position < SECTION_ITEMS.length) ? position : 0;
    }

    private void showSectionTitle(int position) {
        position = checkedSection(position);
        setTitle(SECTION_TITLES[position]);
        navigationView.setCheckedItem(SECTION_ITEMS[position]);
    }

    /**
     * Shows section number position in the content frame and saves it as the current one.
     */
    public void displayView(int position) {
        position = checkedSection(position);
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new FragmentTabLayoutWallpaper();
                break;
            case 2:
                fragment = LirikListFragment.newInstance();
                break;
            case 3:
                fragment = TrackListFragment.newInstance(TrackListFragment.TYPE_STORED_LYRICS);
                break;
            case 4:
                fragment = TrackListFragment.newInstance(TrackListFragment.TYPE_BOOKMARKS);
                break;
            case 5:
                fragment = TrackListFragment.newInstance(TrackListFragment.TYPE_DOWNLOADED);
                break;
            case 6:
                fragment = TrackListFragment.newInstance(TrackListFragment.TYPE_MY_MUSIC);
                break;
            default:
                fragment = new FragmentTabLayoutVideo();
                break;
        }
        FragmentManager manager = getSupportFragmentManager();
        // A lyric opened from the stored lyrics is left behind.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.drawer_content_frame, fragment).commit();
        // Saved on every switch, so the next launch opens this section.
        GamePreferences.saveCurrentFragment(this, position);
        showSectionTitle(position);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The drawer is closed for every item, whether it switches the section or starts a screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        for (int i = 0; i < SECTION_ITEMS.length; i++) {
            // A section item is found by its index in SECTION_ITEMS; returning true lets the
            // drawer show it as checked.
            if (SECTION_ITEMS[i] == itemId) {
                displayView(i);
                return true;
            }
        }

        // The other items start a screen; those given a key extra get a two-string array, the
        // shown title first and then an identifier or search keyword. An item matching no branch
        // leaves intent null and starts nothing.
        Intent intent = null;
        if (itemId == R.id.drawer_archive) {
            intent = new Intent(this, ActivityMp3Channel.class);
            intent.putExtra("key", new String[]{getString(R.string.drawer_archive),
                    getString(R.string.main_archive_identifier)});
        } else if (itemId == R.id.drawer_server_liric) {
            intent = new Intent(this, ActivityServerLiric.class);
            intent.putExtra("key", new String[]{getString(R.string.drawer_server_liric),
                    getString(R.string.main_server_cat_id)});
        } else if (itemId == R.id.drawer_soundcloud) {
            intent = new Intent(this, SoundCloudActivity.class);
            intent.putExtra("key", new String[]{getString(R.string.drawer_soundcloud),
                    JsonUtils.getData_tabUtama_SoundPage_KW_Search()});
        } else if (itemId == R.id.drawer_downloads) {
            intent = new Intent(this, DownloadProgressActivity.class);
        } else if (itemId == R.id.drawer_now_playing) {
            // No extras: the player shows what the service is playing.
            intent = new Intent(this, PlayerActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
        // false keeps these items from being shown as checked, so the current section stays
        // marked.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with it closed does the activity handle back as
        // usual.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Banners pause before the activity pauses and resume after it resumes.
        ownIklan.setOnPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ownIklan.setOnResume();
    }

    @Override
    protected void onDestroy() {
        // Destroys the banners and empties the helper's list before the activity goes.
        ownIklan.setOnDestroy();
        super.onDestroy();
    }
}
