/*
 * Drives the playback controls of a video view around an ExoPlayer that its owner assigns. The
 * constructor finds the buttons and the seek bar, wires clicks to play/pause, restart and skip,
 * and applies the restart state. ProgressTask, obtained from newProgressTask, calls updateProgress
 * to map position and buffering onto a 0..1000 seek bar. User drags seek the player through the
 * same scale, and the seeking flag keeps these two paths apart. Starting playback while restart is
 * disabled enables restart and recolors the play button.
 */
package com.talrerel.osmose.android.util.video;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.views.TalrerelButton;

import java.util.Timer;
import java.util.TimerTask;

final class VideoControls {
    interface VideoControlsListener {
        void onSkip();
    }

    final View controls;
    private final VideoControlsListener listener;
    /**
     * Assigned from outside. restart and user seeks use it without a null check, so it must be set
     * before they happen; togglePlayback, refreshViews and updateProgress accept null.
     */
    SimpleExoPlayer player;
    final View loadingView;
    final SeekBar seekBar;
    final TalrerelButton skipButton;
    /**
     * True while the user drags the seek bar; updateProgress does nothing during that time.
     */
    boolean seeking;
    boolean restartEnabled;
    boolean ready;
    Timer timer;
    /** Set from video_auto_restart or store mode: the video starts again when it ends. */
    boolean autoRestart;
    private final TalrerelButton restartButton;
    private final TalrerelButton playPauseButton;

    VideoControls(View view, VideoControlsListener listener, boolean restartEnabled) {
        this.listener = listener;
        this.restartEnabled = restartEnabled;

        this.controls = view.findViewById(R.id.video_fragment_controls);
        this.restartButton = view.findViewById(R.id.video_fragment_restart);
        this.playPauseButton = view.findViewById(R.id.video_fragment_playpause);
        this.playPauseButton.setOnClickListener(this::onPlayPauseClick);
        this.restartButton.setOnClickListener(this::onRestartClick);

        this.skipButton = view.findViewById(R.id.video_fragment_skip);
        this.skipButton.setOnClickListener(this::onSkipClick);

        View videoContainer = view.findViewById(R.id.video_fragment_video_container);
        videoContainer.setOnClickListener(this::onVideoContainerClick);

        this.loadingView = view.findViewById(R.id.video_fragment_loadingview);

        seekBar = view.findViewById(R.id.video_fragment_seekbar);
        // The bar works in thousandths of the duration, both for user seeks and for the progress
        // shown.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from updateProgress come back here with
                // fromUser false.
                if (!fromUser) {
                    return;
                }

                long duration = player.getDuration();
                // An unknown or zero duration gives no position to map to, so the seek is skipped.
                if (duration <= 0L) {
                    return;
                }
                // Example: a duration of 60000 ms and progress 250 give position 15000 ms.
                long newPosition = (duration * progress) / 1000L;
                player.seekTo(newPosition);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // Refreshes at once, so the bar shows the player's real position right after the
                // drag instead of waiting for the next task run.
                updateProgress();
            }
        });

        // Gives the restart button and the play button colors that match restartEnabled from the
        // start.
        applyPlayState();
    }

    private void onPlayPauseClick(View v) {
        togglePlayback();
    }

    private void onRestartClick(View v) {
        restart(true);
    }

    private void onSkipClick(View v) {
        listener.onSkip();
    }

    private void onVideoContainerClick(View v) {
        togglePlayback();
    }

    /**
     * Without resume, playback is paused before seeking to 0 so it stays stopped there. With
     * resume, play is requested after the seek so playback starts from the beginning.
     */
    final void restart(boolean resumePlayback) {
        if (!resumePlayback) {
            player.setPlayWhenReady(false);
        }
        player.seekTo(0L);
        if (resumePlayback) {
            player.setPlayWhenReady(true);
        }
    }

    private void togglePlayback() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
                if (!restartEnabled) {
                    restartEnabled = true;
                    applyPlayState();
                }
            }

            refreshViews();
        }
    }

    final void applyPlayState() {
        Context context = playPauseButton.getContext();
        restartButton.setEnabled(restartEnabled);
        if (restartEnabled) {
            playPauseButton.setBackgroundTint(ResourceUtils.getColorStateListCompat(context, R.color.buttons_background_opaque));
            playPauseButton.setDrawableTint(ResourceUtils.getColorStateListCompat(context, R.color.buttons_background_opaque_top_color));
            playPauseButton.setTopColor(ResourceUtils.getColorStateListCompat(context, R.color.buttons_background_opaque_top_color));
        } else {
            playPauseButton.setBackgroundTint(ResourceUtils.getColorStateListCompat(context, R.color.buttons_themable_neutral_background));
            playPauseButton.setDrawableTint(ResourceUtils.getColorStateListCompat(context, R.color.button_themable_neutral_top_color));
            playPauseButton.setTopColor(ResourceUtils.getColorStateListCompat(context, R.color.button_themable_neutral_top_color));
        }
    }

    final void refreshViews() {
        // The icon and label follow getPlayWhenReady, so they show pause whenever playback is
        // requested, including while the player is still buffering.
        final boolean isPlaying = player != null && player.getPlayWhenReady();
        final Context context = skipButton.getContext();
        playPauseButton.setSideDrawables(isPlaying ? R.drawable.ic_action_pause : R.drawable.ic_action_play, 0);
        playPauseButton.setText(context.getString(isPlaying ? R.string.pause : R.string.discover_app));
    }

    /** The task that refreshes the seek bar, for the progress timer. */
    final TimerTask newProgressTask() {
        return new ProgressTask(this);
    }

    /** At the end of the video: with auto restart, plays it again from the start. */
    final void onPlaybackEnded(boolean autoRestart) {
        // Acts on the argument, not on the autoRestart field; when the argument is false, the
        // player stays at the end.
        if (autoRestart) {
            restart(true);
        }
    }

    // Shows the playback position and the buffered part on the seek bar, unless the user is dragging it
    final void updateProgress() {
        if (this.player == null || this.seeking) {
            return;
        }

        long position = this.player.getCurrentPosition();
        long duration = this.player.getDuration();
        if (this.seekBar != null) {
            if (duration > 0L) {
                // Example: position 15000 ms of 60000 ms sets progress 250. With an unknown or
                // zero duration, the primary progress keeps its last value.
                long progress = (position * 1000L) / duration;
                this.seekBar.setProgress((int) progress);
            }

            int percent = this.player.getBufferedPercentage();
            this.seekBar.setSecondaryProgress(percent * 10);
        }
    }

    /**
     * Static task that holds its VideoControls explicitly; each run refreshes the seek bar through
     * updateProgress.
     */
    static final class ProgressTask extends TimerTask {
        final VideoControls controls;

        ProgressTask(VideoControls controls) {
            super();
            this.controls = controls;
        }

        @Override
        public void run() {
            this.controls.updateProgress();
        }
    }
}
