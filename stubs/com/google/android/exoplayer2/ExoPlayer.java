// Stand-in for ExoPlayer 2's ExoPlayer and its Builder. This host has no media engine: the
// player opens its item (a PCM WAV file path or http URL), takes the duration from the WAV header
// and plays by the main looper's clock while play-when-ready is set. States (1 idle, 2 buffering,
// 3 ready, 4 ended) and errors reach the listeners on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioAttributes;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfItem = this::onEnded;
    private AudioAttributes audioAttributes;
    private MediaItem item;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode;
    private float volume = 1f;
    private long duration = C.TIME_UNSET;
    private long position;
    /** Uptime at which the clock last started; -1 while it stands. */
    private long playingSince = -1;
    private PlaybackException error;

    public static final class Builder {
        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    public void setMediaItem(MediaItem mediaItem) {
        setMediaItem(mediaItem, 0);
    }

    /** A prepared player opens the item at once. */
    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        holdClock();
        item = mediaItem;
        position = startPositionMs;
        error = null;
        if (state != STATE_IDLE) open();
    }

    public void setPlayWhenReady(boolean play) {
        holdClock();
        playWhenReady = play;
        runClock();
    }

    /** An item that just failed to open is not opened again (its one error is reported). */
    public void prepare() {
        // After an error the library's prepare retries; here the failed item stays idle until stop
        // or a new item clears the error.
        if (state == STATE_IDLE && item != null && error == null) open();
    }

    public PlaybackException getPlayerError() {
        return error;
    }

    /**
     * The volume is stored unclamped, whereas the library's player constrains it to the range 0 to
     * 1.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return playingSince < 0 ? position : position + SystemClock.uptimeMillis() - playingSince;
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void stop() {
        holdClock();
        error = null;
        setState(STATE_IDLE);
    }

    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    public void release() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * handleAudioFocus is ignored, so no audio focus is requested, unlike the library, which
     * manages focus when it is true.
     */
    public void setAudioAttributes(AudioAttributes attributes, boolean handleAudioFocus) {
        audioAttributes = attributes;
    }

    @Override
    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    private void open() {
        error = null;
        duration = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        try {
            duration = readDuration(item.uri);
        } catch (IOException e) {
            PlaybackException failure = new PlaybackException("Cannot open " + item.uri, e);
            error = failure;
            setState(STATE_IDLE);
            post(listener -> listener.onPlayerError(failure));
            return;
        }
        setState(STATE_READY);
        runClock();
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        post(listener -> listener.onPlaybackStateChanged(newState));
    }

    private void post(Consumer<Player.Listener> event) {
        handler.post(() -> {
            for (Player.Listener listener : listeners) event.accept(listener);
        });
    }

    private void runClock() {
        if (state != STATE_READY || !playWhenReady || playingSince >= 0) return;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(endOfItem, Math.max(0, duration - position));
    }

    private void holdClock() {
        if (playingSince < 0) return;
        position += SystemClock.uptimeMillis() - playingSince;
        playingSince = -1;
        handler.removeCallbacks(endOfItem);
    }

    private void onEnded() {
        playingSince = -1;
        position = 0;
        // When it loops, the library also reports a media item transition with a repeat reason;
        // here no listener call is made.
        if (repeatMode != REPEAT_MODE_OFF) {
            runClock();
        } else {
            setState(STATE_ENDED);
        }
    }

    /** Reads a RIFF/WAVE header up to its data chunk: data bytes / byte rate. */
    private static long readDuration(String uri) throws IOException {
        // Opening and reading happen on the calling thread, whereas the library's prepare loads
        // media on its own thread without blocking.
        InputStream in = uri.startsWith("http://") || uri.startsWith("https://")
                ? new URL(uri).openStream()
                : new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(in))) {
            boolean wav = "RIFF".equals(tag(data)) && data.skipBytes(4) == 4 && "WAVE".equals(tag(data));
            if (!wav)
                throw new IOException("Not a WAV file: " + uri);
            long byteRate = 0;
            while (true) {
                String id = tag(data);
                long size = Integer.reverseBytes(data.readInt()) & 0xffffffffL;
                if (id.equals("data") && byteRate > 0) return size * 1000 / byteRate;
                if (id.equals("fmt ")) {
                    data.skipBytes(8);
                    byteRate = Integer.reverseBytes(data.readInt()) & 0xffffffffL;
                    size -= 12;
                }
                data.skipBytes((int) (size + (size & 1)));
            }
        }
    }

    private static String tag(DataInputStream data) throws IOException {
        byte[] bytes = new byte[4];
        data.readFully(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
