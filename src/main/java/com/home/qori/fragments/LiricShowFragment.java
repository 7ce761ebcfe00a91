/*
 * Displays one stored lyric. onCreateView reads the id from the "edttext" argument and adds a
 * medium banner, then updateLiric fills the title, artist and lyric views from the database.
 */
package com.home.qori.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.qori.R;
import com.home.qori.business.IklanClass;
import com.home.qori.dals.TrackDalLirics;
import com.home.qori.models.DataLiric;

import java.io.UnsupportedEncodingException;

public class LiricShowFragment extends Fragment {
    private Context context;
    private TrackDalLirics db;
    private DataLiric data;
    private IklanClass iklan;
    private String lyricId;

    public static final LiricShowFragment newInstance(){
        return new LiricShowFragment();
    }

    /**
     * Opens the lazily created TrackDalLirics connection, looks up the row by numeric id and
     * closes the connection again, so each call holds it only for the lookup. A non-numeric id is
     * logged and looked up as 0; when no row is found, the views keep their layout text.
     */
    private void updateLiric(View v, String id) {
        if(db == null){
            db = new TrackDalLirics(context);
        }
        db.getConnect();
        TextView title = (TextView) v.findViewById(R.id.title_liric);
        TextView artis = (TextView) v.findViewById(R.id.artis_liric);
        TextView liric = (TextView) v.findViewById(R.id.content_liric);
        int idliric = 0;
        try {
            idliric = Integer.parseInt(id);
        }
        catch( NumberFormatException e ) {
            System.out.println("Could not parse " + e);
        }
        DataLiric data = db.getTracksByID(idliric);
        if(data != null){
            title.setText(data.getTitle());
            artis.setText(data.getArtis());
            String lirictxt = "";
            try {
                // The lyric is rebuilt from its bytes as UTF-8; if that throws, the shown text
                // stays empty.
                lirictxt = new String(data.getLiric().getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // fromHtml resolves tags and entities and toString drops the styling, so plain text is
            // shown: "a&amp;b<br>" shows as "a&b" followed by a line break.
            liric.setText(Html.fromHtml(lirictxt).toString());
        }

        db.close();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The caller must set arguments, or this line throws.
        lyricId = getArguments().getString("edttext");

        View rootView = inflater.inflate(R.layout.lirik_show_fragment, container, false);

        iklan = new IklanClass(getContext());
        RelativeLayout bannerLayout2 = (RelativeLayout) rootView.findViewById(R.id.rel_banner2);
        iklan.createBannerMedium(bannerLayout2);

        updateLiric(rootView, lyricId);
        return rootView;
    }
}
