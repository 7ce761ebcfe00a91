// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not the library: only what ExoPlayerService calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that hands the playing on to android.media.MediaPlayer. Use it on the main thread; its
 * listeners hear on the main thread. prepare gives STATE_BUFFERING, MediaPlayer's prepared gives
 * STATE_READY (playing if playWhenReady), its completion STATE_ENDED, its error STATE_IDLE and
 * onPlayerError. A change of playWhenReady is reported as onPlayerStateChanged too.
 */
public class SimpleExoPlayer implements ExoPlayer {
    /** A duration not known yet (the library's C.TIME_UNSET). */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners =
            new CopyOnWriteArrayList<Player.EventListener>();
    private final MediaPlayer mediaPlayer;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** MediaPlayer is prepared (prepared, started, paused or completed). */
    private boolean prepared;
    /** A seek asked for before MediaPlayer was prepared, or TIME_UNSET. */
    private long pendingSeekMs = TIME_UNSET;
    /** A seek from STATE_ENDED is running: its end gives STATE_READY again. */
    private boolean seekingFromEnd;
    /** Counts preparations, so that a report of an earlier one is dropped. */
    private int generation;
    private boolean released;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPlayerPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!released && prepared) {
                    setState(STATE_ENDED);
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (!released && prepared && seekingFromEnd) {
                    seekingFromEnd = false;
                    if (playWhenReady) {
                        mediaPlayer.start();
                    }
                    setState(STATE_READY);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (!released) {
                    fail(new IOException("MediaPlayer error " + what + ", extra " + extra));
                }
                return true;
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Sets the source's URI as MediaPlayer's data source and prepares it asynchronously. */
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        generation++;
        prepared = false;
        seekingFromEnd = false;
        mediaPlayer.reset();
        setState(STATE_BUFFERING);
        try {
            Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            // Reported later on the main thread, as a failed load would be.
            final int failedGeneration = generation;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && generation == failedGeneration) {
                        fail(e);
                    }
                }
            });
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Plays (true) or pauses (false) once, or as soon as, the player is ready. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (!released && prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public long getCurrentPosition() {
        if (!released && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeekMs != TIME_UNSET ? pendingSeekMs : 0;
    }

    /** The duration in ms, or TIME_UNSET while it is not known. */
    public long getDuration() {
        if (!released && prepared) {
            int duration = mediaPlayer.getDuration();
            return duration >= 0 ? duration : TIME_UNSET;
        }
        return TIME_UNSET;
    }

    /** Seeks to a position in ms; from STATE_ENDED the player becomes ready again when the seek ends. */
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        if (playbackState == STATE_ENDED) {
            seekingFromEnd = true;
            mediaPlayer.seekTo((int) positionMs);
            setState(STATE_BUFFERING);
        } else {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    /** Stops playing and forgets the source: STATE_IDLE until the next prepare. */
    public void stop() {
        if (released) {
            return;
        }
        generation++;
        if (prepared) {
            mediaPlayer.stop();
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        seekingFromEnd = false;
        pendingSeekMs = TIME_UNSET;
        setState(STATE_IDLE);
    }

    /** Releases MediaPlayer; the player reports nothing more. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        prepared = false;
        listeners.clear();
        mediaPlayer.release();
    }

    private void onMediaPlayerPrepared() {
        if (released) {
            return;
        }
        prepared = true;
        int preparedGeneration = generation;
        Timeline timeline = new Timeline();
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null);
        }
        if (released || generation != preparedGeneration) {
            // A listener stopped, re-prepared or released the player.
            return;
        }
        if (pendingSeekMs != TIME_UNSET) {
            mediaPlayer.seekTo((int) pendingSeekMs);
            pendingSeekMs = TIME_UNSET;
        }
        if (playWhenReady) {
            mediaPlayer.start();
        }
        setState(STATE_READY);
    }

    private void fail(Exception cause) {
        generation++;
        prepared = false;
        seekingFromEnd = false;
        setState(STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        boolean playWhenReady = this.playWhenReady;
        int state = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
