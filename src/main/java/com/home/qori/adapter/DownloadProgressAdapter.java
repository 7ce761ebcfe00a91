/*
 * Lists queued audio downloads; each row has a title and a button that cancels that download. The
 * button is tagged with its row position. A click reads the tag, resets the row's progress bar,
 * sends the track and its position to AudioDownloaderService, then removes the track and redraws
 * the list.
 */
package com.home.qori.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.home.qori.R;
import com.home.qori.confs.constants;
import com.home.qori.models.DataMp3;
import com.home.qori.services.AudioDownloaderService;

import java.util.ArrayList;

public class DownloadProgressAdapter extends ArrayAdapter<DataMp3> implements View.OnClickListener {

    private Context context;
    private int itemLayoutResource;
    /**
     * This is the same list given to the superclass, so removing from it also removes the row.
     */
    ArrayList<DataMp3> downloadList;

    public DownloadProgressAdapter(Context context, int itemLayoutResource, ArrayList<DataMp3> objects) {
        super(context, itemLayoutResource, objects);
        this.itemLayoutResource = itemLayoutResource;
        this.context = context;
        this.downloadList=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(itemLayoutResource, null);
        }
        DataMp3 track = getItem(position);

        TextView title = (TextView) view.findViewById(R.id.title);
        ImageButton btnState =(ImageButton)view.findViewById(R.id.btnState);
        // The tag is set again on every bind, so after a removal and redraw the positions still
        // match the rows.
        btnState.setTag(position);
        btnState.setOnClickListener(this);

        title.setText(track.getTitle());

        return view;
    }

    @Override
    public void onClick(View v) {
        int id=(Integer)v.getTag();

        // Expects the button's direct parent to also hold the download_prg bar.
        View row=(View)v.getParent();
        ProgressBar prog=(ProgressBar)row.findViewById(R.id.download_prg);
        prog.setProgress(0);
        Intent intent = new Intent(context, AudioDownloaderService.class);
        intent.putExtra("STOP_ID_KEY", id);
        // The track is read before the remove below, which uses the int index overload of remove.
        intent.putExtra(constants.TRACKS_KEY, downloadList.get(id));
        context.startService(intent);
        downloadList.remove(id);
        notifyDataSetChanged();
    }
}
