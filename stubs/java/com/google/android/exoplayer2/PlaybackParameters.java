// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2;

/** Speed and pitch of playback; the stand-in never changes them, so it never makes one. */
public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
