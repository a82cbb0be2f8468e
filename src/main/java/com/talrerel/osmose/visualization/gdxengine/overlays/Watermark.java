package com.talrerel.osmose.visualization.gdxengine.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

/**
 * The image drawn over the bottom right corner of the 3D view, at a fixed height in pixels (its
 * width follows the image's proportions).
 */
public final class Watermark implements Disposable {
  /** The image file and the height it is drawn at. */
  public static final class WatermarkConfig {
    public final String path;
    public final int height;

    public WatermarkConfig(final String path, final int height) {
      this.path = path;
      this.height = height;
    }
  }

  private static final int MARGIN = 5;

  private final WatermarkConfig config;
  private Texture texture;

  public Watermark(final WatermarkConfig config) {
    this.config = config;
  }

  /** Loads the image (on the engine thread, once GL runs). */
  public void create() {
    texture = new Texture(Gdx.files.absolute(config.path));
  }

  /** @return the width the image is drawn at */
  public float width() {
    if (texture == null || texture.getHeight() == 0) {
      return 0f;
    }
    return config.height * (float) texture.getWidth() / texture.getHeight();
  }

  public void draw(final SpriteBatch batch) {
    if (texture == null) {
      return;
    }
    final float width = width();
    batch.draw(texture, Gdx.graphics.getWidth() - width - MARGIN, MARGIN, width, config.height);
  }

  @Override
  public void dispose() {
    if (texture != null) {
      texture.dispose();
      texture = null;
    }
  }
}
