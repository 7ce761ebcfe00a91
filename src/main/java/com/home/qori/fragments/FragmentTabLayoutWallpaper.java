/*
 * Builds a two-tab wallpaper screen in the same way: a ViewPager whose adapter creates one child
 * fragment per tab, a latest list and a favorites list. The TabLayout is bound to the pager in a
 * task posted to the tab strip, so the binding runs after the view is returned. The tab count
 * comes from the static int_items, titles from getPageTitle and icons from tabIcons by position.
 */
package com.home.qori.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.home.qori.R;
import com.home.qori.activityWallpaper.Activity_Favorite;

public class FragmentTabLayoutWallpaper extends Fragment{
    public static final String TAG = "FragmentTabLayout";

    /**
     * Static, so one value is shared by all instances; getCount returns it, and each index below
     * it needs a case in getItem and getPageTitle.
     */
    public static int int_items = 2 ;
    public TabLayout tabLayout;
    /**
     * Each new view replaces the references held here.
     */
    public ViewPager viewPager;

    /**
     * Only the first int_items entries are read, one per tab: here tab1 and tab3.
     */
    private int[] tabIcons = {
            R.drawable.tab1,
            R.drawable.tab3,
            R.drawable.tab2,
            R.drawable.tab1
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        /**
         *Inflate tab_layout and setup Views.
         */
        View rootView =  inflater.inflate(R.layout.fragment_tab_layout, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        /**
         *Set an Apater for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                // Re-creates the tabs from the adapter titles, which is why icons are set in the
                // loop that follows rather than before.
                tabLayout.setupWithViewPager(viewPager);

                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    tab.setIcon(tabIcons[i]);
                }

            }
        });



        return rootView;

    }

    /**
     * Tab ViewPager adapter; every tab loads its view from a Fragment.
     */

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position)
        {
            switch (position){
                // Positions 0 and 1 are the only ones getCount lets the pager request, so the null
                // return below is not reached while int_items is 2.
                case 0 : return new Activity_Wall_CatID();
                case 1 : return new Activity_Favorite();

            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;
        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0 :
                    return "Latest";
                case 1 :
                    return "Favorit";

            }
            return null;
        }
    }

}
