// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A media file at a URI (an http(s) URL or a file). The stand-in's player hands the URI to
 * android.media.MediaPlayer, which reads and decodes it itself.
 */
public final class ExtractorMediaSource implements MediaSource {
    /** Hears of load errors; the stand-in's player reports them through onPlayerError instead. */
    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
    }

    /** Stand-in only: the URI that the player hands to MediaPlayer. */
    public Uri getUri() {
        return uri;
    }
}
