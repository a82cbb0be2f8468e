package com.talrerel.osmose.visualization.gdxengine.drawingeditor;

import com.badlogic.gdx.InputAdapter;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener.PathActions;
import java.util.ArrayList;
import java.util.List;

/**
 * An editor of the photo drawn with paths (lines, strokes): the last path can be undone and redone,
 * all cleared; the listener hears the actions possible after each change.
 */
public abstract class PathEditor<T> extends InputAdapter {
  protected final List<T> paths = new ArrayList<>();
  protected final List<T> undone = new ArrayList<>();
  private final PathListener listener;

  protected PathEditor(final PathListener listener) {
    this.listener = listener;
  }

  public void undo() {
    if (!paths.isEmpty()) {
      undone.add(paths.remove(paths.size() - 1));
      notifyActions();
    }
  }

  public void redo() {
    if (!undone.isEmpty()) {
      paths.add(undone.remove(undone.size() - 1));
      notifyActions();
    }
  }

  public void clear() {
    paths.clear();
    undone.clear();
    notifyActions();
  }

  protected final void notifyActions() {
    final List<PathActions> actions = new ArrayList<>();
    if (!paths.isEmpty()) {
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
