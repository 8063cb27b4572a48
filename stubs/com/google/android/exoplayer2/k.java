// Stand-in for ExoPlayer 2's ExoPlayer (k) and its Builder (b). This host has no media engine: the
// player opens its item (a PCM WAV file path or http URL), takes the duration from the WAV header
// and plays by the main looper's clock while play-when-ready is set. States (1 idle, 2 buffering,
// 3 ready, 4 ended) and errors reach the listeners on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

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

public class k implements z0 {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<z0.d> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfItem = this::onEnded;
    private com.google.android.exoplayer2.audio.a_2 audioAttributes;
    private MediaItem item;
    private int state = 1;
    private boolean playWhenReady;
    private int repeatMode;
    private float volume = 1f;
    private long duration = TIME_UNSET;
    private long position;
    /** Uptime at which the clock last started; -1 while it stands. */
    private long playingSince = -1;
    private PlaybackException error;

    public static final class b {
        public b(Context context) {
        }

        /** build */
        public k g() {
            return new k();
        }
    }

    /** setMediaItem */
    public void n(MediaItem mediaItem) {
        F(mediaItem, 0);
    }

    /** setMediaItem with a start position; a prepared player opens it at once */
    public void F(MediaItem mediaItem, long startPositionMs) {
        holdClock();
        item = mediaItem;
        position = startPositionMs;
        error = null;
        if (state != 1) open();
    }

    /** setPlayWhenReady */
    public void L(boolean play) {
        holdClock();
        playWhenReady = play;
        runClock();
    }

    /** prepare; an item that just failed to open is not opened again (its one error is reported) */
    public void f() {
        if (state == 1 && item != null && error == null) open();
    }

    /** getPlayerError */
    public PlaybackException c() {
        return error;
    }

    /** setVolume */
    public void g(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** getDuration */
    public long f0() {
        return duration;
    }

    public long getCurrentPosition() {
        return playingSince < 0 ? position : position + SystemClock.uptimeMillis() - playingSince;
    }

    /** pause */
    public void p() {
        L(false);
    }

    public void stop() {
        holdClock();
        error = null;
        setState(1);
    }

    /** removeListener */
    public void y(z0.d listener) {
        listeners.remove(listener);
    }

    /** release */
    public void a() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** setAudioAttributes */
    public void s0(com.google.android.exoplayer2.audio.a_2 attributes, boolean handleAudioFocus) {
        audioAttributes = attributes;
    }

    @Override
    public void O(z0.d listener) {
        listeners.add(listener);
    }

    @Override
    public void a0(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    private void open() {
        error = null;
        duration = TIME_UNSET;
        setState(2);
        try {
            duration = readDuration(item.uri);
        } catch (IOException e) {
            PlaybackException failure = new PlaybackException("Cannot open " + item.uri, e);
            error = failure;
            setState(1);
            post(listener -> listener.S(failure));
            return;
        }
        setState(3);
        runClock();
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        post(listener -> listener.e0(newState));
    }

    private void post(Consumer<z0.d> event) {
        handler.post(() -> {
            for (z0.d listener : listeners) event.accept(listener);
        });
    }

    private void runClock() {
        if (state != 3 || !playWhenReady || playingSince >= 0) return;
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
        if (repeatMode != 0) {
            runClock();
        } else {
            setState(4);
        }
    }

    /** Reads a RIFF/WAVE header up to its data chunk: data bytes / byte rate. */
    private static long readDuration(String uri) throws IOException {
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
