package com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener.PathActions;
import java.util.ArrayList;
import java.util.List;

/**
 * The line editor of the photo (the room's edges, in screen space). A touch near an end of a line
 * (within {@link #GRAB_DISTANCE}) moves that end; a touch elsewhere starts a new line, dragged to
 * its second point. A new line shorter than {@link #MIN_LENGTH} when released is dropped. The last
 * line can be undone and redone, all lines cleared; validating gives the lines.
 */
public final class LineEditor extends InputAdapter {
  public static final float GRAB_DISTANCE = 40f;
  public static final float MIN_LENGTH = 20f;

  private final List<Vector2[]> lines = new ArrayList<>();
  private final List<Vector2[]> undone = new ArrayList<>();
  private final PathListener listener;
  private Vector2[] editedLine;
  private Vector2 editedEnd;
  private boolean isNewLine;

  public LineEditor(final PathListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
    if (pointer != 0) {
      return false;
    }
    final Vector2 touch = new Vector2(screenX, screenY);
    editedLine = null;
    float nearest = GRAB_DISTANCE;
    for (final Vector2[] line : lines) {
      for (final Vector2 end : line) {
        final float distance = end.dst(touch);
        if (distance <= nearest) {
          nearest = distance;
          editedLine = line;
          editedEnd = end;
        }
      }
    }
    isNewLine = editedLine == null;
    if (isNewLine) {
      editedLine = new Vector2[] {touch, touch.cpy()};
      editedEnd = editedLine[1];
      lines.add(editedLine);
    }
    return true;
  }

  @Override
  public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
    if (pointer != 0 || editedEnd == null) {
      return false;
    }
    editedEnd.set(screenX, screenY);
    return true;
  }

  @Override
  public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
    if (pointer != 0 || editedEnd == null) {
      return false;
    }
    editedEnd.set(screenX, screenY);
    if (isNewLine) {
      if (editedLine[0].dst(editedLine[1]) < MIN_LENGTH) {
        lines.remove(editedLine);
      } else {
        undone.clear();
      }
    }
    editedLine = null;
    editedEnd = null;
    notifyActions();
    return true;
  }

  /** @return the lines placed, each from its first to its second point */
  public List<Vector2[]> lines() {
    return lines;
  }

  public void undo() {
    if (!lines.isEmpty()) {
      undone.add(lines.remove(lines.size() - 1));
      notifyActions();
    }
  }

  public void redo() {
    if (!undone.isEmpty()) {
      lines.add(undone.remove(undone.size() - 1));
      notifyActions();
    }
  }

  public void clear() {
    lines.clear();
    undone.clear();
    notifyActions();
  }

  /** @return the lines placed, copied */
  public LineResults validate() {
    final List<Vector2[]> copy = new ArrayList<>();
    for (final Vector2[] line : lines) {
      copy.add(new Vector2[] {line[0].cpy(), line[1].cpy()});
    }
    return new LineResults(copy);
  }

  private void notifyActions() {
    final List<PathActions> actions = new ArrayList<>();
    if (!lines.isEmpty()) {
      actions.add(PathActions.UNDO);
      actions.add(PathActions.CLEAR);
    }
    if (!undone.isEmpty()) {
      actions.add(PathActions.REDO);
    }
    actions.add(PathActions.VALIDATE);
    listener.onPossibleActions(actions.toArray(new PathActions[0]));
  }
}
