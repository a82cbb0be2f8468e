/*
 * Plays one video with ExoPlayer on a SurfaceView inside an aspect-ratio frame, with a
 * VideoControls overlay. The static helpers choose the video URL: a local DCIM file in store mode,
 * or else the data layer URL. They also add the fragment under a fixed tag into a given background
 * view and fade that view in. onResume builds the player and prepares the source, while onPause
 * saves the position and releases the player and cache factory; instance state carries the
 * position and first-play flag across recreation. Player callbacks drive the controls, loading
 * indicator, aspect ratio and error reporting, and closing fades the container out before the
 * fragment is removed.
 */
package com.talrerel.osmose.android.util.video;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.AnimatorManager;
import com.talrerel.osmose.android.util.AppPreferences;
import com.talrerel.osmose.android.util.NetworkUtils;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.StoreModeScreen;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer;
import com.talrerel.osmose.android.util.views.ViewController;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.datalayer.DataLayer;

import java.io.File;
import java.util.Timer;

/**
 * Also acts as the surface, player, video and controls listener for itself, so every callback
 * below runs against this fragment's own fields.
 */
public final class VideoFragment extends BaseFragment implements
    SurfaceHolder.Callback,
    Player.EventListener,
    VideoListener,
    VideoControls.VideoControlsListener {

  /*
   * Interface
   */

  public interface VideoFragmentListener {
    void onVideoDismissed();
  }

  /*
   * Static helpers
   */

  public static Optional<String> getVideoUrl(final Context ctx) {
    return resolveVideoUrl(ctx, true);
  }

  public static Optional<String> getAlternateVideoUrl(final Context ctx) {
    return resolveVideoUrl(ctx, false);
  }

  /**
   * Returns a URL only when primary matches the video_is_for_ar flag; for example, flag true with
   * primary false falls straight through to absent.
   */
  private static Optional<String> resolveVideoUrl(
      final Context ctx, boolean primary) {
    final boolean videoIsForAR = ctx.getResources().getBoolean(R.bool.video_is_for_ar);

    if (videoIsForAR && primary || !videoIsForAR && !primary) {
      String localUrl = null;
      // In store mode a file in the public DCIM directory, named by local_video_name, is
      // preferred; it is used only if it exists, otherwise the data layer URL is used.
      if (AppPreferences.getBoolean(ctx, "STORE_MODE")) {
        final String localFileName = ctx.getString(R.string.local_video_name);
        if (localFileName != null && !localFileName.isEmpty()) {
          final File publicDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
          if (publicDCIM != null) {
            final File localFile = new File(publicDCIM, localFileName);
            if (localFile.exists()) {
              localUrl = localFile.getAbsolutePath();
            }
          }
        }
      }

      final String url = localUrl == null ?
          DataLayer.getInstance().getVideoUrl() :
          localUrl;
      // A null or empty URL yields absent rather than an empty Optional value.
      if (url != null && !url.isEmpty()) {
        return Optional.of(url);
      }
    }
    return Optional.absent();
  }

  public static void show2(
      final FragmentManager fragmentManager,
      final View backgroundView,
      String channelRelativeUrl) {
    showFragment(fragmentManager, backgroundView, channelRelativeUrl, false);
  }

  public static void showEmbedded(
      final FragmentManager fragmentManager,
      final View backgroundView,
      String channelRelativeUrl) {
    showFragment(fragmentManager, backgroundView, channelRelativeUrl, true);
  }

  /**
   * The tag lookup prevents a second instance when one is already added; the fade-in still runs in
   * that case.
   */
  private static void showFragment(
      final FragmentManager fragmentManager,
      final View backgroundView,
      String channelRelativeUrl,
      boolean embedded) {

    final Fragment fragment = fragmentManager.findFragmentByTag(VideoFragmentTag);
    if (fragment == null) {
      // Instantiate and show fragment
      final Fragment videoFragment = new VideoFragment();
      final Bundle arguments = new Bundle();
      arguments.putSerializable(VideoFragmentVideoKey, new StringHolder(channelRelativeUrl));
      // Fragments created here store false, so onBackPressed defers to the superclass; onCreate
      // falls back to true only when the key is missing.
      arguments.putBoolean(VideoFragmentBackPressBehaviorKey, false);
      arguments.putBoolean(VideoFragmentUIKey, embedded);
      videoFragment.setArguments(arguments);

      // backgroundView's id is the container, so the fragment's view is placed inside the view
      // that is faded in and later faded out.
      fragmentManager
          .beginTransaction()
          .add(backgroundView.getId(), videoFragment, VideoFragmentTag)
          .commit();
    }

    ViewUtils.AnimationBuilder
        .of(backgroundView, ViewUtils.AnimationType.FADE_IN)
        .start();
  }

  /*
   * Constants
   */

  private static final String VideoFragmentTag = "VideoFragmentTag";
  /**
   * Argument key for the StringHolder whose value is parsed as the media URI.
   */
  private static final String VideoFragmentVideoKey = "VideoFragmentVideoKey";
  private static final String VideoFragmentBackPressBehaviorKey =
      "VideoFragmentBackPressBehaviorKey";
  /**
   * This key and the next are instance-state keys read back in onCreate.
   */
  private static final String VideoFragmentSavedPositionKey =
      "VideoFragmentSavedPositionKey";
  private static final String VideoFragmentSavedFirstPlayStateKey =
      "VideoFragmentSavedFirstPlayStateKey";
  /**
   * Argument key for the embedded flag, which switches onCreateView to the padded layout without
   * the control bar.
   */
  private static final String VideoFragmentUIKey = "VideoFragmentUIKey";

  /*
   * Members
   */

  private CacheFactory mediaSourceFactory;
  /**
   * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
   */
  private VideoControls controls;
  /**
   * One meter feeds both the adaptive track selection and the CacheFactory; its sample callback
   * does nothing.
   */
  private final DefaultBandwidthMeter bandwidthMeter =
      new DefaultBandwidthMeter.Builder()
          .setEventListener(
              new Handler(),
              VideoFragment::onBandwidthSample
          )
          .build();

  /**
   * Non-null only from onResume until releasePlayer runs in onPause or onDestroy.
   */
  private SimpleExoPlayer player;
  /**
   * Set when a new player is built and cleared once the media source is prepared on it.
   */
  private boolean sourcePending;
  /**
   * Captured from the player on release and applied with seekTo on the next build; it stays 0 for
   * a fresh fragment.
   */
  private long savedPosition;
  private boolean savedFirstPlayState;
  private final VideoViewHolder viewHolder = new VideoViewHolder();
  private boolean embedded;
  private StringHolder video;

  private boolean backPressHandled = true;
  private VideoPlayer.VideoPlayerListener listener;

  /*
   * Life Cycle
   */

  @Override
  public void onAttach(final Context ctx) {
    super.onAttach(ctx);
    // Throws in place of the cast failure so the message names the host activity's class.
    try {
      // The host context must implement VideoPlayerListener, otherwise attaching fails.
      this.listener = (VideoPlayer.VideoPlayerListener) ctx;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          this.getActivity().getLocalClassName()
              + " must implement VideoPlayerListener");
    }
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Arguments are those written by showFragment; the two booleans fall back to true and false
    // when a key is absent.
    this.video = (StringHolder) this.getArguments().getSerializable(VideoFragmentVideoKey);
    this.backPressHandled = this.getArguments().getBoolean(VideoFragmentBackPressBehaviorKey, true);
    this.embedded = this.getArguments().getBoolean(VideoFragmentUIKey, false);
    if (savedInstanceState != null) {
      this.savedPosition = savedInstanceState.getLong(VideoFragmentSavedPositionKey, 0);
      // Without saved state, savedFirstPlayState stays false; with saved state but no key it
      // becomes true.
      this.savedFirstPlayState = savedInstanceState.getBoolean(VideoFragmentSavedFirstPlayStateKey, true);
    }
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup containerView,
      @Nullable final Bundle savedInstanceState) {
    // The container may be hidden before the first show, so it is made visible before inflating.
    if (containerView.getVisibility() != View.VISIBLE) {
      containerView.setVisibility(View.VISIBLE);
    }

    final View view = inflater.inflate(R.layout.video_fragment,containerView, false);
    // The holder looks up the frame and surface; both stay null until this call and after detach.
    viewHolder.attach(view, savedInstanceState);

    this.viewHolder.surfaceView.getHolder().addCallback(this);
    // The restored first-play flag lets the controls resume in the same play state after
    // recreation.
    this.controls = new VideoControls(
        view,
        this,
        this.savedFirstPlayState);

    // Embedded mode drops the view background and pads the container by the action bar height
    // vertically and 8 dp horizontally. It also hides the control bar.
    if (this.embedded) {
      view.setBackground(null);
      final int verticalPadding = this.getContext().getResources().getDimensionPixelOffset(R.dimen.actionbarSize);
      final int horizontalPadding = ResourceUtils.dpToPx(this.getContext(), 8);
      containerView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      containerView.setBackgroundResource(R.color.background);
      this.controls.controls.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Store mode keeps the screen-on flag set even while paused.
    if (!AppPreferences.getBoolean(this.getContext(), "STORE_MODE")) {
      this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // The timer is cancelled and dropped here; onResume always creates a fresh one.
    final VideoControls controls = this.controls;
    controls.timer.cancel();
    controls.timer.purge();
    controls.timer = null;
    // Saves the current position before releasing, so the next onResume can seek back to it.
    this.releasePlayer();

    // Paired with cancelRestart in onResume, so the store-mode restart is scheduled only while the
    // video is not in the foreground.
    StoreModeScreen.rescheduleRestart();
  }

  @Override
  public void onSaveInstanceState(final Bundle out) {
    super.onSaveInstanceState(out);
    out.putLong(VideoFragmentSavedPositionKey, this.savedPosition);
    // Stores false when the view and controls are already gone.
    out.putBoolean(VideoFragmentSavedFirstPlayStateKey, this.controls != null && this.controls.restartEnabled);
  }

  @Override
  public void onResume() {
    super.onResume();

    StoreModeScreen.cancelRestart();
    this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    if (this.player == null) {
      if (this.player == null) {
        // Track selection adapts to the bandwidth estimate from the shared meter.
        final TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        final TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Buffers hold 20 s minimum and 60 s maximum, with 10 s needed to start playback and 10 s
        // to resume after a rebuffer.
        final DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
            .setAllocator(new DefaultAllocator())
            .setBufferDurationsMs(20000, 60000, 10000, 10000)
            .build();

        this.player = ExoPlayerFactory.newSimpleInstance(
            new DefaultRenderersFactory(this.getContext()),
            trackSelector,
            loadControl);

        this.player.addListener((Player.EventListener) this);
        this.player.addVideoListener((VideoListener) this);
        // Seeking before prepare works together with resetPosition false below to keep the
        // restored position.
        this.player.seekTo(this.savedPosition);

        this.sourcePending = true;

        final VideoControls controls = this.controls;
        // The controls share this player instance; they get the new reference each time a player
        // is rebuilt.
        controls.player = this.player;
        controls.refreshViews();
        controls.applyPlayState();
      }

      if (this.sourcePending) {
        // The factory is released and nulled with the player, so each resume after a pause creates
        // a new one.
        if (this.mediaSourceFactory == null) {
          this.mediaSourceFactory = new CacheFactory(this.getContext(), bandwidthMeter);
        }

        final ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(mediaSourceFactory)
            .setExtractorsFactory(new DefaultExtractorsFactory())
            .createMediaSource(Uri.parse(video.value));
        // Passing resetPosition false keeps the earlier seek, and resetState true clears any
        // previous source state.
        this.player.prepare(mediaSource, false, true);
        this.sourcePending = false;
      }

      this.player.setVideoSurfaceView(this.viewHolder.surfaceView);
      this.player.setPlayWhenReady(true);
    }

    final VideoControls controls = this.controls;
    // Auto-restart comes from the resource flag or from store mode; when it is on, restart is
    // enabled before the first play.
    final boolean autoRestart =
        this.getResources().getBoolean(R.bool.video_auto_restart) ||
            AppPreferences.getBoolean(this.getContext(), "STORE_MODE");
    controls.autoRestart = autoRestart;
    if (autoRestart) {
      controls.restartEnabled = true;
      controls.applyPlayState();
    }
    // Periodic refresh of the controls every 500 ms
    controls.timer = new Timer();
    // The first progress task runs immediately and then repeats every 500 ms until onPause cancels
    // the timer.
    controls.timer.schedule(controls.newProgressTask(), 0L, 500L);

    // A missing network only shows a toast; playback is still attempted.
    if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
      Toast.makeText(this.getContext(), this.getString(R.string.no_connection_for_video), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After this call the holder's views are null, and the callbacks below check isAttached before
    // touching them.
    this.viewHolder.detach();
    this.controls = null;
  }

  @Override
  public void onDestroy() {
    // Runs a second time after onPause; both branches do nothing once player and factory are null.
    this.releasePlayer();
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    this.listener = null;
    this.mediaSourceFactory = null;
    super.onDetach();
  }

  /*
   * Main Activity Listener
   */

  @Override
  public boolean onBackPressed() {
    // When handled, the back press fades the video out and closes it instead of reaching the
    // activity.
    if (this.backPressHandled) {
      this.showExitPrompt();
      return true;
    }
    return super.onBackPressed();
  }

  /**
   * Called when the value returned from either {@link Player#getPlayWhenReady()} or
   * {@link Player#getPlaybackState()} changes.
   *
   * @param playWhenReady Whether playback will proceed when ready.
   * @param playbackState One of the {@code STATE} constants defined in the {@link Player} interface.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    final boolean attached = this.viewHolder.isAttached();
    boolean buffering = false;
    // The surface becomes visible only on the first READY state, so no empty surface shows while
    // loading.
    if (attached && this.viewHolder.surfaceView.getVisibility() != View.VISIBLE && playbackState == Player.STATE_READY) {
      this.viewHolder.surfaceView.setVisibility(View.VISIBLE);

    }
    if (playbackState == Player.STATE_READY) {
      StoreModeScreen.cancelRestart();
    }
    final VideoControls controls = this.controls;
    // IDLE and READY leave buffering false, ENDED lets the controls finish and restyles the skip
    // button as a neutral use_app button, and any other state (BUFFERING) sets buffering true. For
    // example, STATE_BUFFERING fades the loading view in.
    if (playbackState != Player.STATE_IDLE) {
      switch (playbackState) {
        case Player.STATE_READY:
          break;
        case Player.STATE_ENDED: {
          controls.onPlaybackEnded(controls.autoRestart);
          final Context context = controls.skipButton.getContext();
          controls.skipButton.setBackgroundTint(ResourceUtils.getColorStateListCompat(context, R.color.buttons_themable_neutral_background));
          controls.skipButton.setDrawableTint(ResourceUtils.getColorStateListCompat(context, R.color.button_themable_neutral_top_color));
          controls.skipButton.setTopColor(ResourceUtils.getColorStateListCompat(context, R.color.button_themable_neutral_top_color));
          controls.skipButton.setText(context.getString(R.string.use_app));
          break;
        }
        default:
          buffering = true;
          break;
      }
    }
    controls.refreshViews();
    // Cancelling first stops a running fade from fighting the new one.
    AnimatorManager.cancelAnimations(controls.loadingView);
    ViewUtils.AnimationBuilder
        .of(controls.loadingView, buffering ? ViewUtils.AnimationType.FADE_IN : ViewUtils.AnimationType.FADE_OUT)
        .start();
  }

  @Override
  public void onSeekProcessed() {}

  @Override
  public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}


  @Override
  public void onTimelineChanged(final Timeline timeline, final Object manifest, final int reason) {}

  @Override
  public void onLoadingChanged(boolean isLoading) {}

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

  @Override
  public void onRepeatModeChanged(final int repeatMode) {}

  @Override
  public void onPositionDiscontinuity(final int positionDiscontinuityReason) {}

  @Override
  public void onPlayerError(final ExoPlaybackException error) {
    // The message records the URL and whether play was pressed, and is attached to the error
    // converted from the cause.
    final StringBuilder message = new StringBuilder(50);
    message.append("Error during video playback, ");
    if (this.video == null) {
      message.append("video was null");
    } else {
      message.append("url : ").append(Uri.parse(this.video.value));
    }
    if (this.controls != null) {
      message
          .append(this.controls.restartEnabled ? ", play has been clicked" : ", play was not clicked yet");
    }
    final ErrorConverter.TalrerelError convertedError =
        ErrorConverter.from(error.getCause()).withMessage(message.toString()).error;
    // Host activities that expose the interface display the error themselves; otherwise it is only
    // reported.
    if (this.getActivity() instanceof BaseActivityInterface) {
      activityInterface().displayError(convertedError);
      return;
    }
    convertedError.report();
  }

  @Override
  public 	void onVideoSizeChanged(
      int width,
      int height,
      int unappliedRotationDegrees,
      float pixelWidthHeightRatio) {
    if (this.viewHolder.isAttached()) {
      // The display ratio is width times pixel ratio over height, so 1920×1080 at 1.0 gives about
      // 1.78; a height of 0 gives 1.
      this.viewHolder.aspectRatioFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }
  }

  @Override
  public void onRenderedFirstFrame() {}

  @Override
  public void surfaceCreated(SurfaceHolder holder) {}

  @Override
  public void surfaceChanged(
      SurfaceHolder holder,
      int format,
      int width,
      int height) {}

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {}

  /*
   * Helpers
   */

  private void releasePlayer() {
    if (this.player != null) {
      // The position must be read before release, because the player is unusable afterwards.
      this.savedPosition = this.player.getCurrentPosition();
      this.player.release();
      this.player = null;
    }

    if (this.mediaSourceFactory != null) {
      this.mediaSourceFactory.release();
      this.mediaSourceFactory = null;
    }
  }

  private void showExitPrompt() {
    // The fade targets the parent container, which is the view passed to showFragment; removal is
    // deferred until the fade ends.
    final ViewUtils.AnimationBuilder animation = ViewUtils.AnimationBuilder
        .of((ViewGroup) this.getView().getParent(), ViewUtils.AnimationType.FADE_OUT);
    animation.endAction = this::removeFragment;
    animation.start();
    // The host is told right away, without waiting for the fade to finish.
    if (this.listener != null) {
      this.listener.onPlayerClosed();
    }
  }

  private void removeFragment() {
    // Skips removal when the view has already been detached before the animation ended.
    if (this.viewHolder.isAttached()) {
      final FragmentManager fragmentManager = this.getFragmentManager();
      if (fragmentManager != null) {
        fragmentManager.beginTransaction().remove(this).commit();
      }
    }
  }

  private static void onBandwidthSample(
      int elapsedMs, long bytes, long bitrateEstimate) {
    // Bandwidth samples are ignored
  }

  @Override
  public void onSkip() {
    // The skip button closes the video the same way as a handled back press.
    this.showExitPrompt();
  }

  /**
   * Holds the frame and surface looked up from the inflated layout, and drops both references on
   * detach.
   */
  static final class VideoViewHolder
      extends ViewController {

    private AspectRatioFrameLayout aspectRatioFrame;
    private SurfaceView surfaceView;

    private VideoViewHolder() {}

    @Override
    public void onAttach(View view, @Nullable Bundle savedInstanceState) {
      this.aspectRatioFrame = view.findViewById(R.id.video_fragment_frame);
      this.surfaceView = view.findViewById(R.id.video_fragment_surface_view);
    }

    @Override
    public void onDetach() {
      this.aspectRatioFrame = null;
      this.surfaceView = null;

    }
  }
}
