/*
 * Plays a list of audio tracks in a background service through one ExoPlayer, either streamed from
 * a URL or read from a local file, and mirrors its state in a foreground notification with
 * previous, play, next and close buttons. A bound screen gets the service through PlayerBinder and
 * starts playback with play(), which stores the list that nextSong, prevSong and playTrack then
 * index into. Each track change resolves the track against TrackDal, releases the old player in
 * stopPlayer and builds a fresh one in sendTackToPlayer. Notification buttons come back as start
 * intents to onStartCommand, and a phone-state receiver pauses for calls and resumes afterwards.
 * The player listener and these methods share isPlaying, buffering and isOnerrorLink, which
 * showNotification reads to pick the play button image.
 */
package com.home.qori.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.home.qori.PlayerActivity;
import com.home.qori.R;
import com.home.qori.dals.TrackDal;
import com.home.qori.models.DataMp3;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the audio focus listener so that startExoPlayer can register this service itself when
 * it requests focus.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
	/**
	 * Only stored and returned here; what happens at the end of a track is decided by replaying,
	 * not by this flag.
	 */
	boolean repeat;
	boolean shuffle;

	/**
	 * Set on focus loss to whether the player was set to play at that moment.
	 */
	private boolean shouldResumeAfterInterruption;
	/**
	 * Set only when a call arrives while playing, so the end of a call resumes only playback that
	 * the call itself interrupted.
	 */
	private boolean pausedByCall;
	/**
	 * Marks that the current source failed to load or play; it is cleared again whenever a new
	 * track is chosen through play, playTrack, prevSong or the non-shuffle path of nextSong, and
	 * whenever the player reaches the ready state.
	 */
	private boolean isOnerrorLink;
	private AudioManager mAudioManager;
	private WifiManager.WifiLock wifiLock;

	/**
	 * Set only by play(); nextSong, prevSong and playTrack index into it, so play() has to run
	 * before any of them.
	 */
	private ArrayList<DataMp3> tracks;
	/**
	 * Position of the current track in tracks, wrapped at both ends by nextSong and prevSong.
	 */
	private Integer indexLagu;
	/**
	 * End-of-track mode read by the player listener: 2 replays the same track, 1 moves to the next
	 * track, any other value lets playback stop.
	 */
	private int replaying;

	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Reset to 0 each time a player is set up and returned by getBufferingDownload; nothing else
	 * here writes it.
	 */
	private int buffer;
	boolean buffering = false;
    /**
     * Turning this on through setPlayAfterBuffering shows the notification, and turning it off
     * removes it.
     */
    boolean playAfterBuffering = true;
    /**
     * Static, so it keeps the last path handed to sendTackToPlayer across instances of the
     * service.
     */
    private static String streamURL = "";
    private static final int NOTIFICATION_TAG = 7953;
    /**
     * Static so it can be read without binding; the player listener, pause, playStop and
     * stopPlayer all write it.
     */
    public static boolean isPlaying = false;
    private final String LOG_TAG = "NotificationService";
    /**
     * Its action matches no branch in onStartCommand, so sending it only starts the service.
     */
    Intent initIntent;
    private DataMp3 track;
    private SimpleExoPlayer exoPlayer;
    /**
     * One binder for all clients; getService hands them this very instance so they can call its
     * methods directly.
     */
    private final IBinder mBinder = new PlayerBinder();

    /**
     * Creates the media session and a controller on its token; the callbacks only call the base
     * methods, so transport commands sent through the controller have no playback effect here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSessions() {

        mSession = new MediaSession(getApplicationContext(), "Player Session");
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());
        mSession.setCallback(
                new MediaSession.Callback() {

                    @Override
                    public void onPlay() {
                        super.onPlay();
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                    }

                    @Override
                    public void onSkipToNext() {
                        super.onSkipToNext();
                    }

                    @Override
                    public void onSkipToPrevious() {
                        super.onSkipToPrevious();
                    }

                });

    }

	private MediaController mController;
	private MediaSession mSession;

    /**
     * Builds a media source for a local file by opening a FileDataSource before handing it over,
     * so getUri already returns the opened URI when the source is built.
     */
    private MediaSource prepareExoPlayerFromFileUri(Uri uri) {
	final FileDataSource fileDataSource = new FileDataSource();
		try {
			// An open failure is only printed; the source is still built from whatever URI the
			// data source then reports.
			fileDataSource.open(new DataSpec(uri));
		} catch (FileDataSource.FileDataSourceException e) {
			e.printStackTrace();
		}

        // The factory always hands out the already opened file source
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
        return new ExtractorMediaSource(fileDataSource.getUri(), factory,
                new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Leaves the foreground state and removes its notification; the player itself keeps its state.
     */
    public void cancelNotification() {
        stopForeground(true);
    }

	public boolean getBuffering() {
		return buffering;
	}

	public int getBufferingDownload() {
		return buffer;
	}

	/**
	 * Current position in milliseconds from the player, narrowed to int, or 0 when no player
	 * exists.
	 */
	public int getElapsedTime() {
		if (exoPlayer != null) {
			return (int) exoPlayer.getCurrentPosition();
		}
        return 0;
	}

    public boolean getErrorLink() {
		return isOnerrorLink;
	}

    public boolean getPlayAfterBuffering() {
        return playAfterBuffering;
    }

    public Integer getPosindexlagu() {
        return indexLagu;
    }

    public boolean getRepeat() {
        return repeat;
    }

    public boolean getShuffle() {
        return shuffle;
    }

    /**
     * Duration in milliseconds as the player reports it, narrowed to int, or 0 when no player
     * exists.
     */
    public int getTotalTime() {
		if (exoPlayer != null) {
			return (int) exoPlayer.getDuration();
		}
		return 0;
	}

    public DataMp3 getTrack() {
        return track;
    }

    public Boolean isBuffering() {
        return buffering;
    }

    public boolean isPlay() {
        return isPlaying;
    }

    /**
     * Releases the current player first, so the notification shown by stopPlayer still carries the
     * old track's title until the new track is set up.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void nextSong() {
        stopPlayer();
        // Sequential order wraps past the end: with 4 tracks, index 3 becomes 4 and then 0.
        if (!shuffle) {
            indexLagu++;
            isOnerrorLink = false;
            if (indexLagu >= tracks.size()) {
                indexLagu = 0;
            }
        } else {
            // Draws a random index from 0 to size minus one and redraws while it equals the
            // current one, unless the list holds a single track; with 3 tracks and index 1, draws
            // of 1 are repeated until 0 or 2 comes up. An empty list makes nextInt throw.
            int indexBatas = tracks.size();
            Random generator = new Random();
            int value = generator.nextInt(indexBatas);
            while (value == indexLagu && indexBatas > 1) {
                value = generator.nextInt(indexBatas);
            }
            indexLagu = value;
        }
        track = tracks.get(indexLagu);

        // If the database holds a record with the same download path, that record replaces the
        // list entry, so its path, which may point to a local copy, is what gets played.
        TrackDal trackDal = new TrackDal(this);
        trackDal.getConnect();
        if (trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
            track = trackDal.getTrackByDownloadPath(track.getDownloadPath());
        }
        trackDal.close();


        // Relies on stopPlayer above having cleared the player, so sendTackToPlayer builds a new
        // one and prepares this path.
        streamURL = track.getPath();
        sendTackToPlayer(streamURL);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            // Focus gains are positive and losses are negative, so only a loss records whether
            // playback was running.
            if (focusChange > 0) {
                if (shouldResumeAfterInterruption) {
                }
            } else {
                shouldResumeAfterInterruption = exoPlayer != null && exoPlayer.getPlayWhenReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The player is created lazily in startExoPlayer; null here means nothing has been
        // prepared yet.
        this.exoPlayer = null;
        this.notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        initIntent = new Intent("com.home.qori.services.init");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Phone state broadcasts drive phoneStateReceiver, which pauses playback during calls;
        // onDestroy unregisters it.
        registerReceiver(phoneStateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Gives up audio focus, frees the player and drops the Wi-Fi lock so none of them outlive
        // the service.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }

        if (exoPlayer != null) {
            exoPlayer.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        unregisterReceiver(phoneStateReceiver);

        Log.i("DESTROY SERVICE", "destroy");

    }

	/**
	 * Entry point for start intents, including those from the notification buttons, dispatched on
	 * the intent's action.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// The media session is created once, on the first start command on Lollipop or later, and
		// is needed by the forwarding block below.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && mSession==null) {
            initMediaSessions();
        }
		// A sticky restart after the process was killed brings no intent.
		if (intent == null) {
			return START_STICKY;
		}
		// Each action string here matches one PendingIntent built in showNotification, plus the
		// start-foreground request.
		if (intent.getAction().equals("com.home.qori.services.startforeground")) {
			showNotification();
		}
		else if (intent.getAction().equals("com.home.qori.services.prev")) {
			Log.i(LOG_TAG, "Clicked Previous");
			this.prevSong();
		}
		else if (intent.getAction().equals("com.home.qori.services.play")) {
			Log.i(LOG_TAG, "Clicked Play");
			this.playStop();
		}
		else if (intent.getAction().equals("com.home.qori.services.next")) {
			Log.i(LOG_TAG, "Clicked Next");
			this.nextSong();
		}
		else if (intent.getAction().equals(
				"com.home.qori.services.stopforeground")) {
			Log.i(LOG_TAG, "Received Stop Foreground Intent");
			// Same teardown as stopPlayer but without showing a notification, since the service
			// then leaves the foreground state and stops itself.
			if (exoPlayer != null) {
				exoPlayer.stop();
				// Rewinds to 1 millisecond before the player is released.
				exoPlayer.seekTo(1);
				isPlaying = false;
				exoPlayer.release();
				exoPlayer = null;
			}
			if (wifiLock != null && wifiLock.isHeld())
				wifiLock.release();
			stopForeground(true);
			stopSelf();

		}
        // On Lollipop or later every action except start-foreground is passed on to the media
        // session's transport controls as well, after the direct call above.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && !intent.getAction().equals("com.home.qori.services.startforeground")){

            if (intent.getAction().equals("com.home.qori.services.prev"))
                mController.getTransportControls().skipToPrevious();
            else if (intent.getAction().equals("com.home.qori.services.play"))
                mController.getTransportControls().play();
            else if (intent.getAction().equals("com.home.qori.services.next"))
                mController.getTransportControls().skipToNext();
            else if (intent.getAction().equals("com.home.qori.services.stopforeground")) {
                ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_TAG);
            }
        }

		// Sticky, so the system may restart the service after killing it, arriving with a null
		// intent as handled above.
		return START_STICKY;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        // The media session is released when the last client unbinds, while playback itself is
        // left alone.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && mSession!=null) {

            mSession.release();

        }

        return super.onUnbind(intent);
    }

    /**
     * Pauses without releasing the player and removes the notification by leaving the foreground
     * state; it does nothing when the player is already paused.
     */
    public void pause() {
        if (exoPlayer != null) {
            try {
                if (isPlaying) {
                    exoPlayer.setPlayWhenReady(false);
                    isPlaying = false;
                    cancelNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the list and start index for later navigation, resolves the chosen track against the
     * database, then releases any old player and starts the new track. The list must not be null
     * and posindex must lie inside it.
     */
    public void play(ArrayList<DataMp3> arrayList, Integer posindex) {
        indexLagu = posindex;
        tracks = arrayList;
        isOnerrorLink = false;
        // Chosen before stopPlayer runs, so the notification shown there already names the new
        // track.
        track = tracks.get(indexLagu);
        TrackDal trackDal = new TrackDal(this);
        trackDal.getConnect();
        if (trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
            track = trackDal.getTrackByDownloadPath(track.getDownloadPath());
        }
        trackDal.close();
        stopPlayer();
        streamURL = track.getPath();
        sendTackToPlayer(streamURL);
    }

    /**
     * Toggles between play and pause on the existing player; with no player it does nothing, not
     * even refresh the notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void playStop() {
        if (exoPlayer != null) {
            if (isPlaying) {
                exoPlayer.setPlayWhenReady(false);
                isPlaying = false;
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            } else {
                exoPlayer.setPlayWhenReady(true);
                isPlaying = true;
            }
            // Refreshed in both branches so the play button image follows isPlaying.
            showNotification();
        }

    }

    /**
     * Jumps to a given index in the list stored by play(); the index must lie inside that list.
     */
    public void playTrack(Integer index) {
        indexLagu = index;
        isOnerrorLink = false;
        track = tracks.get(indexLagu);
        TrackDal trackDal = new TrackDal(this);
        trackDal.getConnect();
        if (trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
            track = trackDal.getTrackByDownloadPath(track.getDownloadPath());
        }
        trackDal.close();
        stopPlayer();
        streamURL = track.getPath();
        sendTackToPlayer(streamURL);
    }

    /**
     * Releases the current player, then steps back one place in the list.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void prevSong() {
        stopPlayer();
        isOnerrorLink = false;
        // Wraps from the first track to the last: index 0 becomes -1 and then size minus one.
        indexLagu--;
        if (indexLagu < 0) {
            indexLagu = tracks.size() - 1;
        }
        track = tracks.get(indexLagu);

        TrackDal trackDal = new TrackDal(this);
        trackDal.getConnect();
        if (trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
            track = trackDal.getTrackByDownloadPath(track.getDownloadPath());
        }
        trackDal.close();
        streamURL = track.getPath();
        sendTackToPlayer(streamURL);
    }

    /**
     * Sets the player to play again; isPlaying is not set here but by the listener's ready-state
     * callback when play-when-ready changes.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if (exoPlayer != null) {
            try {
                exoPlayer.setPlayWhenReady(true);
                showNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void seek(int position) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(position);
        }
    }

    /**
     * Starts playback of url: a new player is prepared with a network or file source, while an
     * existing player is only set to play again.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void sendTackToPlayer(String url) {
        // Started, not only bound, so the track plays on once the player screen unbinds; onStartCommand
        // takes initIntent's action as a plain start.
        startService(initIntent.setClass(this, ExoPlayerService.class));
        // Recorded before startExoPlayer, which creates the player when there is none, so only a
        // freshly created player gets a source prepared.
        Boolean newPlayer = false;
        if (exoPlayer == null) {
            newPlayer = true;
        }
        this.startExoPlayer();
        Log.d("texxxnya", url);
        if (newPlayer) {
            try {
                // Any string URLUtil accepts as a URL is streamed through a default data source
                // factory; everything else is treated as a local file path.
                if (URLUtil.isValidUrl(url)) {
                    Log.d("texxxnyasssss", url);
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    Context context = this;
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                            Util.getUserAgent(context, "GeekBoyApp"), bandwidthMeter);

                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                    // The two trailing nulls pass no event handler and no listener to the media
                    // source.
                    MediaSource audioSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
                    exoPlayer.prepare(audioSource);
                    exoPlayer.setPlayWhenReady(true);
                } else {
                    File checkTrack = new File(url);
                    if (checkTrack.exists()) {
                        Log.d("texxxnyasssss", "play from file");
                        exoPlayer.prepare(prepareExoPlayerFromFileUri(Uri.parse(url)));
                        exoPlayer.setPlayWhenReady(true);
                    } else {
                        // A missing file prepares nothing and raises no error, so the player stays
                        // idle.
                        Log.d("texxxnyasssss", "not found file");
                    }

                }
            } catch (Exception e) {
                // Any failure while preparing drops the player, flags the link as failed and stops
                // the service; the notification is drawn first, while the player is still set.
                e.printStackTrace();
                showNotification();
                exoPlayer = null;
                isOnerrorLink = true;
                this.stopSelf();
            }
        } else {
            exoPlayer.setPlayWhenReady(true);

        }
    }

    public void setBuffering(boolean isBuffering) {
		buffering = isBuffering;
	}

    /**
     * Shows the notification when play is true and removes it when false, then stores the flag.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void setPlayAfterBuffering(boolean play) {
        if (!play) {
            cancelNotification();
        } else {
            showNotification();
        }
        playAfterBuffering = play;
    }

    public void setRepeat(boolean r) {
        repeat = r;
    }

    /**
     * Accepts the end-of-track mode described at the replaying field.
     */
    public void setReplaying(int i) {
        replaying = i;
    }

    public void setShuffle(boolean s) {
        shuffle = s;
    }

    /**
     * Rebuilds the collapsed and expanded notification views from scratch each time and puts the
     * service in the foreground with them; track must already be set, since its title and path are
     * read.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews bigRemoteView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        remoteView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        remoteView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        bigRemoteView.setImageViewBitmap(R.id.status_bar_album_art, Constants.getDefaultAlbumArt(this));

        Intent openPlayerIntent = new Intent(this, PlayerActivity.class);
        openPlayerIntent.setAction("com.home.qori.services.main");
        openPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The same request code 0 is used for every PendingIntent; the differing actions keep them
        // from being treated as one intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openPlayerIntent, 0);

        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent.setAction("com.home.qori.services.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.home.qori.services.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.home.qori.services.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent.setAction("com.home.qori.services.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);

        remoteView.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        remoteView.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        remoteView.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        remoteView.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        // Picks the play button image: a placeholder while buffering without an error, otherwise
        // pause or play according to isPlaying when a player exists; with no player and no
        // buffering the layout's image stays.
        if (buffering && !getErrorLink()) {
            remoteView.setImageViewResource(R.id.status_bar_play,
                    R.drawable.circle_bg_white);
            bigRemoteView.setImageViewResource(R.id.status_bar_play,
                    R.drawable.circle_bg_white);
        } else if(exoPlayer!=null && !buffering) {

            if (isPlaying) {
                remoteView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                bigRemoteView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);

            } else {
                remoteView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                bigRemoteView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);

            }
        }
        // Apply the title
        String title = track.getTitle();
        remoteView.setTextViewText(R.id.status_bar_track_name, title);
        bigRemoteView.setTextViewText(R.id.status_bar_track_name, title);

        // The layouts are set on the built notification's fields directly, and the ongoing flag
        // keeps it from being swiped away.
        notification = new Notification.Builder(this).build();
        notification.contentView = remoteView;
        notification.bigContentView = bigRemoteView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;

        // Reusing id 111 replaces the previous notification on each call instead of adding another
        // one.
        startForeground(111, notification);
        Log.d("debugging", track.getPath());
    }

    /**
     * Requests audio focus and, only when granted, takes a Wi-Fi lock and creates the player with
     * its listener if none exists; if focus is denied nothing is created and exoPlayer stays as it
     * was.
     */
    public void startExoPlayer() {
        this.mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int result = this.mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
            wifiLock.acquire();

            this.buffer = 0;
            // An existing player is kept, so its listener is attached once for each player.
            if (exoPlayer == null) {
                BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                TrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);

                TrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);
                exoPlayer =
                        ExoPlayerFactory.newSimpleInstance(this, trackSelector, new
                                DefaultLoadControl());

                // Listener callbacks update the shared flags and redraw the notification, and they
                // also handle the end of a track and playback errors.
                exoPlayer.addListener(
                        new ExoPlayer.EventListener() {

                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onLoadingChanged( boolean isLoading) {

                            }

                            @Override
                            public void onPlaybackParametersChanged( PlaybackParameters playbackParameters) {

                            }

                            // A playback error frees the player and the Wi-Fi lock, shows the
                            // error state in the notification and stops the service.
                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onPlayerError( ExoPlaybackException error) {
                                error.printStackTrace();
                                isOnerrorLink = true;
                                buffering = false;
                                exoPlayer.release();
                                exoPlayer = null;
                                if (wifiLock != null && wifiLock.isHeld()) {
                                    wifiLock.release();
                                }
                                isPlaying = false;
                                showNotification();
                                stopSelf();
                            }

                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onPlayerStateChanged( boolean playWhenReady,  int playbackState) {
                                // At the end of a track, replaying picks the next step: 2 rewinds
                                // to 1 millisecond and plays again, 1 moves on through nextSong,
                                // and any other value leaves playback stopped.
                                if (playbackState == Player.STATE_ENDED) {
                                    isPlaying = false;
                                    if (replaying == 2) {
                                        isOnerrorLink = false;
                                        exoPlayer.seekTo(1);
                                        exoPlayer.setPlayWhenReady(true);
                                    } else if (replaying == 1) {
                                        nextSong();
                                    }
                                    showNotification();
                                } else if (playbackState == Player.STATE_BUFFERING) {
                                    // Buffering counts as not playing, so the notification shows
                                    // the placeholder button until the ready state.
                                    isPlaying = false;
                                    buffering = true;
                                    showNotification();
                                } else if (playbackState == Player.STATE_READY) {
                                    // Ready is playing only while play-when-ready is set; a pause stays ready.
                                    isPlaying = playWhenReady;
                                    buffering = false;
                                    isOnerrorLink = false;
                                    showNotification();
                                }
                            }

                            @Override
                            public void onPositionDiscontinuity( int reason) {

                            }

                            @Override
                            public void onRepeatModeChanged(int repeatMode) {

                            }

                            @Override
                            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                            }

                            @Override
                            public void onSeekProcessed() {

                            }

                            @Override
                            public void onTracksChanged( TrackGroupArray trackGroups,  TrackSelectionArray trackSelections) {


                            }

                            // A new timeline clears isPlaying until the ready-state callback sets
                            // it again from play-when-ready.
                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onTimelineChanged( Timeline timeline, Object manifest) {
                                isPlaying = false;
                                Log.d("LOG", "onTimelineChanged()");
                                showNotification();
                            }
                        });

            }
        }
    }

    /**
     * Stops, rewinds and releases the player and drops the Wi-Fi lock, leaving exoPlayer null so
     * the next sendTackToPlayer builds a new one; the notification is always redrawn, so track
     * must not be null.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void stopPlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            // Rewinds to 1 millisecond before release, the same as the stop-foreground action.
            exoPlayer.seekTo(1);
            isPlaying = false;
            exoPlayer.release();
            exoPlayer = null;
        }
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        showNotification();
    }

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent) {

            // The idle state means no call is active; ringing or an active call falls to the else
            // branch.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // Only playback that the call paused plays again.
                if (pausedByCall) {
                    pausedByCall = false;
                    resume();
                }
            } else {
                // Remembers whether music was actually playing before pausing, so an idle state
                // later resumes only that case.
                if (isPlaying) {
                    pausedByCall = true;
                }
                pause();
            }

        }
    };

    /**
     * Returned by onBind so a bound client can reach this service instance directly.
     */
    public class PlayerBinder extends Binder {

        public ExoPlayerService getService() {

            return ExoPlayerService.this;
        }

    }

}
