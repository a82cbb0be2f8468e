package com.talrerel.osmose.visualization.gdxengine.bounds;

import com.badlogic.gdx.utils.Array;

/** The set of bounding volumes of an object (one per renderable part). */
public class BoundingVolumes {
  public final Array<BoundingVolume> volumes = new Array<>();

  public BoundingVolumes() {
  }

  public BoundingVolumes(final BoundingVolume volume) {
    if (volume != null) {
      volumes.add(volume);
    }
  }

  /** True when at least one valid volume is held. */
  public boolean isValid() {
    for (final BoundingVolume volume : volumes) {
      if (volume.isValid()) {
        return true;
      }
    }
    return false;
  }

  /** Adds the other set's valid volumes (as copies) to this one. */
  public BoundingVolumes merge(final BoundingVolumes other) {
    for (final BoundingVolume volume : other.volumes) {
      if (volume.isValid()) {
        volumes.add(new BoundingVolume(volume));
      }
    }
    return this;
  }
}
