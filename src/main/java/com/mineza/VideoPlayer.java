/*
 * Wraps a Context and builds the intent that opens VideoPlayerActivity, with the URL and the cyan
 * theme as extras.
 */
package com.mineza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mineza.player.VideoPlayerActivity;
import com.mineza.player.VideoPlayerTheme;

/**
 * Entry point of the video player: {@code VideoPlayer.context(context).play(url)}
 * opens {@link VideoPlayerActivity} on a YouTube or Vimeo URL.
 */
public class VideoPlayer {

	private final Context mContext;

	private VideoPlayer(Context context) {
		mContext = context;
	}

	public static VideoPlayer context(Context context) {
		return new VideoPlayer(context);
	}

	public void play(String url) {
		Intent intent = new Intent(mContext, VideoPlayerActivity.class);
		intent.putExtra(VideoPlayerActivity.EXTRA_VIDEO_URL, url);
		intent.putExtra(VideoPlayerActivity.EXTRA_THEME, VideoPlayerTheme.CYAN);
		// A Context that is not an Activity has no task to start into, so the new-task flag is
		// added for it.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
