// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Makes the data sources for http(s), file and content URIs. In the stand-in the player hands the
 * URI to android.media.MediaPlayer, which reads it itself, so no data source is ever made.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }

    @Override
    public DataSource createDataSource() {
        throw new UnsupportedOperationException(
                "stand-in: MediaPlayer reads the media source's URI itself");
    }
}
