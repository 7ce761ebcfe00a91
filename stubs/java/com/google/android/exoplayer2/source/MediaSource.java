// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.source;

/** Media that a player prepares. */
public interface MediaSource {
}
