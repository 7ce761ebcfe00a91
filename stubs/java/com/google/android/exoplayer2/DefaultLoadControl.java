// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2;

/** The default buffering; in the stand-in MediaPlayer buffers by itself. */
public class DefaultLoadControl implements LoadControl {
    public DefaultLoadControl() {
    }
}
