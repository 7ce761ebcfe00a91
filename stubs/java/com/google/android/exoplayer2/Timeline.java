// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2;

/** What the player has to play. The stand-in's timeline carries nothing further. */
public class Timeline {
    Timeline() {
    }
}
