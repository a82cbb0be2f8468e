package com.talrerel.common.gdx.attributes;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * A diffuse texture attribute whose texture repeats over the surface: the region's UV range may go
 * past 1 (tiling).
 */
public class DiffuseTextureAttribute extends TextureAttribute {
  public DiffuseTextureAttribute(final long type, final Texture texture) {
    super(type, texture);
    textureDescription.uWrap = Texture.TextureWrap.Repeat;
    textureDescription.vWrap = Texture.TextureWrap.Repeat;
  }

  public DiffuseTextureAttribute(final long type, final TextureRegion region) {
    super(type, region);
    textureDescription.uWrap = Texture.TextureWrap.Repeat;
    textureDescription.vWrap = Texture.TextureWrap.Repeat;
  }
}
