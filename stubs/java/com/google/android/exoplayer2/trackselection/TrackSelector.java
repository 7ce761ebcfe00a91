// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.trackselection;

/** Chooses the tracks that a player plays; in the stand-in MediaPlayer chooses by itself. */
public abstract class TrackSelector {
}
