package com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.PathEditor;
import java.util.ArrayList;
import java.util.List;

/**
 * The line editor of the photo (the room's edges, in screen space). A touch near an end of a line
 * (within {@link #GRAB_DISTANCE}) moves that end; a touch elsewhere starts a new line, dragged to
 * its second point. A new line shorter than {@link #MIN_LENGTH} when released is dropped. The last
 * line can be undone and redone, all lines cleared; validating gives the lines.
 */
public final class LineEditor extends PathEditor<Vector2[]> {
  public static final float GRAB_DISTANCE = 40f;
  public static final float MIN_LENGTH = 20f;

  private Vector2[] editedLine;
  private Vector2 editedEnd;
  private boolean isNewLine;

  public LineEditor(final PathListener listener) {
    super(listener);
  }

  @Override
  public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
    if (pointer != 0) {
      return false;
    }
    final Vector2 touch = new Vector2(screenX, screenY);
    editedLine = null;
    float nearest = GRAB_DISTANCE;
    for (final Vector2[] line : paths) {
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
      paths.add(editedLine);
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
        paths.remove(editedLine);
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
    return paths;
  }

  /** @return the lines placed, copied */
  public LineResults validate() {
    final List<Vector2[]> copy = new ArrayList<>();
    for (final Vector2[] line : paths) {
      copy.add(new Vector2[] {line[0].cpy(), line[1].cpy()});
    }
    return new LineResults(copy);
  }
}
