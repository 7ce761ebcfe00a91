// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads media from a local file. */
public final class FileDataSource implements DataSource {
    /** Thrown when the file cannot be opened (a missing file, for one). */
    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private Uri uri;

    public FileDataSource() {
    }

    /**
     * Opens the file at the spec's URI (its path) and returns its length in bytes. The stand-in's
     * player lets MediaPlayer read the file itself, so the file is closed again at once.
     */
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        uri = dataSpec.uri;
        try {
            RandomAccessFile file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            try {
                return file.length();
            } finally {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    /** The URI last opened, or null. */
    public Uri getUri() {
        return uri;
    }
}
