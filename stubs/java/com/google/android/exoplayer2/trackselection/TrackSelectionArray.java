// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.trackselection;

/** The chosen tracks; the stand-in never reports them, so it never makes one. */
public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
