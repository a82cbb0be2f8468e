package com.talrerel.osmose.visualization.gdxengine.commands;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.gwtasync.rx.Observable;
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor.LineResults;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.maskeditor.DrawingResults;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener;
import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D;
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector;
import com.talrerel.osmose.visualization.gdxengine.manager.SceneContent;
import com.talrerel.osmose.visualization.gdxengine.tools.ScreenShotHandler;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The configurator's way into the 3D engine. Commands may be sent from any thread: they are queued
 * and run on the engine thread, at the start of the engine's next frame, and their listeners are
 * called there. The engine's events are published on the status streams.
 */
public final class CommandService {
  /** Told of a failure outside any command. */
  public interface FailureListener {
    void onFailed(Exception throwable);
  }

  /** Told when a command fails. */
  public interface CommandFailureListener {
    void onFailed(Exception throwable);
  }

  /** Told when a command (a mode switch, a scene change) is done. */
  public interface ModeSwitchDoneListener {
    void onDone();
  }

  /** A queued command, run on the engine thread with the running engine. */
  public interface Command {
    void run(Launcher3D engine) throws Exception;
  }

  private static final Object lock = new Object();
  private static Launcher3D engine;
  private static final List<QueuedCommand> queued = new ArrayList<>();

  private static final Observable<Boolean> configStatus = new Observable<>();
  private static final Observable<Boolean> infoStatus = new Observable<>();
  private static final Observable<POISelector.ConfigPointData> modeConfigStatus = new Observable<>();
  private static final Observable<POISelector.InfoPointData> modeInfoStatus = new Observable<>();
  private static final Observable<LongArray> selectionStatus = new Observable<>();
  private static final Observable<Boolean> emptyClickStatus = new Observable<>();
  private static final Observable<Exception> runtimeExceptions = new Observable<>();
  private static final Observable<SceneContent.FurnitureTransform> transformationStatus = new Observable<>();
  private static final Observable<PathListener.PathActions[]> editorStates = new Observable<>();
  private static final Observable<LineResults> lineResults = new Observable<>();
  private static final Observable<DrawingResults> drawingResults = new Observable<>();
  private static final Observable<Pixmap> screenshots = new Observable<>();

  private CommandService() {
  }

  private static final class QueuedCommand {
    final Command command;
    final CommandFailureListener onFailure;

    QueuedCommand(final Command command, final CommandFailureListener onFailure) {
      this.command = command;
      this.onFailure = onFailure;
    }
  }

  /** The engine starts taking commands (called by the engine once created). */
  public static void attach(final Launcher3D launcher) {
    synchronized (lock) {
      engine = launcher;
    }
  }

  /** The engine stops; queued commands are dropped. */
  public static void detach(final Launcher3D launcher) {
    synchronized (lock) {
      if (engine == launcher) {
        engine = null;
        queued.clear();
      }
    }
  }

  /** @return whether an engine runs to take commands */
  public static boolean isReady() {
    synchronized (lock) {
      return engine != null;
    }
  }

  /**
   * Queues the command for the engine's next frame; its failure (or the lack of an engine) goes to
   * onFailure.
   */
  public static void send(final Command command, final CommandFailureListener onFailure) {
    synchronized (lock) {
      if (engine != null) {
        queued.add(new QueuedCommand(command, onFailure));
        return;
      }
    }
    onFailure.onFailed(new IllegalStateException("The 3D engine is not running"));
  }

  /** Runs the queued commands, oldest first (called by the engine on its thread, each frame). */
  public static void runPending(final Launcher3D launcher) {
    final List<QueuedCommand> toRun;
    synchronized (lock) {
      toRun = new ArrayList<>(queued);
      queued.clear();
    }
    for (final QueuedCommand queuedCommand : toRun) {
      try {
        queuedCommand.command.run(launcher);
      } catch (final Exception e) {
        queuedCommand.onFailure.onFailed(e);
      }
    }
  }

  /**
   * Switches the engine to the mode: onSwitched is told once the command ran, onFinished once the
   * new mode is displayed; a failure goes to onError.
   */
  public static void switchTo(final ModeSwitchDoneListener onSwitched, final CommandFailureListener onError,
      final EngineMode mode, final Function0<Unit> onFinished) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.switchTo(mode);
        onSwitched.onDone();
        onFinished.invoke();
      }
    }, onError);
  }

  /**
   * Loads the model file and shows it at the anchor of the configuration (the structure under
   * SceneContent.STRUCTURE_ANCHOR), placed by the transform; onDone is told once it is in the
   * scene.
   */
  public static void addToScene(final String modelPath, final String anchor, final long configurationInstanceId,
      final Matrix4 transform, final ModeSwitchDoneListener onDone, final CommandFailureListener onFailure) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.load(modelPath, anchor, configurationInstanceId, transform, onDone, onFailure);
      }
    }, onFailure);
  }

  /** Places the points of configuration (the anchors they configure) on the configuration's model. */
  public static void showConfigPoints(final long configurationInstanceId, final List<String> anchors,
      final CommandFailureListener onFailure) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.showConfigPoints(configurationInstanceId, anchors);
      }
    }, onFailure);
  }

  /**
   * Removes what is shown at the anchor of the configuration (the parent id names the part holding
   * the location; the whole configuration when removeAll is set).
   */
  public static void removeFromScene(final String anchor, final long configurationInstanceId, final long parentId,
      final boolean removeAll, final ModeSwitchDoneListener onDone, final CommandFailureListener onFailure) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        final SceneContent content = launcher.content();
        if (removeAll) {
          content.removeConfiguration(configurationInstanceId);
        } else {
          content.remove(configurationInstanceId, anchor);
        }
        onDone.onDone();
      }
    }, onFailure);
  }

  /** Empties the scene. */
  public static void clearScene(final ModeSwitchDoneListener onDone, final CommandFailureListener onFailure) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.content().clear();
        onDone.onDone();
      }
    }, onFailure);
  }

  /** Hands the mask (null for none) to the scene's capture background. */
  public static void saveMask(final CommandFailureListener onFailure, final Pixmap mask) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.setMask(mask);
      }
    }, onFailure);
  }

  /** Runs the action (undo, redo, clear, validate) on the drawing editor of the engine's mode. */
  public static void editorAction(final PathListener.PathActions action, final CommandFailureListener onFailure) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.drawingEditors().perform(action);
      }
    }, onFailure);
  }

  /** The mask editor's next strokes erase (true) or paint. */
  public static void setEraser(final boolean eraser, final CommandFailureListener onFailure) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.drawingEditors().setEraser(eraser);
      }
    }, onFailure);
  }

  /** Applies the render settings (luminosity, contrast, saturation, filters, antialiasing) again. */
  public static void updateRenderSettings(final float luminosity, final float contrast, final float saturation,
      final CommandFailureListener onFailure) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.setColorSettings(luminosity, contrast, saturation);
      }
    }, onFailure);
  }

  /** Draws the next frame as the mode says and reads it back: the pixmap goes to {@link #screenshots()}. */
  public static void takeScreenshot(final ScreenShotHandler.ScreenshotMode mode, final CommandFailureListener onFailure) {
    send(new Command() {
      @Override
      public void run(final Launcher3D launcher) {
        launcher.takeScreenshot(mode);
      }
    }, onFailure);
  }

  /** Whether the points of configuration are shown. */
  public static Observable<Boolean> configStatus() {
    return configStatus;
  }

  /** Whether the points of information are shown. */
  public static Observable<Boolean> infoStatus() {
    return infoStatus;
  }

  /** The points of configuration the user selects. */
  public static Observable<POISelector.ConfigPointData> modeConfigStatus() {
    return modeConfigStatus;
  }

  /** The points of information the user selects. */
  public static Observable<POISelector.InfoPointData> modeInfoStatus() {
    return modeInfoStatus;
  }

  /** The ids of the configurations selected in the scene, after each change. */
  public static Observable<LongArray> selectionStatus() {
    return selectionStatus;
  }

  /** A tap on no object: true when the user tapped, false when the engine emptied the selection. */
  public static Observable<Boolean> emptyClicStatus() {
    return emptyClickStatus;
  }

  /** Failures of the engine outside any command. */
  public static Observable<Exception> getRuntimeExceptionListener() {
    return runtimeExceptions;
  }

  /** Configurations the user moved in the scene. */
  public static Observable<SceneContent.FurnitureTransform> transformationStatus() {
    return transformationStatus;
  }

  /** The actions the editor's path allows. */
  public static Observable<PathListener.PathActions[]> editorStatess() {
    return editorStates;
  }

  /** The lines validated in the line editor. */
  public static Observable<LineResults> lineResults() {
    return lineResults;
  }

  /** The masks validated in the mask editor. */
  public static Observable<DrawingResults> drawingResults() {
    return drawingResults;
  }

  /** The frames read for screenshots (RGBA8888, bottom row first); their reader disposes them. */
  public static Observable<Pixmap> screenshots() {
    return screenshots;
  }

  /** Publishes the engine's events (called by the engine on its thread). */
  public static final class Events {
    private Events() {
    }

    public static void configPointsShown(final boolean shown) {
      configStatus.publish(shown);
    }

    public static void infoPointsShown(final boolean shown) {
      infoStatus.publish(shown);
    }

    public static void configPointSelected(final POISelector.ConfigPointData point) {
      modeConfigStatus.publish(point);
    }

    public static void infoPointSelected(final POISelector.InfoPointData point) {
      modeInfoStatus.publish(point);
    }

    public static void selectionChanged(final LongArray selectedConfigurations) {
      selectionStatus.publish(selectedConfigurations);
    }

    public static void emptyClick(final boolean byUser) {
      emptyClickStatus.publish(byUser);
    }

    public static void failed(final Exception exception) {
      runtimeExceptions.publish(exception);
    }

    public static void moved(final SceneContent.FurnitureTransform transform) {
      transformationStatus.publish(transform);
    }

    public static void editorStateChanged(final PathListener.PathActions[] actions) {
      editorStates.publish(actions);
    }

    public static void linesValidated(final LineResults results) {
      lineResults.publish(results);
    }

    public static void maskValidated(final DrawingResults results) {
      drawingResults.publish(results);
    }

    public static void screenshotTaken(final Pixmap frame) {
      screenshots.publish(frame);
    }
  }
}
