/*
 * Base renderer that applies material requests to its renderable and tracks which dependency names
 * use each shader file. accept() takes a request, applies it when it is a material request,
 * releases files that no longer have users, and records the request's own name with its
 * dependencies as users. Files are unloaded from the shared shader manager, and unloadAll()
 * releases every tracked file.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.core.gdx.assets.requests.AssetRequest;
import com.talrerel.core.gdx.assets.requests.materials.MaterialUtils;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class ShaderAssets extends BaseRenderer {

  /**
   * Maps a file name to the dependency names that currently use it.
   */
  protected Map<String, Set<String>> assetUsers = new HashMap<>();

  @Override
  public final boolean accept(final AssetRequest asset) {
    // A null request records nothing and only reports isDone().
    if (asset == null) {
      addUsers(null, null);
      return isDone();
    }
    final RenderableModel renderable = this.renderable;
    final boolean applied;
    // Only material requests can be applied to the model
    if (asset.getClass() == MaterialUtils.class) {
      final MaterialUtils materialRequest = (MaterialUtils) asset;
      final Array<Material> materials = renderable.materials;
      applied =
          MaterialUtils.applyToMaterials(
              materials, materialRequest.materialData, renderable, materialRequest.options);
      MaterialUtils.updateMaterials(materials);
    } else {
      applied = false;
    }
    if (applied) {
      // For example, if file "a" has users {x} and the request depends on [x], the set for "a"
      // becomes empty, so "a" is unloaded and dropped. Removals are collected first because
      // removing keys while iterating keySet would throw ConcurrentModificationException.
      final Array<String> removedAssets = new Array<>();
      for (final String file : assetUsers.keySet()) {
        final Set<String> users = assetUsers.get(file);
        for (final String user : asset.getDependencies()) {
          users.remove(user);
        }
        if (users.isEmpty()) {
          unloadShader(file);
          removedAssets.addAll(file);
        }
      }
      for (final String removedFile : removedAssets) {
        assetUsers.remove(removedFile);
      }
      addUsers(asset.getName(), asset.getDependencies());
      return true;
    }
    return false;
  }

  /**
   * Merges users into an existing set, or creates a sorted, duplicate-free TreeSet. When users is
   * null and the name is new, nothing is stored.
   */
  private void addUsers(final String name, final Array<String> users) {
    if (assetUsers.containsKey(name)) {
      final Set<String> localUsers = assetUsers.get(name);
      for (final String user : users) {
        localUsers.add(user);
      }
    } else if (users != null) {
      final Set<String> localUsers = new TreeSet<>();
      for (final String user : users) {
        localUsers.add(user);
      }
      assetUsers.put(name, localUsers);
    }
  }

  /**
   * Unloads every tracked file but leaves the map entries in place.
   */
  public final void unloadAll() {
    for (final String file : assetUsers.keySet()) {
      unloadShader(file);
    }
  }

  public void unloadShader(String file) {
    try {
      if (file != null) {
        // unload is called only while the manager still counts references. A GdxRuntimeException
        // is logged and not rethrown.
        final int dependencies = Assets.shaderManager.getReferenceCount(file);
        if (dependencies > 0) {
          Assets.shaderManager.unload(file);
        }
      }
    } catch (GdxRuntimeException e) {
      Gdx.app.error("UNLOADSHADEASSET", file + " : " + e.getMessage());
    }
  }
}
