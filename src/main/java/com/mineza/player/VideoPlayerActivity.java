/*
 * Plays a YouTube or Vimeo video full screen in landscape on a MediaPlayer drawn to a SurfaceView,
 * with a VideoControllerView overlay driving playback through the MediaPlayerControl methods.
 * onCreate reads the intent extras, then loadVideoLinks either plays streams already passed in or
 * runs an extractor on a single-thread executor. The extractor callbacks store mStreams and call
 * playVideo, which prepares the player asynchronously until onPrepared starts it and hides the
 * loading overlay. isLoading is shared between the background extraction and the touch handlers,
 * so the controller stays hidden while links load. Toggling HD relaunches the activity with the
 * position, streams and flipped quality carried in the intent.
 */
package com.mineza.player;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mineza.R;
import com.mineza.player.VideoControllerView.MediaPlayerControl;
import com.mineza.vimeo.OnVimeoExtractionListener;
import com.mineza.vimeo.VimeoExtractor;
import com.mineza.vimeo.VimeoVideo;
import com.mineza.youtube.YouTubeUriExtractor;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple activity for playing video.
 */
public class VideoPlayerActivity extends FragmentActivity implements
		OnPreparedListener, SurfaceHolder.Callback, MediaPlayerControl {

	final private static String TAG = "VideoPlayerActivity";
	/**
	 * Extra <b>boolean</b>. Used to set isLooping option. Default value is
	 * <b>false</b>
	 */
	public final static String EXTRA_LOOPING = "EXTRA_LOOPING";
	/**
	 * Extra <b>int</b> in seconds. Used to set start position for twice playing
	 * video, set to <b>-1</b> to ignore
	 */
	public final static String EXTRA_START_POSITION = "EXTRA_START_POSITION";
	/** Extra <b>String</b>. Used to set url for video */
	public final static String EXTRA_VIDEO_URL = "EXTRA_VIDEO_URL";
	/**
	 * Declared but not read by the code here; quality is chosen through isHD instead.
	 */
	public final static String EXTRA_LOW_QUALITY = "EXTRA_LOW_QUALITY";
	/** Extra <b>String</b>. Used to set video title */
	public final static String EXTRA_VIDEO_TITLE = "EXTRA_VIDEO_TITLE";
	/** Extra <b>VideoPlayerTheme</b>. Used to change player ui color */
	public final static String EXTRA_THEME = "EXTRA_THEME";
	public final static String EXTRA_VIDEO_LINKS = "EXTRA_VIDEO_LINKS";
	
	/**
	 * onDestroy saves the HD choice under this key, and onCreate reads it back unless the launch
	 * came from toggleHD.
	 */
	private static final String PREFERENCE_IS_HD_VIDEO = "PREFERENCE_IS_HD_VIDEO";
	/**
	 * Private extras set only by toggleHD, carrying the flipped quality into the relaunched
	 * activity.
	 */
	private static final String EXTRA_IS_TOGGLE_HD = "EXTRA_IS_TOGGLE_HD";
	private static final String EXTRA_IS_HD = "EXTRA_IS_HD";

	private RelativeLayout mVideoContainer;
	private SurfaceHolder videoHolder;
	private SurfaceView videoSurface;
	private MediaPlayer mPlayer;
	private VideoControllerView mController;
	/**
	 * Milliseconds to seek to once prepared, seeded from EXTRA_START_POSITION in seconds, so 42
	 * becomes 42000.
	 */
	private int mCurrentPlayPosition;
	private boolean isLooping;
	private ExecutorService mExecutor;
	private int mStartPosition;
	private int mBufferingPercent;
	private RelativeLayout mBackgroundOverlay;
	private Handler mHandler;
	private VideoPlayerTheme mTheme = VideoPlayerTheme.CYAN;
	/**
	 * Volatile because extractor callbacks write it while playVideo and toggleHD read it, so each
	 * thread sees the latest list.
	 */
	private volatile ArrayList<VideoLinks> mStreams;

	private String mVideoUrl;
	private String mMainUrl;
	private String mVideoTitle;
	private boolean isYouTubeVideo;
	/**
	 * True while links are being fetched; both touch handlers check it so the controller is not
	 * shown before a stream exists.
	 */
	private AtomicBoolean isLoading = new AtomicBoolean();
	/**
	 * When true playVideo takes index 0 of mStreams, otherwise index 1, provided there are at
	 * least two streams.
	 */
	private boolean isHD = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_player);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		Intent intent = getIntent();
		isLooping = intent.getBooleanExtra(EXTRA_LOOPING, false);
		mStartPosition = intent.getIntExtra(EXTRA_START_POSITION, -1);
		mVideoTitle = intent.getStringExtra(EXTRA_VIDEO_TITLE);
		mTheme = (VideoPlayerTheme) intent.getSerializableExtra(EXTRA_THEME);
		mStreams = intent.getParcelableArrayListExtra(EXTRA_VIDEO_LINKS);
		
		// On a relaunch from toggleHD the quality carried in the intent wins over the saved
		// preference.
		if(intent.getBooleanExtra(EXTRA_IS_TOGGLE_HD, false)) {
			isHD = intent.getBooleanExtra(EXTRA_IS_HD, true);
		} else {
			isHD = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					PREFERENCE_IS_HD_VIDEO, false);
		}
		
		// Seconds become milliseconds; the default -1, or 0, leaves mCurrentPlayPosition at 0 so
		// onPrepared does no seek.
		if(mStartPosition > 0) {
			mCurrentPlayPosition = mStartPosition * 1000;
		}
		
		mHandler = new Handler();
		mExecutor = Executors.newSingleThreadExecutor();
		mController = new VideoControllerView(this, mTheme);
		mBackgroundOverlay = (RelativeLayout) findViewById(R.id.backgroundOverlay);
		// An empty listener still makes the overlay clickable, so it consumes taps while it is
		// visible.
		mBackgroundOverlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
		mPlayer = new MediaPlayer();
		mVideoContainer = (RelativeLayout) findViewById(R.id.video_container);
		mVideoContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!isLoading.get() && mController != null) mController.show();
				// Returning false lets the touch continue through normal dispatch after showing
				// the controller.
				return false;
			}
		});

		videoHolder = videoSurface.getHolder();
		videoHolder.addCallback(this);
		mPlayer.setLooping(isLooping);
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(!isLooping) finish();
			}
		});
		
		mMainUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
		// The host is tested by substring: youtube.com uses YTUriExtractor, vimeo.com uses
		// VimeoUriExtractor, and anything else shows an error and finishes.
		if(mMainUrl.contains("youtube.com")) {
			isYouTubeVideo = true;
		} else if(!mMainUrl.contains("vimeo.com")) {
			setFailed();
			return;
		}
		
		// The overlay stays visible until onPrepared hides it.
		mBackgroundOverlay.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mController.setIsHD(isHD);
		loadVideoLinks();
	}
	
	@Override
	public void prevStep() {
		int currentTime = mPlayer.getCurrentPosition();
		// Seeks 10000 ms back from the current position; nextStep does the same forward.
		mPlayer.seekTo(currentTime - 10000);
	}
	
	@Override
	public void nextStep() {
		int currentTime = mPlayer.getCurrentPosition();
		mPlayer.seekTo(currentTime + 10000);
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only hides a visible controller; a second one leaves the activity.
		if(mController != null) {
			if(mController.isShowing())
				mController.hide();
			else {
				super.onBackPressed();
			}
		} else super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Persists the HD choice so a later launch without toggle extras reuses it.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(PREFERENCE_IS_HD_VIDEO, isHD).commit();
		
		stopPlay();
		// shutdownNow interrupts any extraction still running on the executor.
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.pause();
	}

	private void stopPlay() {
		// release must come last, because the player cannot be used after it.
		mPlayer.stop();
		mPlayer.reset();
		mPlayer.release();
	}

	private void loadVideoLinks() {
		try {
			// Streams arrive in the intent after toggleHD, so extraction is skipped and playback
			// starts at once.
			if (mStreams != null) {
				mController.setTitle(mVideoTitle);
				playVideo();
			} else {
				isLoading.set(true);
				final VideoPlayerActivity activity = this;
				// Extraction runs off the UI thread; its callbacks then call playVideo or
				// setFailed.
				mExecutor.execute(new Runnable() {

					@Override
					public void run() {
						if(isYouTubeVideo) {
							new YTUriExtractor(activity).load(mMainUrl);
						} else {
							new VimeoUriExtractor().load(mMainUrl);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			setFailed();
		}
	}
	
	/**
	 * Run on UI!
	 */
	private void setFailed() {
		// Posting to the handler created in onCreate runs the toast and finish on the UI thread,
		// so callers on the extraction thread can use it.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(VideoPlayerActivity.this, R.string.msg_cannot_load_video, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	private void playVideo() {
		try {
			String url = null;
			int quality = 0;
			// With two or more streams, isHD picks index 0 and otherwise index 1, so three streams
			// with isHD false play index 1. A single stream is used regardless of isHD.
			if(mStreams.size() > 1) {
				quality = isHD ? 0 : 1;
				url = mStreams.get(quality).url;
			} else url = mStreams.get(0).url;
			
			Log.i(TAG, "is HD " + isHD);
			Log.i(TAG, "quality " + mStreams.get(quality).quality);
			mVideoUrl = url;
			mPlayer.setDataSource(url);
			// prepareAsync returns immediately; playback begins in onPrepared.
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
			setFailed();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("onPrepared()", "onPrepared()");
		// The controller is attached only after preparation, so its control calls reach a prepared
		// player.
		mController.setMediaPlayer(this);
		mController.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));

		mPlayer.start();

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Restores the position carried from toggleHD or EXTRA_START_POSITION.
				if (mCurrentPlayPosition > 0) {
					mPlayer.seekTo(mCurrentPlayPosition);
				}
				if (mVideoUrl != null) {
					mBackgroundOverlay.setVisibility(View.GONE);
				} else
					Toast.makeText(VideoPlayerActivity.this,
							R.string.msg_cannot_load_video, Toast.LENGTH_SHORT)
							.show();
			}
		});
	}

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public void pause() {
		mPlayer.pause();
	}
	
	@Override
	public int getDuration() {
		return mPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		mPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mBufferingPercent;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("surfaceCreated()", "surfaceCreated()");
		// Output goes to the surface only once it exists, so the player gets the holder here
		// rather than in onCreate.
		mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same loading gate as the container's touch listener.
		if(!isLoading.get() && mController != null) mController.show();
		return false;
	}
	
	private class YTUriExtractor extends YouTubeUriExtractor{

		YTUriExtractor(Context con) {
			super(con);
		}
		
		@Override
		public void onUrisAvailable(final String videoTitle, final ArrayList<VideoLinks> streams) {
			// A null list and an empty one both end in setFailed.
			if(streams != null) {
				mStreams = streams;
				// Prefixing "" turns a null title into the text "null" rather than a null
				// reference.
				mVideoTitle = "" + videoTitle;
				mController.setTitle(mVideoTitle);
				
				isLoading.set(false);
				if(mStreams != null && !mStreams.isEmpty()) {
					playVideo();
				} else {
					setFailed();
				}
			} else {
				setFailed();
			}
			// Cleared on every path, including failure.
			isLoading.set(false);
		}
	}
	
	private class VimeoUriExtractor {
		
		public void load(String url) {
			isLoading.set(true);
			VimeoExtractor.fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
				
				@Override
				public void onFailure(Throwable throwable) {
					// setFailed shows the error toast and finishes the activity.
					setFailed();
					isLoading.set(false);
				}
				
				@Override
				public void onSuccess(VimeoVideo video) {
					mStreams = video.getStreams();
					mVideoTitle = "" + video.getTitle();
					mController.setTitle(mVideoTitle);
					
					isLoading.set(false);
					if(mStreams != null && !mStreams.isEmpty()) {
						playVideo();
					} else {
						setFailed();
					}
				}
			});
		}
	}
	
	/**
	 * Re-make on new link.
	 */
	@Override
	public void toggleHD() {
		// The position is kept as whole seconds in the extra, so 83500 ms becomes 83 and the new
		// instance resumes at 83000 ms.
		mCurrentPlayPosition = mPlayer.getCurrentPosition();
		Intent intent = getIntent();
		intent.putExtra(EXTRA_START_POSITION, mCurrentPlayPosition / 1000);
		intent.putExtra(EXTRA_VIDEO_TITLE, mVideoTitle);
		intent.putExtra(EXTRA_IS_TOGGLE_HD, true);
		intent.putExtra(EXTRA_IS_HD, !isHD);
		intent.putParcelableArrayListExtra(EXTRA_VIDEO_LINKS, mStreams);
		// A fresh instance is started from this intent with the new extras, and this one finishes,
		// releasing its player in onDestroy.
		startActivity(intent);
		finish();
	}

	@Override
	public void setVolume(int volume) {
		// Maps 0–100 to 0.0–1.0, so 50 gives 0.5; dividing by a double avoids integer truncation
		// to 0.
		float volumeF = (float)(volume / 100.);
		mPlayer.setVolume(volumeF, volumeF);
	}
}
