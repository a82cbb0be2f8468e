package com.talrerel.osmose.visualization.gdxengine.drawingeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor.LineEditor;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor.LineResults;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener.PathActions;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

/**
 * Line editing: a drag places a line, a touch near an end moves that end, a too short line is
 * dropped, and the last line can be undone and redone; the editor says which actions it allows.
 */
public class LineEditorTest {
  private final AtomicReference<PathActions[]> actions = new AtomicReference<>();
  private final LineEditor editor = new LineEditor(actions::set);

  private void drag(int fromX, int fromY, int toX, int toY) {
    editor.touchDown(fromX, fromY, 0, 0);
    editor.touchDragged((fromX + toX) / 2, (fromY + toY) / 2, 0);
    editor.touchUp(toX, toY, 0, 0);
  }

  @Test
  public void placesMovesDropsUndoesAndRedoesLines() {
    drag(100, 100, 400, 120);
    drag(500, 500, 505, 505); // shorter than the minimum: dropped
    assertEquals(1, editor.lines().size());
    assertArrayEquals(new PathActions[] {PathActions.UNDO, PathActions.CLEAR, PathActions.VALIDATE}, actions.get());

    // A touch 20 px from the second end grabs it: the line is edited, no new line is made.
    drag(410, 130, 420, 300);
    LineResults results = editor.validate();
    assertEquals(1, results.lines.size());
    assertEquals(new Vector2(100, 100), results.lines.get(0)[0]);
    assertEquals(new Vector2(420, 300), results.lines.get(0)[1]);

    editor.undo();
    assertEquals(0, editor.lines().size());
    assertArrayEquals(new PathActions[] {PathActions.REDO, PathActions.VALIDATE}, actions.get());
    editor.redo();
    assertEquals(new Vector2(420, 300), editor.validate().lines.get(0)[1]);
  }
}
