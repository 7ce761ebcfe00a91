/*
 * Builds a three-tab video screen. The inflated layout's ViewPager gets an adapter that creates
 * one child fragment per tab: a latest list, categories and favorites. Binding the TabLayout to
 * the pager and setting the icons are posted to the tab strip's queue, so they run after
 * onCreateView has returned and the pager already has its adapter. The page count comes from the
 * shared static int_items, and icons are looked up in tabIcons by tab index.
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
import com.home.qori.yutubcon.FragmentFavoriteVideo;
import com.home.qori.yutubcon.FragmentTabCategoryVideo;

public class FragmentTabLayoutVideo extends Fragment {
    public static final String TAG = "FragmentTabLayout";

    /**
     * Shared by every instance and read by getCount on each call; it sets how many tabs exist, and
     * each index below it needs a page in getItem, a title in getPageTitle and an icon in
     * tabIcons.
     */
    public static int int_items = 3 ;
    public TabLayout tabLayout;
    /**
     * Each new view overwrites these, so they always point at this fragment's most recently
     * created layout.
     */
    public ViewPager viewPager;

    /**
     * Indexed by tab position when icons are set; with three tabs only the first three entries are
     * read.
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

                // setupWithViewPager rebuilds the tabs from the adapter's page titles, so icons
                // can only be set after this call; icons set before it would be lost with the old
                // tabs.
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
                case 0 : return new FragmentVideoList();
                case 1 : return new FragmentTabCategoryVideo();
                case 2 : return new FragmentFavoriteVideo();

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
                    return "LATEST";
                case 1 :
                    return "CATEGORY";
                case 2 :
                    return "FAVORIT";

            }
            return null;
        }
    }

}
