package com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor;

import com.badlogic.gdx.math.Vector2;
import java.util.List;

/** The lines drawn in the line editor, each from its first to its second point (screen space). */
public final class LineResults {
  public final List<Vector2[]> lines;

  public LineResults(final List<Vector2[]> lines) {
    this.lines = lines;
  }
}
