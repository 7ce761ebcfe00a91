// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.upstream;

/** Hears of data transfers; in the stand-in MediaPlayer loads by itself. */
public interface TransferListener {
}
