/*
 * Holds the values of a furniture's 3D body, copied once from a StructureTempData into final
 * fields and then only read through accessors. supportFromDBFlag turns the stored support flag
 * into a Support value. The structure reports itself as the root of the part tree, with level 0
 * and parent id -1. Shade.parentTarget depends on this: it takes a parent id of -1 to mean
 * configuration.structure(). Equality and hashing use the id alone.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import java.math.BigDecimal;

/**
 * The 3D body of a furniture: what accessories and shades attach to (level 0, parent id -1), what
 * it stands on and which transformations the user may apply to it.
 */
public class Structure extends ModifiableItem {
  private static final long serialVersionUID = 1L;

  /** What a structure stands on or hangs from. */
  public enum Support {
    FLOOR,
    WALL,
    CEILING;
  }

  private final long id;
  private final String name;
  private final BigDecimal price;
  private final int catalogId;
  private final String reference;
  private final BigDecimal surface;
  private final ShadeOpacityStyle shadeOpacityStyle;
  private final ShadeRotationStyle shadeRotationStyle;
  private final boolean isRoom;
  private final Support support;
  private final int transformations;
  private final boolean isShelf;
  private final boolean needsShelf;

  /**
   * Each field is copied as given, so a structure built from untouched data has zero price and
   * surface, floor support, deactivated shade styles and no transformation flags.
   */
  public Structure(StructureTempData data) {
    this.id = data.id;
    this.name = data.name;
    this.price = data.price;
    this.catalogId = data.catalogId;
    this.reference = data.reference;
    this.surface = data.surface;
    this.shadeOpacityStyle = data.shadeOpacityStyle;
    this.shadeRotationStyle = data.shadeRotationStyle;
    this.isRoom = data.isRoom;
    this.support = data.support;
    this.transformations = data.transformations;
    this.isShelf = data.isShelf;
    this.needsShelf = data.needsShelf;
  }

  /** @return the support of the given database flag: 1 wall, 2 ceiling, anything else floor */
  public static Support supportFromDBFlag(int flag) {
    // For example, 1 gives WALL and 2 gives CEILING. Any other value, such as 0, 3 or -1, falls to
    // FLOOR, so an unknown flag never throws.
    switch (flag) {
      case 1:
        return Support.WALL;
      case 2:
        return Support.CEILING;
      default:
        return Support.FLOOR;
    }
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public BigDecimal price() {
    return price;
  }

  public int catalogId() {
    return catalogId;
  }

  public String reference() {
    return reference;
  }

  @Override
  public Optional<BigDecimal> surface() {
    // The surface is absent only when the data field was explicitly set to null, because its
    // default is zero.
    return Optional.fromNullable(surface);
  }

  public ShadeOpacityStyle shadeOpacityStyle() {
    return shadeOpacityStyle;
  }

  public ShadeRotationStyle shadeRotationStyle() {
    return shadeRotationStyle;
  }

  public boolean isRoom() {
    return isRoom;
  }

  public Support support() {
    return support;
  }

  /** @return the flags of the transformations (moves, rotations) the structure allows */
  public int transformationFlag() {
    return transformations;
  }

  public boolean isShelf() {
    return isShelf;
  }

  public boolean needsShelf() {
    return needsShelf;
  }

  @Override
  public long level() {
    // The structure is the top of the part tree, so level 0 is a constant here.
    return 0L;
  }

  @Override
  public long idAsParent() {
    // This must stay -1, because Shade.parentTarget compares a shade's parent id with -1L to
    // choose the structure over an accessory.
    return -1L;
  }

  @Override
  public boolean equals(Object o) {
    // Only the id is compared, so two structures with the same id but different prices or names
    // are equal. hashCode folds the 64-bit id into 32 bits to match.
    return this == o || (o instanceof Structure && ((Structure) o).id == id);
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }

  /** Values read from the database to build a structure. */
  public static final class StructureTempData {
    public long id;
    public String name = "";
    /**
     * A price left unset defaults to zero, not null, so price() never returns null unless a caller
     * sets it to null.
     */
    public BigDecimal price = BigDecimal.ZERO;
    public int catalogId;
    public String reference = "";
    public BigDecimal surface = BigDecimal.ZERO;
    public ShadeOpacityStyle shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
    public ShadeRotationStyle shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
    public boolean isRoom;
    /**
     * FLOOR here matches the fallback of supportFromDBFlag.
     */
    public Support support = Support.FLOOR;
    public int transformations;
    public boolean isShelf;
    public boolean needsShelf;
  }
}
