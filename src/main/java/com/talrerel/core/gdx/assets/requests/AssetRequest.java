package com.talrerel.core.gdx.assets.requests;

import com.badlogic.gdx.utils.Array;

/**
 * A request for an asset to be applied to the scene: a name and the names of the assets (files or
 * objects) it concerns. Renderables match it when their model is one of them.
 */
public class AssetRequest {
  private final String name;
  private final Array<String> dependencies;

  public AssetRequest(final String name, final Array<String> dependencies) {
    this.name = name;
    this.dependencies = dependencies == null ? new Array<String>() : dependencies;
  }

  public String getName() {
    return name;
  }

  public Array<String> getDependencies() {
    return dependencies;
  }

  /** True when the request is about the given asset name. */
  public boolean concerns(final String assetName) {
    return assetName != null && (assetName.equals(name) || dependencies.contains(assetName, false));
  }
}
