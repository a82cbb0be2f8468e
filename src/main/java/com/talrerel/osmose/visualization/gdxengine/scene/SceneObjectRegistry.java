/*
 * Keeps one lazily created registry of every live SceneObject, filled by the SceneObject
 * constructor and emptied by dispose or finalize, plus a list of Body2 instances. The lists are
 * CopyOnWriteArrayList, so a loop works on a snapshot and registering or unregistering during it
 * does not throw. From that list it builds filtered snapshots, pushes the shared renderContext to
 * objects, and answers ray and screen-point picks with PickResult maps sorted by distance.
 */
package com.talrerel.osmose.visualization.gdxengine.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.context.RenderContext2;
import com.talrerel.osmose.visualization.gdxengine.objects.LayeredNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scene Object registry, uses CopyOnWriteArrayList
 * for local concurrent access
 *
 */
public final class SceneObjectRegistry {
  /**
   * SceneObjectRegistry's unique instance
   */
  public static SceneObjectRegistry instance;

  public final CopyOnWriteArrayList<SceneObject> objects = new CopyOnWriteArrayList<>();
  public final CopyOnWriteArrayList<Body2> bodies = new CopyOnWriteArrayList<>();
  /**
   * Set from outside; refreshRenderables hands it on as it stands, null included.
   */
  public RenderContext2 renderContext;

  private SceneObjectRegistry() {
  }

  /**
   * Obtains (and creates if needed) SceneObjectRegistry's unique instance
   *
   * @return SceneObjectRegistry's instance
   */
  public static SceneObjectRegistry getInstance() {
    if (instance == null) {
      instance = new SceneObjectRegistry();
    }
    return instance;
  }

  public static void register(SceneObject object) {
    // The contains check keeps an object from being listed twice. Logging needs Gdx.app to be set
    // before any SceneObject is built.
    if (!getInstance().objects.contains(object))
      getInstance().objects.add(object);
    Gdx.app.debug("Obj Ref count +", String.valueOf(getInstance().objects.size()));
  }

  public static void unregister(SceneObject object) {
    getInstance().objects.remove(object);
    Gdx.app.debug("Obj Ref count -", String.valueOf(getInstance().objects.size()));
  }

  public static void unregisterBody(Body2 body) {
    getInstance().bodies.remove(body);
    Gdx.app.debug("Body Ref count -", String.valueOf(getInstance().bodies.size()));
  }


  /**
   * Notifies all renderables of a RenderContext change
   */
  public static void refreshRenderables() {
    SceneObjectRegistry registry = getInstance();
    List<SceneObject> objects = registry.getSolidObjects();

    for (SceneObject object : objects) {
      // Container nodes are updated before composite objects.
      object.setRenderContext(registry.renderContext);
    }

    List<SceneObject> cObjects = registry.getCompositeObjects();
    for (SceneObject cObject : cObjects) {
      cObject.setRenderContext(registry.renderContext);
    }
  }


  public final ArrayList<SceneObject> getSolidObjects() {
    // A new list on each call, so callers may change it without touching the registry.
    ArrayList<SceneObject> result = new ArrayList<>();
    for (SceneObject object : objects) {
      if (object instanceof ContainerNode) {
        result.add(object);
      }
    }
    return result;
  }

  public final ArrayList<SceneObject> getCompositeObjects() {
    ArrayList<SceneObject> result = new ArrayList<>();
    for (SceneObject object : objects) {
      if (object instanceof CompositeObject) {
        result.add(object);
      }
    }
    return result;
  }

  /**
   * Returns all objects intersected with the provided ray
   *
   * @param ray the ray
   * @return the pick result
   */
  public final PickResult pick(Ray ray) {
    PickResult pickedObject = new PickResult();
    for (SceneObject object : objects) {
      // A negative distance from intersect means a miss.
      if (!object.pickable || object instanceof LayeredNode) {
        continue;
      }
      float distance = object.intersect(ray);
      if (distance >= 0) {
        if (object instanceof ContainerNode) {
          // The TreeMap is keyed by distance, so the nearest hit comes first. Two hits at exactly
          // the same distance share a key, and the later one in list order replaces the earlier.
          // Hits on objects of any other type are left out.
          pickedObject.meshHits.put(distance, (ContainerNode) object);
        } else if (object instanceof CompositeObject) {
          pickedObject.compositeHits.put(distance, (CompositeObject) object);
        }
      }
    }
    return pickedObject;
  }

  public final PickResult pickAt(Vector2 point) {
    PickResult pickedObject = new PickResult();
    for (SceneObject object : objects) {
      if (!object.pickable) {
        continue;
      }
      if (object.containsPoint(point)) {
        if (object instanceof ContainerNode) {
          // Every hit uses the key 0, so each map ends up holding at most the last matching object
          // in list order. Unlike pick, LayeredNode objects are not skipped here.
          pickedObject.meshHits.put(0F, (ContainerNode) object);
        } else if (object instanceof CompositeObject) {
          pickedObject.compositeHits.put(0F, (CompositeObject) object);
        }
      }
    }

    return pickedObject;
  }


  public static final class PickResult {
    public SortedMap<Float, ContainerNode> meshHits = new TreeMap<>();
    public SortedMap<Float, CompositeObject> compositeHits = new TreeMap<>();
    private final Iterator valueIterator = compositeHits.values().iterator();

    public final ContainerNode getClosest() {
      // Only mesh hits are looked at; it returns null if there are none, even when composite hits
      // exist.
      if (!meshHits.isEmpty()) {
        return meshHits.get(meshHits.firstKey());
      }
      return null;
    }
  }
}
