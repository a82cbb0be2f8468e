package com.talrerel.common.gdx.assets.texture;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

/** A texture loaded through an AssetManager (see the engine's Assets). */
public class TextureAsset extends Texture {
  public TextureAsset(final TextureData data) {
    super(data);
  }
}
