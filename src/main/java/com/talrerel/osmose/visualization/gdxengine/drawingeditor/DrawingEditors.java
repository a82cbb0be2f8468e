package com.talrerel.osmose.visualization.gdxengine.drawingeditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.talrerel.osmose.callbacks.Action;
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService;
import com.talrerel.osmose.visualization.gdxengine.context.EngineListener;
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode;
import com.talrerel.osmose.visualization.gdxengine.context.SceneEngine;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor.LineEditor;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.maskeditor.MaskEditor;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener;

/**
 * The photo's drawing editors in the engine: the mask editor while the engine is in an editor mode
 * (the mask, the white page), the line editor in the line editor mode. The editor of the mode
 * takes the touches first; the actions its path allows go on the editor states stream, and what
 * it validates on the mask or line results stream.
 */
public final class DrawingEditors implements EngineListener, PathListener {
  private final SceneEngine engine;
  private MaskEditor maskEditor;
  private LineEditor lineEditor;

  public DrawingEditors(final SceneEngine engine) {
    this.engine = engine;
  }

  @Override
  public void onRenderModeChanged(final EngineMode oldValue, final EngineMode newValue, final Action transitionAnimateOut) {
    remove(maskEditor);
    remove(lineEditor);
    maskEditor = null;
    lineEditor = null;
    if (newValue == EngineMode.RENDER_MODE_EDITOR || newValue == EngineMode.RENDER_MODE_WHITE_PAGE_EDITOR) {
      maskEditor = new MaskEditor(Math.max(1, Gdx.graphics.getWidth()), Math.max(1, Gdx.graphics.getHeight()), this);
      engine.inputMultiplexer.addProcessor(0, maskEditor);
    } else if (newValue == EngineMode.RENDER_MODE_LINE_EDITOR) {
      lineEditor = new LineEditor(this);
      engine.inputMultiplexer.addProcessor(0, lineEditor);
    }
  }

  private void remove(final InputProcessor editor) {
    if (editor != null) {
      engine.inputMultiplexer.removeProcessor(editor);
    }
  }

  public MaskEditor maskEditor() {
    return maskEditor;
  }

  public LineEditor lineEditor() {
    return lineEditor;
  }

  /** The next strokes of the mask editor erase (true) or paint. */
  public void setEraser(final boolean eraser) {
    if (maskEditor != null) {
      maskEditor.setEraser(eraser);
    }
  }

  /** Runs the action on the editor of the mode; a validated editor's result is published. */
  public void perform(final PathActions action) {
    if (maskEditor != null) {
      switch (action) {
        case UNDO:
          maskEditor.undo();
          break;
        case REDO:
          maskEditor.redo();
          break;
        case CLEAR:
          maskEditor.clear();
          break;
        case VALIDATE:
          CommandService.Events.maskValidated(maskEditor.validate());
          break;
      }
    } else if (lineEditor != null) {
      switch (action) {
        case UNDO:
          lineEditor.undo();
          break;
        case REDO:
          lineEditor.redo();
          break;
        case CLEAR:
          lineEditor.clear();
          break;
        case VALIDATE:
          CommandService.Events.linesValidated(lineEditor.validate());
          break;
      }
    } else {
      throw new IllegalStateException("No drawing editor in this mode");
    }
  }

  @Override
  public void onPossibleActions(final PathActions[] actions) {
    CommandService.Events.editorStateChanged(actions);
  }
}
