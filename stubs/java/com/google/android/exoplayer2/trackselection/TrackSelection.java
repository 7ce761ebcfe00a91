// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.trackselection;

/** A choice among a source's tracks; in the stand-in MediaPlayer chooses by itself. */
public interface TrackSelection {
    /** Makes track selections. */
    interface Factory {
    }
}
