package com.talrerel.osmose.core.model.interfaces.parts;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a part (accessory or shade) sits in a configuration: its location (level, parent and
 * targets on the parent) and its compatibility (the container, assembly theme or dressing, and the
 * target id in it). The id identifies the part instance in its configuration: given (a stored
 * id), or computed from location and compatibility.
 */
public final class PartInstance implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final PartLocation location;
  private final PartCompatibility compatibility;

  private PartInstance(long id, PartLocation location, PartCompatibility compatibility) {
    this.id = id;
    this.location = location;
    this.compatibility = compatibility;
  }

  /**
   * @param id the stored id of the instance; absent computes it from location and compatibility
   */
  public static PartInstance from(
      Optional<Long> id, PartLocation location, PartCompatibility compatibility) {
    return new PartInstance(
        id.isPresent() ? id.get() : computeId(location, compatibility), location, compatibility);
  }

  /**
   * An accessory of the old system (several accessories picked for a furniture, no assembly
   * theme): it has no container, only the target id.
   */
  public static PartInstance oldAccessorySystem(long targetId, PartLocation location) {
    PartCompatibility compatibility = new PartCompatibility(-1L, targetId);
    return new PartInstance(computeId(location, compatibility), location, compatibility);
  }

  private static long computeId(PartLocation location, PartCompatibility compatibility) {
    long hash = location.parentId ^ (location.parentId >>> 32);
    hash = hash * 31 + location.targets.hashCode();
    hash = hash * 31 + location.level;
    hash = hash * 31 + compatibility.hashCode();
    return Math.abs(hash);
  }

  public long id() {
    return id;
  }

  public PartLocation location() {
    return location;
  }

  public PartCompatibility compatibility() {
    return compatibility;
  }

  /** Sets the level of the location (accessories are re-levelled once their parents are known). */
  public void overrideLocationLevelWith(long level) {
    location.level = level;
  }

  public PartInstance copy() {
    return new PartInstance(id, location.copy(), compatibility);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PartInstance)) return false;
    PartInstance other = (PartInstance) o;
    return id == other.id
        && location.equals(other.location)
        && compatibility.equals(other.compatibility);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, location, compatibility);
  }

  @Override
  public String toString() {
    return "PartInstance{" + id + ", " + location + ", " + compatibility + "}";
  }

  /**
   * Place of a part: its level (1 for parts on the structure, one more per accessory below), its
   * parent (the relationship id of the parent accessory, -1 for the structure) and the targets it
   * covers on the parent.
   */
  public static final class PartLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    public long level;
    public final long parentId;
    public final List<PartTarget> targets;

    public PartLocation(long level, long parentId, List<PartTarget> targets) {
      this.level = level;
      this.parentId = parentId;
      this.targets = Collections.unmodifiableList(new ArrayList<>(targets));
    }

    public long getLevel() {
      return level;
    }

    public long getParentId() {
      return parentId;
    }

    public List<PartTarget> getTargets() {
      return targets;
    }

    /** @return the first target; an empty target when there is none */
    public PartTarget firstTargetAsAnchor() {
      return targets.isEmpty() ? new PartTarget("", Optional.<String>absent()) : targets.get(0);
    }

    /** @return the 3D names of the targets, in order */
    public List<String> getTargetsFor3D() {
      List<String> result = new ArrayList<>(targets.size());
      for (PartTarget target : targets) {
        result.add(target.targetFor3D());
      }
      return result;
    }

    public PartLocation copy() {
      return new PartLocation(level, parentId, targets);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PartLocation)) return false;
      PartLocation other = (PartLocation) o;
      return level == other.level && parentId == other.parentId && targets.equals(other.targets);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(level, parentId, targets);
    }

    @Override
    public String toString() {
      return "PartLocation{level=" + level + ", parent=" + parentId + ", targets=" + targets + "}";
    }
  }

  /**
   * What a part is compatible with: the container (assembly theme for accessories, dressing for
   * shades; negative when none) and the target in it (location or zone id).
   */
  public static final class PartCompatibility implements Serializable {
    private static final long serialVersionUID = 1L;

    public final long containerId;
    public final long targetId;

    public PartCompatibility(long containerId, long targetId) {
      this.containerId = containerId;
      this.targetId = targetId;
    }

    public long getContainerId() {
      return containerId;
    }

    public long getTargetId() {
      return targetId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PartCompatibility)) return false;
      PartCompatibility other = (PartCompatibility) o;
      return containerId == other.containerId && targetId == other.targetId;
    }

    @Override
    public int hashCode() {
      return (int) (containerId ^ (containerId >>> 32)) * 31 + (int) (targetId ^ (targetId >>> 32));
    }

    @Override
    public String toString() {
      return "PartCompatibility{container=" + containerId + ", target=" + targetId + "}";
    }
  }

  /**
   * One target of a part on its parent: an anchor (location internal id, or material id) and, for
   * parametric furniture whose anchors repeat, the suffix of the repetition.
   */
  public static final class PartTarget implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Separator of several anchors in one stored string. */
    public static final String SEPARATOR = ",";

    private final String anchor;
    private final String suffix;

    public PartTarget(String anchor, Optional<String> suffix) {
      this.anchor = anchor;
      this.suffix = suffix.orNull();
    }

    /** @return the anchor, as compatibility tables name it */
    public String targetForCompatibility() {
      return anchor;
    }

    /** @return the anchor with its suffix, as the 3D scene names it */
    public String targetFor3D() {
      return suffix == null ? anchor : anchor + suffix;
    }

    public Optional<String> suffix() {
      return Optional.fromNullable(suffix);
    }

    /**
     * @param anchors anchors separated by {@link #SEPARATOR}; absent or blank gives no target
     * @param suffix suffix given to every target
     */
    public static List<PartTarget> fromAsList(Optional<String> anchors, Optional<String> suffix) {
      List<PartTarget> result = new ArrayList<>(1);
      if (anchors.isPresent()) {
        for (String anchor : Splitter.on(SEPARATOR).trimResults().omitEmptyStrings().split(anchors.get())) {
          result.add(new PartTarget(anchor, suffix));
        }
      }
      return result;
    }

    public static List<PartTarget> fromAsList(String anchors, Optional<String> suffix) {
      return fromAsList(Optional.fromNullable(anchors), suffix);
    }

    /** @return one target per given anchor, without suffix */
    public static List<PartTarget> from(List<String> anchors) {
      List<PartTarget> result = new ArrayList<>(anchors.size());
      for (String anchor : anchors) {
        result.add(new PartTarget(anchor, Optional.<String>absent()));
      }
      return result;
    }

    /** @return the anchors of the targets joined by {@link #SEPARATOR} */
    public static String asString(List<PartTarget> targets) {
      List<String> anchors = new ArrayList<>(targets.size());
      for (PartTarget target : targets) {
        anchors.add(target.anchor);
      }
      return Joiner.on(SEPARATOR).join(anchors);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PartTarget)) return false;
      PartTarget other = (PartTarget) o;
      return anchor.equals(other.anchor) && Objects.equal(suffix, other.suffix);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(anchor, suffix);
    }

    @Override
    public String toString() {
      return targetFor3D();
    }
  }
}
