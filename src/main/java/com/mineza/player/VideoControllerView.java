/*
 * Inflates its layout into itself, stays GONE until show, and reaches the video only through
 * MediaPlayerControl. show does nothing until setMediaPlayer and setAnchorView have both been
 * called. While the controller is shown, a main-thread Handler runs mShowProgress, which repaints
 * the bar and times and reposts itself near each whole second. It also runs mFadeOut, which hides
 * the controller. Every show resets both callbacks, and dragging the seek bar suspends them.
 */
package com.mineza.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mineza.R;

import java.util.Locale;

/**
 * The controller laid over the video: title, play and pause, a step back and
 * forward, HD on and off, sound on and off, and a seek bar with the elapsed and
 * total time. It takes its images and colour from a {@link VideoPlayerTheme}
 * and hides itself a few seconds after {@link #show()}.
 */
public class VideoControllerView extends FrameLayout {

	private static final int SHOW_TIMEOUT = 3000;

	/** What the controller drives: {@link VideoPlayerActivity} implements it. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		void prevStep();

		void nextStep();

		void toggleHD();

		/** @param volume 0 to 100 */
		void setVolume(int volume);
	}

	private final VideoPlayerTheme mTheme;
	/**
	 * Bound to the main looper, so both runnables run on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private TextView mTitle;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private SeekBar mProgress;
	private ImageButton mPauseButton;
	private ImageButton mPrevButton;
	private ImageButton mNextButton;
	private ImageButton mHdButton;
	private ImageButton mSoundButton;
	private boolean mShowing;
	/**
	 * True while the user holds the seek bar thumb; setProgress skips updates then, so the bar
	 * does not jump under the finger.
	 */
	private boolean mDragging;
	/**
	 * Flipped on tap before toggleHD is called, so the HD image follows this flag, not the
	 * player's state.
	 */
	private boolean mIsHD;
	private boolean mMuted;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			int pos = setProgress();
			if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
				// Reposts so that it fires just after the next whole second of playback: at pos
				// 4250 it waits 750 ms. The loop stops when playback is paused, the controller is
				// hidden or the thumb is held, and show starts it again.
				mHandler.postDelayed(this, 1000 - (pos % 1000));
			}
		}
	};

	public VideoControllerView(Context context, VideoPlayerTheme theme) {
		super(context);
		mTheme = theme != null ? theme : VideoPlayerTheme.CYAN;
		LayoutInflater.from(context).inflate(R.layout.mineza_media_controller, this, true);
		setVisibility(View.GONE);

		int color = ContextCompat.getColor(context, mTheme.getMainColor());
		mTitle = (TextView) findViewById(R.id.mineza_title);
		mCurrentTime = (TextView) findViewById(R.id.mineza_time_current);
		mEndTime = (TextView) findViewById(R.id.mineza_time);
		mTitle.setTextColor(color);
		mCurrentTime.setTextColor(color);
		mEndTime.setTextColor(color);

		mProgress = (SeekBar) findViewById(R.id.mineza_progress);
		mProgress.setProgressDrawable(ContextCompat.getDrawable(context, mTheme.getProgressDrawable()));
		mProgress.setThumb(ContextCompat.getDrawable(context, mTheme.getProgressThumb()));
		// The bar runs from 0 to 1000, so each step is a thousandth of the duration; setProgress
		// and the seek listener both scale by 1000.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(mSeekListener);

		mPauseButton = (ImageButton) findViewById(R.id.mineza_pause);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) return;
				if (mPlayer.isPlaying()) mPlayer.pause();
				else mPlayer.start();
				show();
			}
		});
		mPrevButton = (ImageButton) findViewById(R.id.mineza_prev);
		mPrevButton.setImageResource(mTheme.getPrev());
		mPrevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) return;
				mPlayer.prevStep();
				show();
			}
		});
		mNextButton = (ImageButton) findViewById(R.id.mineza_next);
		mNextButton.setImageResource(mTheme.getNext());
		mNextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) return;
				mPlayer.nextStep();
				show();
			}
		});
		mHdButton = (ImageButton) findViewById(R.id.mineza_hd);
		mHdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) return;
				// The HD tap does not call show, so it leaves the fade-out timer as it was.
				setIsHD(!mIsHD);
				mPlayer.toggleHD();
			}
		});
		mSoundButton = (ImageButton) findViewById(R.id.mineza_sound);
		mSoundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) return;
				mMuted = !mMuted;
				mPlayer.setVolume(mMuted ? 0 : 100);
				updateSound();
				show();
			}
		});
		setIsHD(mIsHD);
		updateSound();
		updatePausePlay();
	}

	/**
	 * Enables the controls from the player's abilities at the moment of this call; player must not
	 * be null. The seek bar is enabled if either direction can seek.
	 */
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		mPauseButton.setEnabled(player.canPause());
		mPrevButton.setEnabled(player.canSeekBackward());
		mNextButton.setEnabled(player.canSeekForward());
		mProgress.setEnabled(player.canSeekBackward() || player.canSeekForward());
		updatePausePlay();
	}

	/**
	 * Lays the controller over the given view and shows it.
	 */
	public void setAnchorView(ViewGroup view) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		mAnchor = view;
		view.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// show does nothing until setMediaPlayer has been called, so calling that first makes the
		// controller appear here.
		show();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setIsHD(boolean isHD) {
		mIsHD = isHD;
		mHdButton.setImageResource(isHD ? mTheme.getHd() : mTheme.getHdOff());
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Shows the controller; it hides itself {@value #SHOW_TIMEOUT} ms later.
	 */
	public void show() {
		if (mAnchor == null || mPlayer == null) return;
		if (!mShowing) {
			setVisibility(View.VISIBLE);
			mShowing = true;
		}
		updatePausePlay();
		// Removing before posting keeps a single progress loop and a single fade-out timer,
		// however often show is called.
		mHandler.removeCallbacks(mShowProgress);
		mHandler.post(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
		mHandler.postDelayed(mFadeOut, SHOW_TIMEOUT);
	}

	public void hide() {
		mHandler.removeCallbacks(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
		setVisibility(View.GONE);
		mShowing = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
		super.onDetachedFromWindow();
	}

	private int setProgress() {
		if (mPlayer == null || mDragging) return 0;
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (duration > 0) {
			// Scaled to the 0 to 1000 bar in long arithmetic so that position times 1000 cannot
			// overflow: 90000 ms of 360000 gives 250.
			mProgress.setProgress((int) (1000L * position / duration));
		}
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mEndTime.setText(stringForTime(duration));
		mCurrentTime.setText(stringForTime(position));
		return position;
	}

	private void updatePausePlay() {
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? mTheme.getPause() : mTheme.getPlay());
	}

	private void updateSound() {
		mSoundButton.setImageResource(mMuted ? mTheme.getSoundOff() : mTheme.getSound());
	}

	/**
	 * Negative input shows as zero, and hours appear only from one hour up: 3725000 ms gives
	 * 1:02:05, and 65000 gives 01:05.
	 */
	private static String stringForTime(int timeMs) {
		int totalSeconds = Math.max(timeMs, 0) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// show runs while mDragging is still false, so the controller becomes visible. Both
			// callbacks are then removed, so nothing repaints or hides the controller during the
			// drag.
			show();
			mDragging = true;
			mHandler.removeCallbacks(mShowProgress);
			mHandler.removeCallbacks(mFadeOut);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Only moves made by the user seek; the bar updates made by setProgress arrive with
			// fromUser false and are ignored.
			if (!fromUser || mPlayer == null) return;
			// Each drag step seeks at once: progress 500 on a 200000 ms video seeks to 100000.
			int newPosition = (int) ((long) mPlayer.getDuration() * progress / 1000L);
			mPlayer.seekTo(newPosition);
			mCurrentTime.setText(stringForTime(newPosition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			show();
		}
	};
}
