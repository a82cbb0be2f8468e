package com.talrerel.core.gdx.assets.requests.materials;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.gdx.assets.requests.AssetRequest;

/**
 * A request to apply a material (its attributes) to the materials of the same id, and the material
 * helpers used when models are loaded.
 */
public class MaterialUtils extends AssetRequest {
  /** Existing attributes of a target material are dropped before the new ones are set. */
  public static final int REPLACE = 1;

  public final Material materialData;
  public final int options;

  public MaterialUtils(final String name, final Array<String> dependencies, final Material materialData, final int options) {
    super(name, dependencies);
    this.materialData = materialData;
    this.options = options;
  }

  /**
   * Sets the attributes of materialData on every material of the same id (on all when it has no
   * id). Returns whether any material was changed.
   */
  public static boolean applyToMaterials(final Array<Material> materials, final Material materialData, final ModelInstance renderable, final int options) {
    if (materials == null || materialData == null) {
      return false;
    }
    boolean applied = false;
    for (final Material material : materials) {
      if (materialData.id == null || materialData.id.isEmpty() || materialData.id.equals(material.id)) {
        if ((options & REPLACE) != 0) {
          material.clear();
        }
        for (final Attribute attribute : materialData) {
          material.set(attribute.copy());
        }
        applied = true;
      }
    }
    return applied;
  }

  /** Makes the materials whose diffuse colour is not opaque blended, the others not. */
  public static void updateMaterials(final Iterable<Material> materials) {
    for (final Material material : materials) {
      final ColorAttribute diffuse = (ColorAttribute) material.get(ColorAttribute.Diffuse);
      if (diffuse != null && diffuse.color.a < 1f) {
        material.set(new BlendingAttribute(true, diffuse.color.a));
      } else if (material.has(BlendingAttribute.Type)) {
        final BlendingAttribute blending = (BlendingAttribute) material.get(BlendingAttribute.Type);
        if (blending.opacity >= 1f) {
          material.remove(BlendingAttribute.Type);
        }
      }
    }
  }

  /** Prepares a loaded model for the scene: repeating, filtered textures and blending. */
  public static void prepare(final Model model) {
    if (model == null) {
      return;
    }
    for (final Material material : model.materials) {
      final TextureAttribute diffuse = (TextureAttribute) material.get(TextureAttribute.Diffuse);
      if (diffuse != null && diffuse.textureDescription.texture != null) {
        diffuse.textureDescription.uWrap = Texture.TextureWrap.Repeat;
        diffuse.textureDescription.vWrap = Texture.TextureWrap.Repeat;
        diffuse.textureDescription.minFilter = Texture.TextureFilter.Linear;
        diffuse.textureDescription.magFilter = Texture.TextureFilter.Linear;
      }
    }
    updateMaterials(model.materials);
  }

  /** Applies the model's own materials settings (see {@link #prepare(Model)}). */
  public static void apply(final Model model) {
    prepare(model);
  }
}
