/*
 * Bundles the resource ids for the player's main color and its control drawables into one value;
 * VideoPlayerActivity reads a theme from EXTRA_THEME and passes it to VideoControllerView, and
 * each getter returns one stored id.
 */
package com.mineza.player;

import com.mineza.R;

/**
 * Themes for {@link VideoPlayerActivity}
 */
public enum VideoPlayerTheme {
	
	/**
	 * Arguments must follow the constructor order: color, progress track, thumb, sound on and off,
	 * play, pause, next, previous, then HD on and off.
	 */
	CYAN(
			R.color.cyan, 
			R.drawable.cyan_scrubber_progress_horizontal_holo_light, 
			R.drawable.cyan_scrubber_control_selector_holo_light,
			R.drawable.ic_sound_cyan,
			R.drawable.ic_sound_off_cyan,
			R.drawable.ic_play_cyan,
			R.drawable.ic_pause_cyan,
			R.drawable.ic_next_cyan,
			R.drawable.ic_prev_cyan,
			R.drawable.ic_hd_cyan,
			R.drawable.ic_hd_cyan_off
	);
	
	/**
	 * Each field holds an R resource id, not a resolved color or drawable, so it must be resolved
	 * against resources before use.
	 */
	private int mainColor;
	private int progressDrawable;
	private int progressThumb;
	private int sound;
	private int soundOff;
	private int play;
	private int pause;
	private int next;
	private int prev;
	private int hd;
	private int hdOff;
	
	private VideoPlayerTheme(int mainColor,
			int progressDrawable, int progressThumb, int sound, 
			int soundOff, int play, int pause, 
			int next, int prev, int hd, int hdOff) {
		this.mainColor = mainColor;
		this.progressDrawable = progressDrawable;
		this.progressThumb = progressThumb;
		this.sound = sound;
		this.soundOff = soundOff;
		this.play = play;
		this.pause = pause;
		this.next = next;
		this.prev = prev;
		this.hd = hd;
		this.hdOff = hdOff;
	}

	public int getMainColor() {
		return mainColor;
	}

	public int getProgressDrawable() {
		return progressDrawable;
	}

	public int getProgressThumb() {
		return progressThumb;
	}

	public int getSound() {
		return sound;
	}

	public int getSoundOff() {
		return soundOff;
	}

	public int getPlay() {
		return play;
	}

	public int getPause() {
		return pause;
	}

	/**
	 * @return Next track drawable
	 */
	public int getNext() {
		return next;
	}

	/**
	 * @return Previous track drawable
	 */
	public int getPrev() {
		return prev;
	}

	/**
	 * @return HD on drawable
	 */
	public int getHd() {
		return hd;
	}

	/**
	 * @return HD off drawable
	 */
	public int getHdOff() {
		return hdOff;
	}
}
