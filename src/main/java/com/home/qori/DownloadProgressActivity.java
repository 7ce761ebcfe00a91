/*
 * Shows the list of audio downloads and updates their progress bars as AudioDownloaderService
 * broadcasts progress. onResume starts the service. Receiver handles broadcasts on a single
 * action: one carrying TRACKS_KEY replaces the list and its adapter, and one with DOWNLOAD_PATH
 * and PERCENT_KEY updates the matching visible row. The receiver is registered in onCreate and
 * unregistered in onDestroy, so broadcasts are handled for as long as the activity exists.
 */
package com.home.qori;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.home.qori.adapter.DownloadProgressAdapter;
import com.home.qori.confs.constants;
import com.home.qori.models.DataMp3;
import com.home.qori.services.AudioDownloaderService;

import java.util.ArrayList;

public class DownloadProgressActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Holds the latest list sent by the service; row positions match indexes here because the
     * adapter is built from this same list.
     */
    ArrayList<DataMp3> downloads = new ArrayList<DataMp3>();
    Receiver receiver;
    DownloadProgressAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_container_layout);
        listView = (ListView) findViewById(R.id.list);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        receiver = new Receiver();
        // Must match the action the service broadcasts, or no update reaches Receiver.
        IntentFilter filter = new IntentFilter("com.bk.lrandom.multilpodcast.audiodownloaderService");
        registerReceiver(receiver, filter);
        getSupportActionBar().setTitle(getResources().getString(R.string.download_in_progress));

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is started again on every resume, including when returning to this screen.
        Intent intent = new Intent(DownloadProgressActivity.this, AudioDownloaderService.class);
        intent.putExtra(constants.TRACKS_KEY, "ok");
        Log.i("SEND", "SEND");
        startService(intent);
    }
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.bk.lrandom.multilpodcast.audiodownloaderService")) {
                if(intent.getExtras().containsKey("DOWNLOAD_PATH") && intent.getExtras().containsKey("PERCENT_KEY")){

                    String Data_Key_Download=intent.getExtras().getString("DOWNLOAD_PATH");
                    int FindPosisi = getIndexByDownloadPath(Data_Key_Download);

                    // Only on-screen rows have child views, so the index is shifted by the first
                    // visible position; off-screen rows and unknown paths (-1) give an
                    // out-of-range index, getChildAt returns null, and the update is dropped.
                    View v =  listView.getChildAt(FindPosisi - listView.getFirstVisiblePosition());
                    if(v!=null) {
                        ProgressBar _pista_progress_bar = (ProgressBar) v.findViewById(R.id.download_prg);
                        int mProgress = intent.getExtras().getInt("PERCENT_KEY");
                        _pista_progress_bar.setProgress(mProgress);
                    }
                }
                if (intent.hasExtra("ERROR_DOWNLOAD")){
                    intent.getExtras().getInt("ERROR_DOWNLOAD");
                }
                if(intent.hasExtra(constants.TRACKS_KEY)){
                    // A new track list replaces the old one along with a new adapter, which also
                    // resets the rows shown.
                    downloads=(ArrayList<DataMp3>) intent.getExtras().getSerializable(constants.TRACKS_KEY);
                    adapter = new DownloadProgressAdapter(DownloadProgressActivity.this, R.layout.download_track_item_layout, downloads);
                    listView.setAdapter(adapter);
                }

            }
        }


    }
    /**
     * Linear search returning the first row whose download path equals the given one, or -1 if
     * none does.
     */
    private int getIndexByDownloadPath(String DownloadsPath){
        for(int i=0; i<downloads.size(); i++){
            if(DownloadsPath.equals(downloads.get(i).getDownloadPath())){
                return i;
            }
        }


        return -1;

    }
}
