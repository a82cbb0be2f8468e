package com.talrerel.osmose.visualization.gdxengine.manager;

import com.badlogic.gdx.math.Matrix4;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the scene shows for each configuration: its objects by anchor (the structure under
 * {@link #STRUCTURE_ANCHOR}, each part under the anchor of its location). Touched only on the
 * engine thread.
 */
public final class SceneContent {
  /** The anchor of a configuration's structure. */
  public static final String STRUCTURE_ANCHOR = "";

  private final Map<Long, Map<String, CompositeObject>> objects = new LinkedHashMap<>();

  /**
   * Puts the object at the anchor of the configuration and activates it; an object already there is
   * disposed.
   */
  public void put(final long configurationInstanceId, final String anchor, final CompositeObject object) {
    Map<String, CompositeObject> ofConfiguration = objects.get(configurationInstanceId);
    if (ofConfiguration == null) {
      ofConfiguration = new LinkedHashMap<>();
      objects.put(configurationInstanceId, ofConfiguration);
    }
    object.setId(configurationInstanceId);
    final CompositeObject previous = ofConfiguration.put(anchorOf(anchor), object);
    if (previous != null && previous != object) {
      previous.dispose();
    }
    object.activate();
  }

  /** Disposes the object at the anchor; @return whether there was one */
  public boolean remove(final long configurationInstanceId, final String anchor) {
    final Map<String, CompositeObject> ofConfiguration = objects.get(configurationInstanceId);
    if (ofConfiguration == null) {
      return false;
    }
    final CompositeObject removed = ofConfiguration.remove(anchorOf(anchor));
    if (removed == null) {
      return false;
    }
    removed.dispose();
    if (ofConfiguration.isEmpty()) {
      objects.remove(configurationInstanceId);
    }
    return true;
  }

  /** Disposes every object of the configuration; @return whether it had any */
  public boolean removeConfiguration(final long configurationInstanceId) {
    final Map<String, CompositeObject> ofConfiguration = objects.remove(configurationInstanceId);
    if (ofConfiguration == null) {
      return false;
    }
    for (final CompositeObject object : ofConfiguration.values()) {
      object.dispose();
    }
    return true;
  }

  public void clear() {
    for (final Long id : new ArrayList<>(objects.keySet())) {
      removeConfiguration(id);
    }
  }

  /** @return the objects of the configuration, by anchor (empty when none) */
  public Map<String, CompositeObject> objectsOf(final long configurationInstanceId) {
    final Map<String, CompositeObject> ofConfiguration = objects.get(configurationInstanceId);
    return ofConfiguration == null ? Collections.<String, CompositeObject>emptyMap() : Collections.unmodifiableMap(ofConfiguration);
  }

  /** @return the instance ids of the configurations in the scene, in the order they came in */
  public List<Long> configurations() {
    return new ArrayList<>(objects.keySet());
  }

  /** @return the configuration holding the object, -1 when none does */
  public long configurationOf(final CompositeObject object) {
    for (final Map.Entry<Long, Map<String, CompositeObject>> entry : objects.entrySet()) {
      if (entry.getValue().containsValue(object)) {
        return entry.getKey();
      }
    }
    return -1L;
  }

  private static String anchorOf(final String anchor) {
    return anchor == null ? STRUCTURE_ANCHOR : anchor;
  }

  /**
   * Furniture moved by the user in the scene: the new transformation of each moved configuration,
   * by instance id. A negative furnitureId means configurations moved within the project;
   * otherwise the transformations are those of that furniture's parts.
   */
  public static final class FurnitureTransform {
    public final long furnitureId;
    public final Map<Long, Matrix4> transformationsMap;

    public FurnitureTransform(final long furnitureId, final Map<Long, Matrix4> transformationsMap) {
      this.furnitureId = furnitureId;
      this.transformationsMap = transformationsMap;
    }
  }
}
