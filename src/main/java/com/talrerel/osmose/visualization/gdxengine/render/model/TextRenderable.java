package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;

/**
 * A text drawn on screen at its owner's place in the scene (the owner's position seen through the
 * scene camera), with libGDX's default font.
 */
public class TextRenderable extends NamedRender {
  private BitmapFont font;
  private final Vector3 screen = new Vector3();

  public TextRenderable(final String text) {
    super(text);
  }

  @Override
  public void load() {
    if (font == null) {
      font = new BitmapFont();
    }
  }

  @Override
  public void unload() {
    if (font != null) {
      font.dispose();
      font = null;
    }
  }

  @Override
  public boolean isDone() {
    return font != null;
  }

  @Override
  public void drawSprite(final SpriteBatch spriteBatch) {
    if (font == null || owner == null || SceneRenderer.getInstance().camera3D == null) {
      return;
    }
    SceneRenderer.getInstance().camera3D.project(screen.set(owner.getTranslation()));
    font.draw(spriteBatch, name, screen.x, screen.y);
  }

  @Override
  public void dispose() {
    unload();
    super.dispose();
  }
}
