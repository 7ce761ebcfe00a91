/*
 * Builds the category list from the settings once, when the view is created. Each ListCategory
 * becomes an ItemModelCategory holding its title and image URL for AdapterCategory. The categories
 * list is kept so that a tap can map its position back to the source entry. That entry's title and
 * path go into JsonConfig's static fields before the intent for ActivityVideoByCategory is passed
 * on.
 */
package com.home.qori.yutubcon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.home.qori.NavigationDrawerMain;
import com.home.qori.R;
import com.home.qori.adapter.AdapterCategory;
import com.home.qori.business.JsonConfig;
import com.home.qori.business.JsonUtils;
import com.home.qori.models.ItemModelCategory;
import com.home.qori.models.ListCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The CATEGORY tab: the video categories that the app's settings list (Yt_Sub_Category). A tap
 * opens that category's videos, searched by its keyword.
 */
public class FragmentTabCategoryVideo extends Fragment {

    private ListView listView;
    private List<ListCategory> categories;
    private List<ItemModelCategory> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_container_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);

        // The settings file is read through JsonUtils' context, so it is set before the read.
        new JsonUtils(getActivity());
        categories = JsonUtils.getData_Yt_Sub_Category();

        // items and categories keep the same length and order, one item per category, which the
        // click handler relies on when it indexes categories by the list position.
        items = new ArrayList<ItemModelCategory>();
        for (ListCategory category : categories) {
            ItemModelCategory item = new ItemModelCategory();
            item.setCategoryTitle(category.getTitle());
            item.setCategoryImageurl(category.getUrlImage());
            items.add(item);
        }

        listView.setAdapter(new AdapterCategory(getActivity(), R.layout.category_item_layout, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListCategory category = categories.get(position);
                JsonConfig.CATEGORY_TITLE = category.getTitle();
                JsonConfig.CATEGORY_SEARCH = category.getPath();
                Intent intent = new Intent(getActivity(), ActivityVideoByCategory.class);
                // The intent is handed to the interstitial helper on NavigationDrawerMain rather
                // than started here, so the JsonConfig fields are set before this call.
                NavigationDrawerMain.iklan.showInterstial(intent);
            }
        });

        return rootView;
    }
}
