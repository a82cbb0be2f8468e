package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Objects;
import com.talrerel.osmose.core.model.enums.furniture.ParametricType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sizes a parametric furniture was built with: depth, height and width, the number of door
 * panels and, for Optissime, the fixed width of each door.
 */
public final class ParametricInformation implements Serializable {
  private static final long serialVersionUID = 1L;

  private final ParametricType type;
  private final float depth;
  private final float height;
  private final float width;
  private final int doorPanelCount;
  private final Integer fixedIndividualDoorWidth;

  private ParametricInformation(
      ParametricType type,
      float depth,
      float height,
      float width,
      int doorPanelCount,
      Integer fixedIndividualDoorWidth) {
    this.type = type;
    this.depth = depth;
    this.height = height;
    this.width = width;
    this.doorPanelCount = doorPanelCount;
    this.fixedIndividualDoorWidth = fixedIndividualDoorWidth;
  }

  public static ParametricInformation optimumClassic(
      float depth, float height, float width, int doorPanelCount) {
    return new ParametricInformation(
        ParametricType.OPTIMUM_CLASSIC, depth, height, width, doorPanelCount, null);
  }

  public static ParametricInformation optimumOptissime(
      float depth, float height, float width, int doorPanelCount, int doorWidth) {
    return new ParametricInformation(
        ParametricType.OPTIMUM_OPTISSIME, depth, height, width, doorPanelCount, doorWidth);
  }

  public ParametricType getType() {
    return type;
  }

  public float getDepth() {
    return depth;
  }

  public float getHeight() {
    return height;
  }

  public float getWidth() {
    return width;
  }

  public int getDoorPanelCount() {
    return doorPanelCount;
  }

  /** @return the width of each door (Optissime only), null for the classic type */
  public Integer getFixedIndividualDoorWidth() {
    return fixedIndividualDoorWidth;
  }

  /**
   * @return the suffixes of the repeated anchors, one per door panel: "_1", "_2"... A part on an
   *     incremental anchor is put once per suffix.
   */
  public List<String> suffixesForTargets() {
    List<String> suffixes = new ArrayList<>(doorPanelCount);
    for (int i = 1; i <= doorPanelCount; i++) {
      suffixes.add("_" + i);
    }
    return suffixes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ParametricInformation)) return false;
    ParametricInformation other = (ParametricInformation) o;
    return type == other.type
        && Float.compare(depth, other.depth) == 0
        && Float.compare(height, other.height) == 0
        && Float.compare(width, other.width) == 0
        && doorPanelCount == other.doorPanelCount
        && Objects.equal(fixedIndividualDoorWidth, other.fixedIndividualDoorWidth);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(type, depth, height, width, doorPanelCount, fixedIndividualDoorWidth);
  }

  @Override
  public String toString() {
    return type + "{depth=" + depth + ", height=" + height + ", width=" + width + ", doors="
        + doorPanelCount + ", doorWidth=" + fixedIndividualDoorWidth + "}";
  }
}
