// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer (not served here). It
// plays a stream's state, position and duration without decoding video: prepare() reads the
// stream through its media source's data source on a loading thread, takes the duration and the
// picture size from the MP4 header (moov/mvhd and the tkhd of a track with a size), then goes
// BUFFERING -> READY; while playing, the position follows the clock (SystemClock.uptimeMillis) up
// to the duration, where the state turns ENDED. A stream that can't be read or isn't MP4 is a
// source error. Listeners are called on the thread that made the player (the main thread).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleExoPlayer implements Player {
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Runnable endOfStream = this::onEndOfStream;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private int bufferedPercentage;
    /** The position when the clock was last read, and when it was read. */
    private long positionMs;
    private long positionAtUptimeMs;
    private int preparation;
    private SurfaceView surfaceView;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /**
     * Only keeps the view, so onPrepared can decide whether to report a first frame. Nothing is
     * drawn on it, unlike in ExoPlayer.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            positionMs = 0;
        }
        durationMs = C.TIME_UNSET;
        bufferedPercentage = 0;
        final int token = ++preparation;
        setState(STATE_BUFFERING);
        // Only an ExtractorMediaSource is accepted here; any other source fails this cast, whereas
        // ExoPlayer prepares any MediaSource.
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        loader.execute(() -> {
            Mp4Header header;
            IOException failure = null;
            try {
                header = readHeader(source);
            } catch (IOException e) {
                header = null;
                failure = e;
            }
            final Mp4Header result = header;
            final IOException error = failure;
            handler.post(() -> {
                if (token != preparation) {
                    return;
                }
                if (error != null) {
                    onSourceError(error);
                } else {
                    onPrepared(result);
                }
            });
        });
    }

    private static Mp4Header readHeader(ExtractorMediaSource source) throws IOException {
        DataSource dataSource = source.dataSourceFactory.createDataSource();
        dataSource.open(new DataSpec(source.uri));
        try {
            return Mp4Header.read(dataSource);
        } finally {
            dataSource.close();
        }
    }

    private void onPrepared(Mp4Header header) {
        durationMs = header.durationMs;
        // Buffering is all or nothing in this stub: 0 while preparing, 100 once the header is
        // read. ExoPlayer reports the share loaded so far.
        bufferedPercentage = 100;
        positionMs = Math.min(Math.max(positionMs, 0), durationMs);
        positionAtUptimeMs = SystemClock.uptimeMillis();
        if (header.width > 0 && header.height > 0) {
            for (VideoListener listener : videoListeners) {
                // The rotation is always 0 and the pixel ratio 1, whatever the stream holds.
                listener.onVideoSizeChanged(header.width, header.height, 0, 1f);
            }
        }
        setState(positionMs >= durationMs ? STATE_ENDED : STATE_READY);
        if (state == STATE_READY && surfaceView != null) {
            for (VideoListener listener : videoListeners) {
                // Reports a first frame without rendering one, while ExoPlayer calls this only
                // after a frame reaches the surface.
                listener.onRenderedFirstFrame();
            }
        }
        scheduleEnd();
    }

    private void onSourceError(IOException error) {
        setState(STATE_IDLE);
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        for (EventListener listener : listeners) {
            listener.onPlayerError(exception);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionAtUptimeMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(positionMs, 0);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        positionAtUptimeMs = SystemClock.uptimeMillis();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (state == STATE_ENDED && target < durationMs) {
            setState(STATE_READY);
        } else if (state == STATE_READY && durationMs != C.TIME_UNSET && target >= durationMs) {
            setState(STATE_ENDED);
        }
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            long position = positionMs + SystemClock.uptimeMillis() - positionAtUptimeMs;
            return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    @Override
    public void release() {
        preparation++;
        handler.removeCallbacksAndMessages(null);
        loader.shutdownNow();
        listeners.clear();
        videoListeners.clear();
        state = STATE_IDLE;
        surfaceView = null;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfStream);
        if (state == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfStream, Math.max(durationMs - getCurrentPosition(), 0));
        }
    }

    private void onEndOfStream() {
        if (state == STATE_READY && playWhenReady) {
            positionMs = durationMs;
            positionAtUptimeMs = SystemClock.uptimeMillis();
            setState(STATE_ENDED);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** What the stand-in reads of an MP4 stream: its duration and its picture size. */
    static final class Mp4Header {
        long durationMs = C.TIME_UNSET;
        int width;
        int height;

        static Mp4Header read(DataSource source) throws IOException {
            Mp4Header header = new Mp4Header();
            BoxReader reader = new BoxReader(source);
            long end = Long.MAX_VALUE;
            header.readBoxes(reader, end, 0);
            if (header.durationMs == C.TIME_UNSET) {
                throw new IOException("None of the available extractors could read the stream (no MP4 header)");
            }
            return header;
        }

        /** Reads the boxes up to {@code end}: descends into moov and trak, reads mvhd and tkhd. */
        private boolean readBoxes(BoxReader reader, long end, int depth) throws IOException {
            while (reader.position < end) {
                long start = reader.position;
                long size = reader.readUnsigned(4);
                if (size < 0) {
                    return false;
                }
                String type = reader.readType();
                if (size == 1) {
                    size = reader.readUnsigned(8);
                } else if (size == 0) {
                    size = end == Long.MAX_VALUE ? Long.MAX_VALUE - start : end - start;
                }
                if (size < 8) {
                    throw new IOException("Not an MP4 stream");
                }
                long boxEnd = start + size;
                if (depth == 0 && start == 0 && !"ftyp".equals(type) && !"moov".equals(type)) {
                    throw new IOException("None of the available extractors could read the stream");
                }
                if ("moov".equals(type) || "trak".equals(type)) {
                    readBoxes(reader, boxEnd, depth + 1);
                    if ("moov".equals(type)) {
                        return true;
                    }
                } else if ("mvhd".equals(type)) {
                    int version = (int) reader.readUnsigned(1);
                    reader.skip(3 + (version == 1 ? 16 : 8));
                    long timescale = reader.readUnsigned(4);
                    long duration = reader.readUnsigned(version == 1 ? 8 : 4);
                    if (timescale > 0) {
                        durationMs = duration * 1000 / timescale;
                    }
                } else if ("tkhd".equals(type)) {
                    int version = (int) reader.readUnsigned(1);
                    // flags, times, track id, reserved, duration, reserved, layer, group, volume,
                    // reserved and the matrix come before the 16.16 width and height.
                    reader.skip(3 + (version == 1 ? 32 : 20) + 8 + 8 + 36);
                    int trackWidth = (int) (reader.readUnsigned(4) >> 16);
                    int trackHeight = (int) (reader.readUnsigned(4) >> 16);
                    if (trackWidth > 0 && trackHeight > 0) {
                        width = trackWidth;
                        height = trackHeight;
                    }
                }
                reader.skip(boxEnd - reader.position);
            }
            return false;
        }
    }

    /** Reads big-endian numbers and skips bytes from a data source. */
    private static final class BoxReader {
        private final DataSource source;
        private final byte[] buffer = new byte[8192];
        long position;

        BoxReader(DataSource source) {
            this.source = source;
        }

        /** Reads an unsigned big-endian number of {@code count} bytes; -1 at the end of input. */
        long readUnsigned(int count) throws IOException {
            long value = 0;
            for (int i = 0; i < count; i++) {
                int read = source.read(buffer, 0, 1);
                if (read == C.RESULT_END_OF_INPUT) {
                    if (i == 0) {
                        return -1;
                    }
                    throw new IOException("Unexpected end of the MP4 stream");
                }
                value = (value << 8) | (buffer[0] & 0xff);
                position++;
            }
            return value;
        }

        String readType() throws IOException {
            char[] type = new char[4];
            for (int i = 0; i < 4; i++) {
                long c = readUnsigned(1);
                if (c < 0) {
                    throw new IOException("Unexpected end of the MP4 stream");
                }
                type[i] = (char) c;
            }
            return new String(type);
        }

        void skip(long count) throws IOException {
            while (count > 0) {
                int read = source.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read == C.RESULT_END_OF_INPUT) {
                    return;
                }
                count -= read;
                position += read;
            }
        }
    }
}
