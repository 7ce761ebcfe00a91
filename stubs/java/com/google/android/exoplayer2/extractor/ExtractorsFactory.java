// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.extractor;

/** Makes the parsers of media formats; in the stand-in MediaPlayer parses by itself. */
public interface ExtractorsFactory {
}
