/*
 * Forwards every TextureBinder call to one libGDX DefaultTextureBinder working round-robin, so
 * each bind answers with the texture unit that binder picks. The bind and reuse counters it
 * reports are that binder's own.
 */
package com.talrerel.osmose.visualization.gdxengine.render;

import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;

/** Binds the scene's textures, reusing texture units round-robin. */
final class SceneTextureBinder implements TextureBinder {
  /**
   * Made once per binder and kept for its lifetime, so the bind and reuse counts add up across
   * begin/end pairs until resetCounts clears them.
   */
  private final DefaultTextureBinder binder = new DefaultTextureBinder(DefaultTextureBinder.ROUNDROBIN);

  @Override
  public void begin() {
    binder.begin();
  }

  @Override
  public void end() {
    binder.end();
  }

  @Override
  public int bind(final TextureDescriptor textureDescriptor) {
    return binder.bind(textureDescriptor);
  }

  @Override
  public int bind(final GLTexture texture) {
    return binder.bind(texture);
  }

  @Override
  public int getBindCount() {
    return binder.getBindCount();
  }

  @Override
  public int getReuseCount() {
    return binder.getReuseCount();
  }

  @Override
  public void resetCounts() {
    binder.resetCounts();
  }
}
