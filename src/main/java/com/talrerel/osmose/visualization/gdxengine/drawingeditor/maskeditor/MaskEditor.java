package com.talrerel.osmose.visualization.gdxengine.drawingeditor.maskeditor;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.PathEditor;
import java.util.ArrayList;
import java.util.List;

/**
 * The mask editor of the photo: the user paints over the parts of the photo that stay in front of
 * the furniture, and with the eraser takes paint away. Each stroke is a path of touched points
 * painted (or erased) with a round brush. Strokes can be undone and redone, all cleared;
 * validating gives the mask, as text (one stroke a line: "D" or "E", the brush radius, then the
 * points) and as a picture the size of the screen (white where painted).
 */
public final class MaskEditor extends PathEditor<MaskEditor.Stroke> {
  public static final float BRUSH_RADIUS = 24f;

  /** A path of points painted or erased. */
  public static final class Stroke {
    public final boolean erase;
    public final float radius;
    public final List<Vector2> points = new ArrayList<>();

    Stroke(final boolean erase, final float radius) {
      this.erase = erase;
      this.radius = radius;
    }
  }

  private final int width;
  private final int height;
  private Stroke current;
  private boolean eraser;

  public MaskEditor(final int width, final int height, final PathListener listener) {
    super(listener);
    this.width = width;
    this.height = height;
  }

  /** The next strokes erase (true) or paint (false). */
  public void setEraser(final boolean eraser) {
    this.eraser = eraser;
  }

  public List<Stroke> strokes() {
    return paths;
  }

  @Override
  public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
    if (pointer != 0) {
      return false;
    }
    current = new Stroke(eraser, BRUSH_RADIUS);
    current.points.add(new Vector2(screenX, screenY));
    paths.add(current);
    undone.clear();
    return true;
  }

  @Override
  public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
    if (pointer != 0 || current == null) {
      return false;
    }
    current.points.add(new Vector2(screenX, screenY));
    return true;
  }

  @Override
  public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
    if (pointer != 0 || current == null) {
      return false;
    }
    current.points.add(new Vector2(screenX, screenY));
    current = null;
    notifyActions();
    return true;
  }

  /** @return whether the point is painted once every stroke is applied in order */
  public boolean isPainted(final float x, final float y) {
    boolean painted = false;
    for (final Stroke stroke : paths) {
      if (touches(stroke, x, y)) {
        painted = !stroke.erase;
      }
    }
    return painted;
  }

  /** @return the mask: empty text and no picture when nothing was painted */
  public DrawingResults validate() {
    boolean anyPaint = false;
    for (final Stroke stroke : paths) {
      anyPaint |= !stroke.erase;
    }
    if (!anyPaint) {
      return new DrawingResults("", null);
    }
    return new DrawingResults(text(), rasterize());
  }

  /** @return the strokes as the mask's text: one a line, "D" or "E", the radius, then the points */
  public String text() {
    final StringBuilder text = new StringBuilder();
    for (final Stroke stroke : paths) {
      if (text.length() > 0) {
        text.append('\n');
      }
      text.append(stroke.erase ? 'E' : 'D').append(' ').append(stroke.radius);
      for (final Vector2 point : stroke.points) {
        text.append(' ').append(point.x).append(',').append(point.y);
      }
    }
    return text.toString();
  }

  private Pixmap rasterize() {
    final Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
    pixmap.setBlending(Pixmap.Blending.None);
    for (final Stroke stroke : paths) {
      pixmap.setColor(stroke.erase ? 0f : 1f, stroke.erase ? 0f : 1f, stroke.erase ? 0f : 1f, stroke.erase ? 0f : 1f);
      Vector2 previous = null;
      for (final Vector2 point : stroke.points) {
        final int radius = Math.round(stroke.radius);
        pixmap.fillCircle(Math.round(point.x), Math.round(point.y), radius);
        if (previous != null) {
          final float length = previous.dst(point);
          final int steps = (int) Math.ceil(length / Math.max(1f, stroke.radius / 2f));
          for (int i = 1; i < steps; i++) {
            final float t = i / (float) steps;
            pixmap.fillCircle(Math.round(previous.x + (point.x - previous.x) * t),
                Math.round(previous.y + (point.y - previous.y) * t), radius);
          }
        }
        previous = point;
      }
    }
    return pixmap;
  }

  private static boolean touches(final Stroke stroke, final float x, final float y) {
    final Vector2 p = new Vector2(x, y);
    for (int i = 0; i < stroke.points.size(); i++) {
      final Vector2 a = stroke.points.get(i);
      final Vector2 b = i + 1 < stroke.points.size() ? stroke.points.get(i + 1) : a;
      final Vector2 ab = b.cpy().sub(a);
      final float lengthSquared = ab.len2();
      final float t = lengthSquared == 0f ? 0f : Math.max(0f, Math.min(1f, p.cpy().sub(a).dot(ab) / lengthSquared));
      if (a.cpy().mulAdd(ab, t).dst(p) <= stroke.radius) {
        return true;
      }
    }
    return false;
  }
}
