// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.source;

/** The tracks of a source; the stand-in never reports them, so it never makes one. */
public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
