// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2;

/** Decides how much media to buffer; in the stand-in MediaPlayer buffers by itself. */
public interface LoadControl {
}
