/*
 * Shows the now-playing screen for a list of tracks played by the bound ExoPlayerService, and
 * keeps the screen in step with that service. onCreate reads the track list and start index from
 * the intent extras, binds the service and wires the buttons. When the binding completes,
 * serviceConnection either starts playing the passed list or adopts the service's current track,
 * then calls updateUI. updateUI rebuilds the action bar items, the info text and the lyric panel,
 * and starts a 500 ms polling loop; that loop refreshes times and progress, and calls updateUI
 * again whenever the service moves to another index. Lyrics are resolved by id through
 * TrackDalLirics or found by local and online searches in AsyncTasks, and the chosen id is saved
 * on the track's row through TrackDal.
 */
package com.home.qori;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdSize;
import com.home.qori.business.IklanClass;
import com.home.qori.business.Ultils;
import com.home.qori.confs.constants;
import com.home.qori.dals.TrackDal;
import com.home.qori.dals.TrackDalLirics;
import com.home.qori.loader.lastfm.LastFMApi;
import com.home.qori.loader.lastfm.MetroSongLyrics;
import com.home.qori.loader.lastfm.AzLyrics;
import com.home.qori.models.DataLiric;
import com.home.qori.models.DataMp3;
import com.home.qori.services.AudioDownloaderService;
import com.home.qori.services.ExoPlayerService;
import com.scottyab.aescrypt.AESCrypt;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Acts as its own seek bar listener. A user drag seeks the service directly, and touch start and
 * stop pause and restart the polling loop.
 */
public class PlayerActivity extends ActionBarParentActivity implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected, so it is null until
     * binding completes; most handlers check it before use.
     */
    ExoPlayerService playerService;
    /**
     * Track on screen. It comes from the intent list, is swapped for the stored row with the same
     * download path, or is taken from the service. Its tag lirik holds the lyric shown: -1 for
     * none, 100001 for text carried by the track, otherwise a lyric id.
     */
    DataMp3 track;
    SeekBar trackSeekBar;
    TextView durationText;
    ImageButton playButton;
    TextView remainTimeText;
    /**
     * Created on the UI thread, so runnables posted here run on the main thread and may touch
     * views.
     */
    Handler handler = new Handler();
    TrackDalLirics lirikDal;
    /**
     * True when the intent had extras. It decides whether the service connection starts the passed
     * list or only follows what the service already plays, and whether onResume reloads the
     * service's track.
     */
    Boolean fromIntent = false;
    private IklanClass iklan;
    private FloatingActionButton fab1;
    private FloatingActionButton fab2;
    private FloatingActionButton fab3;
    private FloatingActionMenu menu;

    /**
     * Reused by onPrepareOptionsMenu to walk the item id sets.
     */
    private Iterator<Integer> iter;
    /**
     * Repeat mode, cycled 0, 1, 2, 0 and persisted under "is_replaying_play"; 1 and 2 show
     * different active icons and 0 shows the inactive one.
     */
    private int replaying = 0;
    private boolean isShuffle = false;
    private ArrayList<DataMp3> listLagu = new ArrayList<DataMp3>();
    /**
     * Lets only one manual lyric search run at a time; cleared when a search task posts its
     * result.
     */
    private boolean isBusyLiric = false;
    /**
     * Starts as the "keypos" index into listLagu. It then follows the service's index so the
     * polling loop can detect a track change.
     */
    private Integer posLagu = 0;
    /**
     * While true, updateUI offers the download or the remove action.
     */
    private boolean download = true;
    /**
     * Recomputed in updateUI. When true, artwork is read from the file's embedded picture instead
     * of loading the track's image link.
     */
    private boolean isFileLokal = false;
    private boolean isArchive = false;
    private final String aesKey = "YOUR_AES_KEY";
    /**
     * Menu item ids to show or hide at the next onPrepareOptionsMenu; the linked set keeps
     * insertion order and ignores duplicates.
     */
    private LinkedHashSet<Integer> enableItems = new LinkedHashSet<>();
    private LinkedHashSet<Integer> disableItems = new LinkedHashSet<>();

    /**
     * Formats a duration as mm:ss, with an hh: prefix only when a full hour is present. For
     * example, 3725000 ms is 1 h, 2 min, 5 s, giving "01:02:05", and 65000 ms gives "01:05".
     */
    public static String formateMilliSeccond(long milliseconds) {
        StringBuffer buf = new StringBuffer();
        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));

        // Minutes and seconds come from the remainder after whole hours, so each stays in 0..59.
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        // Add hours if there
        if (hours > 0) {
            // %02d pads but does not cap, so 100 hours prints as "100".
            buf.append(String.format("%02d", hours)).append(":");

        }

        buf.append(String.format("%02d", minutes)).append(":").append(
                String.format("%02d", seconds));

        return buf.toString();

    }

    /**
     * Schedules updateTime 500 ms ahead. updateTime reposts itself, so each call starts another
     * repeating chain unless the callback was removed first, as the seek bar touch handlers do.
     */
    public void updateProgress() {
        handler.postDelayed(updateTime, 500);
    }

    /**
     * Background Runnable thread
     */
    private Runnable updateTime = new Runnable() {
        // Runs every 500 ms. It copies buffered and played positions into the seek bar and labels,
        // swaps the loading spinner with the play button while buffering, and redraws the info
        // text. When the service's index differs from posLagu, it adopts the service's track and
        // reruns updateUI.
        public void run() {
            TextView content;

            if (playerService != null) {
                // Buffered amount goes into the secondary progress, behind the played position.
                int secondaryProgress = playerService.getBufferingDownload();
                trackSeekBar.setSecondaryProgress(secondaryProgress);
                int totalDuration = playerService.getTotalTime();
                // The elapsed time reported by the service, shown in the title_remain label.
                int elapsedTime = playerService.getElapsedTime();
                durationText.setText(formateMilliSeccond(totalDuration));

                remainTimeText.setText(formateMilliSeccond(elapsedTime));

                int progress = Ultils.getProgressPercentage(
                        elapsedTime, totalDuration);
                // Updating progress bar
                trackSeekBar.setProgress(progress);

                ProgressBar bar = (ProgressBar) PlayerActivity.this.findViewById(R.id.loadingbar);
                // Looked up again on each tick, so the field always points at the view in the
                // current layout.
                playButton = (ImageButton) findViewById(R.id.status_bar_play);

                if (bar != null && playerService.isBuffering()) {
                    bar.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                } else {
                    bar.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }


                // Update Display
                content = (TextView) findViewById(R.id.content);

                // Same HTML as updateUI builds, except that Length here uses the service's real
                // total time.
                String judulLagu = "<h2>" + track.getTitle() + "</h2><p>";
                if (!track.getUploader().isEmpty()) {
                    if (!isFileLokal && !isArchive) {
                        judulLagu += "<br>By: "
                                + track.getUploader() + "<br>";
                    } else {
                        judulLagu += "<br>By: "
                                + track.getUploader() + "<br>";
                    }
                }

                if (!track.getPlayBackCount().isEmpty())
                    judulLagu += "Playback Count: " + track.getPlayBackCount() + "<br>";

                // Replaces the 00:00 length written by updateUI once the first tick runs.
                judulLagu += "Length: " + formateMilliSeccond(totalDuration) + "<pb>";
                content.setText(Html.fromHtml(judulLagu));

                // END Update Display

                //check change track
                Integer nowLagu = playerService.getPosindexlagu();
                // updating play/pause button
                if (playerService.isPlay()) {
                    playButton.setImageResource(R.drawable.apollo_holo_dark_pause);
                } else
                    playButton.setImageResource(R.drawable.apollo_holo_dark_play);

                // Null-safe comparison. For example, if posLagu is 2 and the service has moved to
                // 3 after a next tap or auto-advance, the screen switches to the service's track.
                if (nowLagu == null ? posLagu != null : !nowLagu.equals(posLagu)) {
                    posLagu = nowLagu;
                    track = playerService.getTrack();
                    updateUI();
                }


            }
            // Reposts even while playerService is null, so the loop continues until
            // removeCallbacks stops it.
            handler.postDelayed(this, 500);
        }
    };


    /**
     * Narrows a long to int only when it fits; 3000000000L exceeds 2147483647 and throws instead
     * of wrapping.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * Posted with a 1 ms delay, so it runs after the current UI work. When online and the track
     * has no image link, it asks LastFMApi for a small artist cover by uploader and stores it on
     * the track so later loads reuse it. Glide shows the sound drawable if loading fails.
     */
    private void getArtisUrlImage(final DataMp3 mp3, final CircleImageView imageView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Ultils.isConnectingToInternet(PlayerActivity.this)) {
                    Log.d("imageLink:", mp3.getImageLink());
                    if (mp3.getImageLink().equals("") || mp3.getImageLink() == null) {
                        String url = LastFMApi.getSmallCoverUrlArtist(mp3.getUploader());
                        mp3.setImageLink(url);
                    }
                }

                Glide.with(getApplicationContext())
                        .load(mp3.getImageLink())
                        .error(R.drawable.sound)
                        .crossFade()
                        .into(imageView);
            }
        }, 1);
    }

    /**
     * Switches the lyric panel by tag. For -1 it shows the no-lyric layout with artwork in
     * profile_image; 100001 shows the track's own lyric text; any other value is looked up as an
     * id in TrackDalLirics. fab3 is rebound first so its action matches the panel.
     */
    private void getConditionLirik(int tagLirik) {
        LinearLayout liricYes, liricNo;
        CircleImageView profileImage, profileImage2;
        TextView lyricTitle, lyricContent, lyricArtis;
        liricYes = (LinearLayout) findViewById(R.id.liric_yes);
        liricNo = (LinearLayout) findViewById(R.id.liric_no);
        Log.d(track.getTitle(), track.getPath());
        setFab3(tagLirik);

        if (tagLirik != -1) {
            //lyric found

            liricNo.setVisibility(View.GONE);
            liricYes.setVisibility(View.VISIBLE);

            //set lybrics
            // 100001 marks a lyric carried by the track itself
            if (tagLirik == 100001) {
                lyricTitle = (TextView) findViewById(R.id.title_liric);
                lyricContent = (TextView) findViewById(R.id.content_liric);
                lyricArtis = (TextView) findViewById(R.id.artis_liric);

                // The track's own lyric is rendered as HTML with its formatting kept, while
                // database lyrics below are reduced to plain text.
                String lirik = track.getTextLirik();
                lyricTitle.setText(track.getTitle());
                lyricContent.setText(Html.fromHtml(lirik));
                lyricArtis.setText(track.getUploader());
                profileImage2 = (CircleImageView) findViewById(R.id.profile_image2);

                if (!isFileLokal) {
                    Glide.with(getApplicationContext())
                            .load(track.getImageLink())
                            .error(R.drawable.sound)
                            .crossFade()
                            .into(profileImage2);
                } else {
                    //check embeded file
                    Log.d("tttLokal:", track.getPath());
                    // Local files have no image link, so the picture embedded in the audio file is
                    // used instead.
                    getEmbeddedPicture(profileImage2);

                }


            } else {
                // Created lazily and shared with the lyric tasks and updateLiric; each user opens
                // it before a query and closes it afterwards.
                if (lirikDal == null) {
                    lirikDal = new TrackDalLirics(this);
                }

                lirikDal.getConnect();
                lyricTitle = (TextView) findViewById(R.id.title_liric);
                lyricContent = (TextView) findViewById(R.id.content_liric);
                lyricArtis = (TextView) findViewById(R.id.artis_liric);

                // Null when no lyric row has that id; the text views then keep their previous
                // contents, but the artwork is still refreshed.
                DataLiric dataLiric = lirikDal.getTracksByID(tagLirik);
                if (dataLiric != null) {

                    lyricTitle.setText(dataLiric.getTitle());
                    lyricArtis.setText(dataLiric.getArtis());
                    String lirik = "";
                    try {
                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // so decoding as UTF-8 gives back the same text.
                        lirik = new String(dataLiric.getLiric().getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // toString drops the spans produced by fromHtml, leaving only the plain text.
                    lyricContent.setText(Html.fromHtml(lirik).toString());
                }


                profileImage2 = (CircleImageView) findViewById(R.id.profile_image2);
                if (!isFileLokal) {
                    Glide.with(getApplicationContext())
                            .load(track.getImageLink())
                            .error(R.drawable.sound)
                            .crossFade()
                            .into(profileImage2);
                } else {
                    //check embeded file
                    Log.d("tttLokal:", track.getPath());
                    getEmbeddedPicture(profileImage2);

                }

                // Closed here so this call does not hold the lyric connection open.
                lirikDal.close();

            }


        } else {
            liricYes.setVisibility(View.GONE);
            liricNo.setVisibility(View.VISIBLE);

            //get album art
            profileImage = (CircleImageView) findViewById(R.id.profile_image);
            if (!isFileLokal) {
                Glide.with(getApplicationContext())
                        .load(track.getImageLink())
                        .error(R.drawable.sound)
                        .crossFade()
                        .into(profileImage);
            } else {
                //check embeded file
                Log.d("tttLokal:", track.getPath());
                getEmbeddedPicture(profileImage);

            }
        }
    }

    /**
     * Reads the cover art embedded in the local file at track.getPath through
     * MediaMetadataRetriever and decodes it into a bitmap. Any exception, such as an unreadable
     * path, leaves the sound drawable in place.
     */
    private void getEmbeddedPicture(CircleImageView imageView) {
        try {
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            metaRetriver.setDataSource(track.getPath());
            byte[] art = metaRetriver.getEmbeddedPicture();
            metaRetriver.release();
            if (art == null || art.length <= 5) {
                imageView.setImageResource(R.drawable.sound);
            } else {
                // Decodes the whole byte array as one image.
                Bitmap picture = BitmapFactory.decodeByteArray(art, 0, art.length);
                imageView.setImageBitmap(picture);

            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.sound);

        }
    }

    /**
     * Rebinds the third floating button whenever the lyric state changes. With a lyric shown it
     * becomes "Close Lyric", which clears the tag to -1 and saves that only if a row with this
     * path already exists. Otherwise it becomes "Get Liric", which starts a local search.
     */
    private void setFab3(final int tagLirik) {
        if (tagLirik != -1) {
            fab3.setLabelText("Close Lyric");
            fab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.close(false);

                    track.setTagLirik(-1);
                    TrackDal dal = new TrackDal(PlayerActivity.this);
                    dal.getConnect();
                    if (dal.checkExistTrackByURL(track.getPath())) {
                        dal.updateTrackByTagLirik(track, track.getPath());
                    }
                    dal.close();

                    // Redrawing with -1 shows the no-lyric panel and turns this button back into
                    // "Get Liric".
                    getConditionLirik(track.getTagLirik());
                }
            });
        } else {
            fab3.setLabelText("Get Liric");
            fab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A second tap during a running search only shows a toast.
                    if (!isBusyLiric) {
                        menu.close(false);
                        isBusyLiric = true;
                        // The single empty string reaches doInBackground, but the search reads
                        // title and uploader from track instead.
                        new GetLiric().execute(new String[]{""});

                    } else {

                        Toast.makeText(PlayerActivity.this, "Please wait!!\nlyrics is busy!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Searches the local lyric store by the track's title and uploader on a worker thread. A miss
     * falls back to GetLiricOnline when connected, and a hit is saved on the track and displayed.
     * The raw AsyncTask callbacks forward to the typed helpers.
     */
    private class GetLiric extends AsyncTask {

        /*
        The system calls this to perform work in a worker thread and
        delivers it the parameters given to AsyncTask.execute()
        */
        protected Integer searchLocalLyric(String... urls) {

            if (lirikDal == null) {
                lirikDal = new TrackDalLirics(PlayerActivity.this);
            }

            lirikDal.getConnect();
            // Returns -1 when nothing matches, otherwise the lyric id.
            int lyricId = lirikDal.getTracksByTitle(track.getTitle(), track.getUploader());
            lirikDal.close();

            return lyricId;
        }

        /*
        The system calls this to perform work in the UI thread and delivers
        the result from doInBackground()
        */
        protected void onLyricSearched(Integer result) {
            super.onPostExecute(result);

            // Cleared before the online fallback starts; GetLiricOnline sets it again on its
            // worker thread.
            isBusyLiric = false;

            if (result == -1) {
                //cari di internet
                if (Ultils.isConnectingToInternet(PlayerActivity.this))
                    new GetLiricOnline().execute(new String[]{""});
                else
                    Toast.makeText(getApplicationContext(), "Liric not found!!\nPlease connect internet for more lyrics!\nor You can find it manually", Toast.LENGTH_SHORT).show();
            } else {
                //menampilkan liric
                track.setTagLirik(result);

                // Saves the found id: inserts a new track row if this path is unknown, otherwise
                // updates only the lyric tag, then redraws the panel.
                TrackDal dal = new TrackDal(PlayerActivity.this);
                dal.getConnect();
                if (!dal.checkExistTrackByURL(track.getPath())) {
                    dal.insertTrack(track);
                } else {
                    dal.updateTrackByTagLirik(track, track.getPath());
                }
                dal.close();
                getConditionLirik(track.getTagLirik());
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because every execute call here passes a String array.
            return searchLocalLyric((String[]) params);
        }

        protected void onPostExecute(Object result) {
            // doInBackground returned a boxed Integer, so the cast back is exact.
            onLyricSearched((Integer) result);
        }
    }


    /**
     * Online lyric lookup that tries three sources in order and keeps the first result other than
     * -1. An exception from any source is swallowed and treated as not found, so the next one is
     * tried.
     */
    private class GetLiricOnline extends AsyncTask {

        /*
        The system calls this to perform work in a worker thread and
        delivers it the parameters given to AsyncTask.execute()
        */
        protected Integer lookupOnlineLyrics(String... urls) {
            // Set from the worker thread to keep the manual button blocked for the whole online
            // search.
            isBusyLiric = true;
            Integer lyricId = -1;
            try {
                lyricId = AzLyrics.getSongLyrics(PlayerActivity.this, track.getUploader(), track.getTitle());
            } catch (Exception e) {
            }

            if (lyricId == -1) {
                try {
                    // Second source, tried only when the first returned -1 or threw.
                    lyricId = AzLyrics.getSongLyrics2(PlayerActivity.this, track.getUploader(), track.getTitle());
                } catch (Exception e) {
                }
            }

            if (lyricId == -1) {
                //use 3rd
                try {
                    // Last source, tried only when both earlier ones missed.
                    lyricId = MetroSongLyrics.getLyrics(PlayerActivity.this, track.getUploader(), track.getTitle());
                } catch (Exception e) {
                }
            }
            // Still -1 only when all three sources missed or threw.
            return lyricId;
        }

        /*
        The system calls this to perform work in the UI thread and delivers
        the result from doInBackground()
        */
        protected void onOnlineLyricsFound(Integer result) {
            super.onPostExecute(result);
            isBusyLiric = false;
            // All sources missed; the user is pointed to manual entry through a toast.
            if (result == -1) {
                Toast.makeText(getApplicationContext(), "Liric not found!!\nYou can find it manually", Toast.LENGTH_SHORT).show();
            } else {
                //menampilkan liric
                track.setTagLirik(result);

                // Same save as the local search: insert when the path is unknown, otherwise update
                // the lyric tag, then redraw.
                TrackDal dal = new TrackDal(PlayerActivity.this);
                dal.getConnect();
                if (!dal.checkExistTrackByURL(track.getPath())) {
                    dal.insertTrack(track);
                } else {
                    dal.updateTrackByTagLirik(track, track.getPath());
                }
                dal.close();

                getConditionLirik(track.getTagLirik());
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return lookupOnlineLyrics((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onOnlineLyricsFound((Integer) result);
        }
    }


    //auto get search local
    private class GetAutoLiric extends AsyncTask {

        /*
        The system calls this to perform work in a worker thread and
        delivers it the parameters given to AsyncTask.execute()
        */
        protected Integer searchLocalLyric(String... urls) {

            // A connection of its own: updateUI opens and closes the shared one on the UI thread meanwhile.
            TrackDalLirics lirikDal = new TrackDalLirics(PlayerActivity.this);

            lirikDal.getConnect();
            int lyricId = lirikDal.getTracksByTitle(track.getTitle(), track.getUploader());
            lirikDal.close();

            return lyricId;
        }

        /*
        The system calls this to perform work in the UI thread and delivers
        the result from doInBackground()
        */
        protected void onAutoLyricFound(Integer result) {
            super.onPostExecute(result);

            isBusyLiric = false;

            // Silent variant started by updateUI: a miss changes nothing and shows no toast, and
            // only a hit is saved and displayed.
            if (result != -1) {
                //menampilkan liric
                track.setTagLirik(result);

                // Insert when this path has no row yet, otherwise update its lyric tag, so the
                // stored tag survives the next visit.
                TrackDal dal = new TrackDal(PlayerActivity.this);
                dal.getConnect();
                if (!dal.checkExistTrackByURL(track.getPath())) {
                    dal.insertTrack(track);
                } else {
                    dal.updateTrackByTagLirik(track, track.getPath());
                }
                dal.close();
                getConditionLirik(track.getTagLirik());
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return searchLocalLyric((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onAutoLyricFound((Integer) result);
        }

    }

    /**
     * Encrypts the message with AESCrypt under aesKey; if encryption throws
     * GeneralSecurityException, the trace is printed and an empty string is returned.
     */
    public String AESStringText(String message) {
        String encryptedMsg = "";
        try {
            encryptedMsg = AESCrypt.encrypt(aesKey, message);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return encryptedMsg;
    }

    /**
     * Collects titles in list order; an empty list gives an empty array.
     */
    public String[] getArray(ArrayList<DataMp3> data) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i).getTitle());
        }

        return list.toArray(new String[list.size()]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
// Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a lyric id as text under "editTextValue", which updateLiric
        // applies to the current track.
        if (requestCode == 1) {
// Make sure the request was successful
            if (resultCode == RESULT_OK && data != null) {
                String lyricIdText = data.getStringExtra("editTextValue");
                updateLiric(lyricIdText);
            }
        }
    }

    /**
     * Applies a lyric chosen by id. When the row exists, it stores the id and the lyric's artist
     * on the track, saves the row, rebinds fab3 and shows the lyric with artwork. When no row
     * matches, the screen is left unchanged.
     */
    private void updateLiric(String lyricIdText) {
        if (lirikDal == null) {
            lirikDal = new TrackDalLirics(PlayerActivity.this);
        }

        lirikDal.getConnect();
        TextView lyricTitle = (TextView) findViewById(R.id.title_liric);
        TextView lyricContent = (TextView) findViewById(R.id.content_liric);
        TextView lyricArtis = (TextView) findViewById(R.id.artis_liric);

        int id = 0;
        try {
            // "42" gives id 42; text that isn't a number leaves id 0, and id 0 is then looked up
            // like any other.
            id = Integer.parseInt(lyricIdText);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        DataLiric dataLiric = lirikDal.getTracksByID(id);
        if (dataLiric != null) {

            track.setTagLirik(dataLiric.getId());

            TrackDal dal = new TrackDal(PlayerActivity.this);
            dal.getConnect();
            track.setTagLirik(dataLiric.getId());
            // The uploader is replaced by the lyric's artist, so the "By:" line and later lyric
            // searches use it.
            track.setUploader(dataLiric.getArtis());
            //set liric
            if (dal.checkExistTrackByURL(track.getPath())) {
                // Updates the existing row or inserts a new one, so the chosen lyric stays linked
                // to this path.
                dal.updateTrackByTagLirik(track, track.getPath());
            } else {
                dal.insertTrack(track);
            }
            dal.close();

            // Switches fab3 to "Close Lyric" now that a lyric is shown.
            setFab3(track.getTagLirik());

            LinearLayout liricYes = (LinearLayout) findViewById(R.id.liric_yes);
            LinearLayout liricNo = (LinearLayout) findViewById(R.id.liric_no);

            liricNo.setVisibility(View.GONE);
            liricYes.setVisibility(View.VISIBLE);


            //set artis
            lyricTitle.setText(dataLiric.getTitle());
            lyricArtis.setText(dataLiric.getArtis());
            String lirik = "";
            try {
                lirik = new String(dataLiric.getLiric().getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Plain text only, as in getConditionLirik.
            lyricContent.setText(Html.fromHtml(lirik).toString());

            CircleImageView profileImage2 = (CircleImageView) findViewById(R.id.profile_image2);
            //check image online
            if (!isFileLokal) {
                Log.d("OnlinimageLinke:", track.getImageLink());
                Glide.with(getApplicationContext())
                        .load(track.getImageLink())
                        .error(R.drawable.sound)
                        .crossFade()
                        .into(profileImage2);
            } else {
                //check embeded file
                Log.d("tttLokal:", track.getPath());
                getEmbeddedPicture(profileImage2);
            }
        }
        // Closed whether or not a lyric was found.
        lirikDal.close();
    }

    /**
     * Rebuilds everything tied to the current track. It recomputes action bar items from the
     * stored bookmark and download flags, works out local and archive status, wires play and pause
     * once the service is bound, writes the info text and resolves the lyric tag. It may also
     * start an automatic lyric search.
     */
    private void updateUI() {
        // Cleared so items of the previous track do not remain visible.
        if (enableItems.size() > 0) {
            //clear old
            enableItems.clear();
        }
        getSupportActionBar().setTitle(track.getTitle().toUpperCase());
        TrackDal dal;
        dal = new TrackDal(this);
        // One connection serves the bookmark and download checks and the lyric tag read further
        // down; it is closed at the end of the method.
        dal.getConnect();
        //add bookmarking
        if (dal.checkExisTrackByDownloadPathAndBookmarkFlag(track.getDownloadPath(), TrackDal.FLAG_BOOKMARK))
            enableItems.add(R.id.btn_action_un_bookmark);
        else
            enableItems.add(R.id.btn_action_bookmark);

        ///add Download
        if (download) {
            // Shows remove when the stored row is flagged downloaded, otherwise download.
            if (dal.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), TrackDal.FLAG_DOWNLOADED))
                enableItems.add(R.id.btn_action_remove);
            else
                enableItems.add(R.id.btn_action_download);
        }

        // The same set is passed back, then the menu is invalidated so onPrepareOptionsMenu
        // applies it.
        setEnableItem(enableItems);

        refreshActionBarMenu();

        // A file path like /sdcard/a.mp3 is not a valid URL, so it counts as local. This must be
        // set before getConditionLirik below, which picks the artwork source from it.
        isFileLokal = !URLUtil.isValidUrl(track.getPath());

        // Checked case-insensitively against the lowercased path.
        isArchive = track.getPath().toLowerCase().contains("archive.org");

        playButton = (ImageButton) findViewById(R.id.status_bar_play);

        trackSeekBar = (SeekBar) findViewById(R.id.prgTrack);
        trackSeekBar.setOnSeekBarChangeListener(this);

        // Before binding, the play button has no handler and polling isn't started;
        // serviceConnection calls updateUI again once bound.
        if (playerService != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {
                    // check for already playing
                    if (playerService.isPlay()) {
                        playerService.pause();
                        playButton.setImageResource(R.drawable.apollo_holo_dark_play);
                    } else {
                        playerService.resume();
                        playButton
                                .setImageResource(R.drawable.apollo_holo_dark_pause);
                    }
                }
            });

            // updating play/pause button
            if (playerService.isPlay() || playerService.getBuffering()) {
                // Buffering counts as playing, so the pause icon shows while playback is still
                // loading.
                playButton.setImageResource(R.drawable.apollo_holo_dark_pause);
            } else
                playButton.setImageResource(R.drawable.apollo_holo_dark_play);

            // Starts the polling loop that keeps times, progress and track changes current.
            updateProgress();
        }


        // Update Display
        TextView content;
        content = (TextView) findViewById(R.id.content);

        String judulLagu = "<h2>" + track.getTitle() + "</h2><p>";
        if (!track.getUploader().isEmpty()) {
            if (!isFileLokal && !isArchive) {
                judulLagu += "<br>By: " + track.getUploader() + "<br>";
            } else {
                judulLagu += "<br>By: " + track.getUploader() + "<br>";
            }
        }

        if (!track.getPlayBackCount().isEmpty())
            judulLagu += "Playback Count: " + track.getPlayBackCount() + "<br>";

        // Length reads 00:00 here; the first polling tick, 500 ms later, writes the real total.
        judulLagu += "Length: " + "00:00" + " </p>";
        content.setText(Html.fromHtml(judulLagu));

        //add liric
        if (track.getTextLirik() != null) {
            // Lyric text carried by the track takes priority over any stored tag.
            track.setTagLirik(100001);
        } else {
            // Otherwise the tag stored on the row with this path is used.
            int tagLirik = dal.checkTagLirik(track.getPath());
            track.setTagLirik(tagLirik);
        }
        getConditionLirik(track.getTagLirik());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //check setting search lirik
            if (bundle.getBoolean(constants.LIRIK_KEY)) {
                // With LIRIK_KEY set in the extras, a silent local search runs on every updateUI,
                // including each track change and resume.
                new GetAutoLiric().execute(new String[]{""});
            }
        }

        dal.close();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding is asynchronous, so playerService is normally still null during onCreate.
        // Everything that needs the service is repeated in onServiceConnected through updateUI.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        iklan = new IklanClass(PlayerActivity.this);
        //get player service
        Intent intent = new Intent(getApplicationContext(), ExoPlayerService.class);
        // Bound through the application context; onServiceConnected later sets playerService and
        // starts playback.
        getApplicationContext().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        //get Pref
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        // When nothing is saved yet, repeat mode defaults to 1 and shuffle to off.
        replaying = pref.getInt("is_replaying_play", 1);
        isShuffle = pref.getBoolean("is_shuffle_play", false);

        // Normally skipped because the binding has not completed yet; onServiceConnected sends both
        // modes again.
        if (playerService != null) {
            playerService.setReplaying(replaying);
            playerService.setShuffle(isShuffle);
        }
        //end preference

        //get intent
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            fromIntent = true;

            // The extras are expected to carry the list under TRACKS_KEY and its index under
            // "keypos"; a missing "keypos" gives 0.
            listLagu = (ArrayList<DataMp3>) bundle.getSerializable(constants
                    .TRACKS_KEY);

            posLagu = bundle.getInt("keypos");
            track = listLagu.get(posLagu);
            Log.i("kkkk", track.getTitle());
            TrackDal dal = new TrackDal(this);
            dal.getConnect();
            // A stored row with the same download path replaces the track, so its bookmark,
            // download flags and lyric tag come from the database.
            if (dal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                track = dal.getTrackByDownloadPath(track.getDownloadPath());
            }
            dal.close();
        }

        if (track != null) {
            // Only tracks not flagged as downloaded need the network, so only they trigger the
            // warning.
            if (track.getDownloaded() != TrackDal.FLAG_DOWNLOADED) {
                if (!Ultils.isConnectingToInternet(this)) {
                    Toast.makeText(this, getResources().getString(R.string.open_network), Toast.LENGTH_SHORT).show();
                }
            }
        }

        durationText = (TextView) findViewById(R.id.title_duration);
        remainTimeText = (TextView) findViewById(R.id.title_remain);

        RelativeLayout rel_banner = (RelativeLayout) findViewById(R.id.rel_banner);
        iklan.createBanner(rel_banner, AdSize.SMART_BANNER);
        //add event handler for replay
        final ImageButton btnReplay, btnShuffle;
        btnReplay = (ImageButton) findViewById(R.id.btn_replay);
        btnShuffle = (ImageButton) findViewById(R.id.btn_shuffle);

        // Icons follow the saved repeat mode: 1 repeat_active, 2 repeat_current_active, anything
        // else inactive.
        if (replaying == 1) {

            btnReplay.setImageResource(R.drawable.repeat_active);
        } else if (replaying == 2) {

            btnReplay.setImageResource(R.drawable.repeat_current_active);
        } else {
            btnReplay.setImageResource(R.drawable.repeat_inactive);
        }


        if (isShuffle) {
            btnShuffle.setImageResource(R.drawable.shuffle_active);
        } else {
            btnShuffle.setImageResource(R.drawable.shuffle_inactive);
        }


        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //setingpreference
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("is_shuffle_play", !isShuffle);
                // commit writes synchronously, so the read back on the next line sees the new
                // value.
                editor.commit();

                // isShuffle is refreshed from the stored preference, not flipped locally.
                isShuffle = pref.getBoolean("is_shuffle_play", false);
                if (playerService != null) {
                    playerService.setShuffle(isShuffle);
                }

                //set UI
                if (isShuffle) {
                    btnShuffle.setImageResource(R.drawable.shuffle_active);
                } else {
                    btnShuffle.setImageResource(R.drawable.shuffle_inactive);
                }
            }
        });

        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //setingpreference
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();
                // Cycles the mode; for example, 2 becomes 3, which wraps to 0.
                replaying++;
                if (replaying > 2) {
                    replaying = 0;
                }
                editor.putInt("is_replaying_play", replaying);
                editor.commit();

                // Read back from preferences so the field matches what was saved.
                replaying = pref.getInt("is_replaying_play", 0);
                if (playerService != null) {
                    playerService.setReplaying(replaying);
                }
                //endsetingpreference


                if (replaying == 1) {
                    btnReplay.setImageResource(R.drawable.repeat_active);
                } else if (replaying == 2) {
                    btnReplay.setImageResource(R.drawable.repeat_current_active);
                } else {
                    btnReplay.setImageResource(R.drawable.repeat_inactive);
                }
            }
        });

        ImageButton btnPrev = (ImageButton) findViewById(R.id.status_bar_prev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (playerService != null) {
                    // Only tells the service; the polling loop notices the index change and
                    // redraws the screen.
                    playerService.prevSong();
                }
            }
        });

        ImageButton btnNext = (ImageButton) findViewById(R.id.status_bar_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (playerService != null) {
                    playerService.nextSong();
                }
            }
        });


        menu = (FloatingActionMenu) findViewById(R.id.menu);
        fab1 = (FloatingActionButton) findViewById(R.id.menu_item1);
        fab2 = (FloatingActionButton) findViewById(R.id.menu_item2);
        fab3 = (FloatingActionButton) findViewById(R.id.menu_item3);

        // Lists the titles of listLagu. The picked position is passed to the service as a track
        // index, which matches when the service is playing this same list.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(false);
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        dialog.dismiss();
                        if (playerService != null) {
                            playerService.playTrack(index);
                        }
                    }
                });
                for (int i = 0; i < listLagu.size(); i++) {
                    final DataMp3 mp = listLagu.get(i);
                    adapter.add(new MaterialSimpleListItem.Builder(PlayerActivity.this)
                            .content(mp.getTitle())
                            .icon(R.drawable.ic_liric)
                            .backgroundColor(Color.BLUE)
                            .build());
                }

                new MaterialDialog.Builder(PlayerActivity.this)
                        .title("List Songs")
                        .adapter(adapter, null)
                        .titleColorRes(R.color.white)
                        .contentColorRes(R.color.background_color)
                        .dividerColorRes(R.color.black)
                        .widgetColorRes(R.color.red)
                        .backgroundColorRes(R.color.blue)
                        .show();
            }
        });

        // Only the song list and lyric buttons are offered.
        fab2.setVisibility(View.GONE);

        // Draws with the intent's track before the service binds; with no extras, the service's
        // track is drawn once bound.
        if (track != null) updateUI();
    }


    /**
     * Hides disabled ids and then shows enabled ones, so an id in both sets ends up visible; items
     * in neither set keep their menu resource visibility. Every id must exist in the inflated
     * menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!disableItems.isEmpty()) {
            iter = disableItems.iterator();
            while (iter.hasNext()) {
                menu.findItem(iter.next()).setVisible(false);
            }
        }
        if (!enableItems.isEmpty()) {
            iter = enableItems.iterator();
            while (iter.hasNext()) {
                menu.findItem(iter.next()).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // swallow the back key
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // Returning without calling super keeps the default back handling from running;
            // leaving goes through the Up button instead.
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
        // Only user drags seek; progress set by the polling loop arrives with fromTouch false, so
        // it does not seek back into the player. The bar's progress is a percentage of the track.
        if (playerService != null && fromTouch)
            playerService.seek(Ultils.progressToTimer(progress, playerService.getTotalTime()));
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(updateTime);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        TrackDal dal;
        switch (itemId) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up starts NavigationDrawerMain as a new activity instead of finishing this one.
                Intent upIntent = new Intent(this, NavigationDrawerMain.class);
                startActivity(upIntent);
                break;

            case R.id.btn_action_bookmark: {
                dal = new TrackDal(PlayerActivity.this);
                dal.getConnect();
                // A track with no stored row is inserted already bookmarked; otherwise only its
                // flag is set to 1.
                if (!dal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                    track.setBookmark(TrackDal.FLAG_BOOKMARK);
                    dal.insertTrack(track);
                } else {
                    dal.updateBookmarkedByDownloadPath(TrackDal.FLAG_BOOKMARK, track.getDownloadPath());
                }
                // Swaps the bookmark action for un-bookmark and refreshes the menu.
                enableItems.remove(R.id.btn_action_bookmark);
                enableItems.add(R.id.btn_action_un_bookmark);

                setEnableItem(enableItems);
                refreshActionBarMenu();
                dal.close();
            }
            break;
            case R.id.btn_action_un_bookmark: {
                dal = new TrackDal(PlayerActivity.this);
                dal.getConnect();
                // Mirrors bookmarking with flag 0: insert when unknown, otherwise clear the flag.
                if (!dal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                    track.setBookmark(TrackDal.FLAG_UNBOOKMARK);
                    dal.insertTrack(track);
                } else {
                    dal.updateBookmarkedByDownloadPath(TrackDal.FLAG_UNBOOKMARK, track.getDownloadPath());
                }
                enableItems.remove(R.id.btn_action_un_bookmark);
                enableItems.add(R.id.btn_action_bookmark);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                dal.close();
            }
            break;
            case R.id.btn_action_download: {
                if (!Ultils.isConnectingToInternet(this)) {
                    Toast.makeText(this, getResources().getString(R.string.open_network), Toast.LENGTH_SHORT).show();
                } else {
                    dal = new TrackDal(PlayerActivity.this);
                    dal.getConnect();

                    // The downloader service is started only when the row isn't flagged downloaded
                    // yet; the menu switches to remove either way.
                    if (!dal.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), TrackDal.FLAG_DOWNLOADED)) {
                        Intent intent = new Intent(this, AudioDownloaderService.class);

                        intent.putExtra(constants.INDEX_KEY, track);
                        startService(intent);
                    }

                    enableItems.remove(R.id.btn_action_download);
                    enableItems.add(R.id.btn_action_remove);
                    setEnableItem(enableItems);
                    refreshActionBarMenu();
                    dal.close();
                }
            }
            break;
            case R.id.btn_action_remove: {
                dal = new TrackDal(PlayerActivity.this);
                dal.getConnect();
                if (dal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
                    // Deletes the file at the stored row's path and clears its downloaded flag. A
                    // failed delete is ignored, and the flag is still cleared.
                    DataMp3 cekTrack = dal.getTrackByDownloadPath(track.getDownloadPath());

                    try {
                        File file = new File(cekTrack.getPath());
                        file.delete();
                    } catch (Exception e) {

                    }
                    cekTrack.setDownloaded(TrackDal.FLAG_DOWNLOAD_CANCEL);
                    // The row streams again from its download path, the URL the file came from.
                    cekTrack.setPath(cekTrack.getDownloadPath());

                    dal.updateTrackByPath(cekTrack, cekTrack.getDownloadPath());
                }

                // The menu returns to download even when no stored row matched.
                enableItems.remove(R.id.btn_action_remove);
                enableItems.add(R.id.btn_action_download);
                setEnableItem(enableItems);
                refreshActionBarMenu();
                dal.close();
            }
            break;
            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(updateTime);
        // Unbound (before binding or after disconnection) there is nothing to seek; binding
        // restarts the polling loop.
        if (playerService == null) {
            return;
        }
        // Converts the final bar position back to playback time using the total length, seeks, and
        // restarts the polling loop stopped at touch start.
        int totalDuration = playerService.getTotalTime();
        int currentPosition = Ultils.progressToTimer(seekBar.getProgress(),
                totalDuration);

        // forward or backward to certain seconds
        playerService.seek(currentPosition);

        // update timer progress again
        updateProgress();
    }

    /**
     * Invalidates the options menu so onPrepareOptionsMenu runs again with the current item sets.
     */
    public void refreshActionBarMenu() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Connects the activity to ExoPlayerService. When the binding arrives, it either starts the
     * list from the intent or follows the service's current track, then redraws.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("dddd", "service connected");
            playerService = ((ExoPlayerService.PlayerBinder) binder)
                    .getService();

            if (!fromIntent) {
                // Without intent extras the screen shows whatever the service is already playing.
                track = playerService.getTrack();
            } else {
                //start play song
                playerService.play(listLagu, posLagu);
                // Passes the repeat and shuffle modes read in onCreate, which could not reach the
                // service before binding.
                playerService.setReplaying(replaying);
                playerService.setShuffle(isShuffle);
            }

            // Second updateUI, now with the service bound, so the play button gets its handler and
            // polling starts; a service that plays nothing leaves the screen empty.
            if (track != null) updateUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the null checks in the handlers skip service calls after disconnection.
            playerService = null;
            Log.e("error", "service disconnect");
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        iklan.setOnResume();
        // Only a screen that was opened without a list follows the service's track on resume.
        if (!fromIntent) {
            if (playerService != null) {
                track = playerService.getTrack();
                if (track != null) updateUI();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        iklan.setOnPause();

        Log.i("Pause", "pause");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "stop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iklan.setOnDestroy();
        // Stops the polling loop and drops the binding made in onCreate, so neither outlives the
        // screen; the service starts itself for each track, so the playback goes on.
        handler.removeCallbacks(updateTime);
        getApplicationContext().unbindService(serviceConnection);
        Log.i("Destroy player", "start player");
    }

    /**
     * Stores the given set itself, not a copy, so later changes to it reach the menu.
     */
    public void setDisableItem(LinkedHashSet<Integer> disable) {
        this.disableItems = disable;
    }

    /**
     * Callers pass enableItems back in, so this keeps the same set.
     */
    public void setEnableItem(LinkedHashSet<Integer> enabled) {
        this.enableItems = enabled;
    }

}
