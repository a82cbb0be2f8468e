package com.talrerel.core.gdx.assets.models;

import com.badlogic.gdx.graphics.g3d.Model;

/**
 * A 3D model loaded through an AssetManager (.g3dj / .g3db files). The asset manager hands out
 * {@link com.talrerel.core.gdx.assets.models.named.NamedModel NamedModel}s under this type.
 */
public abstract class ModelAsset extends Model {
}
