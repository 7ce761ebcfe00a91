// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2;

/** A player of media sources. */
public interface ExoPlayer extends Player {
    /** The older name of {@link Player.EventListener}. */
    @Deprecated
    interface EventListener extends Player.EventListener {
    }
}
