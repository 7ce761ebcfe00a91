// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Makes players. */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** A player that plays through android.media.MediaPlayer; call it on the main thread. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        return new SimpleExoPlayer(context);
    }
}
