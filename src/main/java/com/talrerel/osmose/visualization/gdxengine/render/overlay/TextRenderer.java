/*
 * Draws text lines, sprites and a background rectangle in 2D only. Lines are stored by integer id.
 * addLine measures each line with a GlyphLayout and grows a shared bounds record, which drawShape
 * draws; drawSprite draws the sprites and then the labels. The main font is generated once in the
 * constructor, while setTitle generates a new font on each call. setOffset moves labels and bounds
 * together, and clearAll empties both before layout starts again.
 */
package com.talrerel.osmose.visualization.gdxengine.render.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.exceptions.EngineException;

import java.util.HashMap;
import java.util.Map;

public class TextRenderer extends EmptyRenderer {
  public static final Color DEFAULT_COLOR = new Color(0.8f, 0.8f, 0.8f, 0.6f);
  public final BitmapFont font;
  /**
   * Keyed by id, so adding a line with an existing id replaces it. setTitle always uses id 50, and
   * setPosition moves id 0.
   */
  private final Map<Integer, Label2> labels = new HashMap<>();
  public final Array<SpriteItem> sprites = new Array<>();
  /**
   * Read only when a font is generated, so setFontSize and the border methods affect titles made
   * later by setTitle but not the already built font.
   */
  public final FreeTypeFontGenerator.FreeTypeFontParameter fontParameter =
      new FreeTypeFontGenerator.FreeTypeFontParameter();
  /**
   * x starts at positive infinity to mark it as unset, and updateBounds takes x through Math.min.
   * drawShape skips drawing while x or y is infinite.
   */
  private final Bounds bounds = new Bounds();
  public float alpha = 1f;
  public int paddingY = 10;
  public int paddingX = 15;
  private Color color = Color.WHITE;
  private BitmapFont titleFont;

  @SuppressWarnings("MagicNumber")
  public TextRenderer() {
    super();
    final FileHandle fontFile = Gdx.files.internal("fonts/Montserrat-Regular.ttf");
    final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fontFile);
    font = generator.generateFont(fontParameter);
    generator.dispose();
  }

  public final void setFontSize(final int value) {
    fontParameter.size = value;
  }

  public final void enableBorder() {
    fontParameter.borderWidth = 1f;
    fontParameter.borderColor = Color.BLACK;
  }

  public final void disableBorder() {
    fontParameter.borderWidth = 0f;
  }

  /**
   * Returns the unpadded size of the new text, unlike addLine, and leaves the bounds unchanged.
   * Throws when no line has this id.
   */
  public final float[] setLineText(final int id, final String text) {
    final Label2 label = labels.get(id);
    if (null != label) {
      label.text = text;
    } else {
      throw new EngineException("Unable to set a text line that do not exists");
    }
    final GlyphLayout glyphs = new GlyphLayout(label.font, text);
    return new float[]{glyphs.width, glyphs.height};
  }

  public final void setPosition(final Vector2 vector) {
    final Label2 label = labels.get(0);
    if (null != label) {
      label.x = vector.x;
      label.y = vector.y;
    } else {
      throw new EngineException("Unable to set a text line that do not exists");
    }
  }

  public final float[] addLine(final int id, final float x, final float y, final String text) {
    return addLine(id, x, y, text, font);
  }

  public final float[] addLine(final int id, final float x, final float y, final String text, final BitmapFont font) {
    final Label2 label = new Label2();
    label.font = font;
    final GlyphLayout glyphs = new GlyphLayout(label.font, text);
    label.x = x;
    // The stored y is raised by the measured height, so font.draw, which takes the top of the
    // text, places the text between y and y + height.
    label.y = y + glyphs.height;
    label.text = text;
    // The colour is set on the font object itself, so every other label that shares this font sees
    // it too.
    label.font.setColor(color);
    labels.put(id, label);
    // Example with the default padding: lines measuring 100 × 20 and 80 × 20 leave the bounds 115
    // wide and 60 high.
    extendBounds(glyphs.width + paddingX, glyphs.height + paddingY);
    return new float[]{glyphs.width + paddingX, glyphs.height + paddingY};
  }

  /**
   * Each call builds a new title font and frees the previous one. The label sits at (75, 50) and
   * replaces any line with id 50.
   */
  @SuppressWarnings("MagicNumber")
  public final void setTitle(final String text) {
    final Label2 label = new Label2();
    final FileHandle fontFile = Gdx.files.internal("fonts/Montserrat-Regular.ttf");
    final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fontFile);
    label.font = generator.generateFont(fontParameter);
    generator.dispose();
    if (null != titleFont) {
      titleFont.dispose();
    }
    titleFont = label.font;
    label.x = 75;
    label.y = 50;
    label.text = text;
    label.font.setColor(Color.WHITE);
    labels.put(50, label);
  }

  public final void initBounds(final float height) {
    // With the default paddingY of 10, x becomes at most 65 (through Math.min); y becomes height
    // and the width is kept.
    updateBounds(DEFAULT_COLOR, 75 - paddingY, height, bounds.width);
  }

  /** Add a line in the bounding box of the control. */
  public final void addLine() {
    extendBounds(bounds.width, 3f);
  }

  /** Empties the texts and the bounds before the content is laid out again. */
  public void dispose2() {
    clearAll();
  }

  /** Moves every text line and the bounds by (dx, dy). */
  public final void setOffset(final int dx, final int dy) {
    for (final Label2 label : labels.values()) {
      label.x += dx;
      label.y += dy;
    }
    // x is shifted only once it is set, which keeps infinity as the unset mark; y always moves.
    if (!Float.isInfinite(bounds.x)) {
      bounds.x += dx;
    }
    bounds.y += dy;
  }

  public final void clearAll() {
    // Fonts and sprite textures are only dropped from the collections here; they are not disposed.
    labels.clear();
    sprites.clear();
    bounds.reset();
  }

  private void updateBounds(
      final Color boundColor,
      final float x,
      final float y,
      final float boundWidth) {
    bounds.x = Math.min(x, bounds.x);
    bounds.y = y - 0;
    bounds.width = Math.max(boundWidth, bounds.width);
    bounds.height += 0;
    bounds.color = boundColor;
  }

  public final void resetBounds() {
    bounds.width = 0;
    bounds.height = 0;
  }

  /** Enlarge the bound to fit the line being added. */
  public final void extendBounds(final float lineWidth, final float lineHeight) {
    bounds.width = Math.max(lineWidth, bounds.width);
    bounds.height += lineHeight;
  }

  /** Set text color. */
  public final void setColor(final Color textColor) {
    for (final Label2 label : labels.values()) {
      label.font.setColor(textColor);
    }
    color = textColor;
  }

  public void clearBounds() {
    if (null != bounds) {
      bounds.reset();
    }
  }

  @Override
  public final void drawSprite(final SpriteBatch spriteBatch) {
    for (final SpriteItem sprite : sprites) {
      spriteBatch.draw(
          sprite.texture,
          sprite.x,
          sprite.y,
          sprite.width,
          sprite.height);
    }
    // Each draw overwrites the font's alpha with the current alpha, and that alpha stays on the
    // shared font afterwards.
    for (final Label2 label : labels.values()) {
      // Replace the alpha of the current font color by the drawing alpha
      label.font.setColor(
          label.font.getColor().r, label.font.getColor().g, label.font.getColor().b, alpha);
      label.font.draw(spriteBatch, label.text, label.x, label.y);
    }
  }

  @Override
  public final void drawShape(final ShapeRenderer shapeRenderer) {
    if (0 == bounds.width
        || 0 == bounds.height
        || Float.isInfinite(bounds.x)
        || Float.isInfinite(bounds.y)) {
      return;
    }
    shapeRenderer.setColor(bounds.color);
    shapeRenderer.rect(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  @Override
  public final boolean containsPoint(final Vector2 mousePosition) {
    return false;
  }

  /**
   * The screen rectangle behind the text, drawn by drawShape in color once it has size and a
   * finite position.
   */
  public static final class Bounds {
    Color color = Color.BLACK;
    float x = Float.POSITIVE_INFINITY;
    float y = 0;
    float width = 0;
    float height = 0;

    public final void reset() {
      color = Color.BLACK;
      x = Float.POSITIVE_INFINITY;
      y = 0;
      width = 0;
      height = 0;
    }
  }

  public static final class Label2 {
    public String text;
    public float x;
    public float y;
    public com.badlogic.gdx.graphics.g2d.BitmapFont font;
  }

  public static final class SpriteItem {
    public com.badlogic.gdx.graphics.Texture texture;
    public int x;
    public int y;
    public int width;
    public int height;
  }
}
