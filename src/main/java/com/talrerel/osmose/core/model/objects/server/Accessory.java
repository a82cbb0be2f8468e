/*
 * Models an accessory as fixed values built from database rows, plus mutable placement state. That
 * state is the linked configuration, the transformations, the option item id, the ids of locations
 * it may go on and the targets kept by ModifiableItem. Copies are rebuilt through the same temp
 * data, so each gets its own box and set of location ids, and each needs linkTo before anything
 * reads the configuration. The price follows the selected option of the option manager when that
 * option gives one. Equality rests on the id together with the placement, so one accessory put at
 * two places yields two distinct values.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.tools.geometry.Transformations;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An accessory put on a furniture configuration, at a location of the structure or of another
 * accessory. It has its own locations and zones (it is {@link Modifiable}), its price, its size
 * (for the volume checks) and its placement.
 */
public class Accessory extends ModifiableItem implements FurniturePart, Optionable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String description;
  private final String categoriesAsString;
  private final BigDecimal price;
  private final BigDecimal ecotax;
  private final long catalogId;
  private final String reference;
  private final String internalReference;
  private final BigDecimal surface;
  private final ShadeOpacityStyle shadeOpacityStyle;
  private final ShadeRotationStyle shadeRotationStyle;
  private final boolean hasIncrementalAnchorId;
  private final BigDecimal x;
  private final BigDecimal y;
  private final BigDecimal z;
  /**
   * This is its own copy of the box from the temp data, so changing the temp data after
   * construction leaves it alone.
   */
  private final VolumeCheckerTempData volume;
  private final long position;
  private final boolean isEcolixFurniture;
  private final String family;
  /**
   * The placement holds the parent id and level of the location and the target id of the
   * compatibility; equals and hashCode depend on it.
   */
  private final PartInstance relationship;
  /**
   * These are the ids of the locations the accessory can go on. The set stays empty until
   * setCompatibleLocationIds is called, and while empty every location is incompatible.
   */
  private final Set<Long> compatibleLocationIds = new HashSet<>();
  /**
   * Set by linkTo and not serialized; while it is null, parentTarget is absent and catalog and
   * linkedFurniture give null.
   */
  private transient Configuration configuration;
  private Transformations transformations = new Transformations();
  private Long optionItemId;
  /**
   * Starts without context; price() only consults it once it reports being initialized.
   */
  private final OptionManager optionManager = new OptionManager(null);

  public Accessory(AccessoryTempData data) {
    this.id = data.id;
    this.name = data.name;
    this.description = data.description;
    // Optional values are kept as nullable fields, and their getters wrap them again.
    this.categoriesAsString = data.categoriesAsString.orNull();
    this.price = data.price.orNull();
    this.ecotax = data.ecotax.orNull();
    this.catalogId = data.catalogId;
    this.reference = data.reference;
    this.internalReference = data.internalReference;
    this.surface = data.surface;
    this.shadeOpacityStyle = data.shadeOpacityStyle;
    this.shadeRotationStyle = data.shadeRotationStyle;
    this.hasIncrementalAnchorId = data.hasIncrementalAnchorId;
    this.x = data.x;
    this.y = data.y;
    this.z = data.z;
    this.volume = data.volumeCheckerTempData.copy();
    this.position = data.position;
    this.isEcolixFurniture = data.isEcolixFurniture;
    this.family = data.family.orNull();
    this.relationship = data.relationship;
  }

  /** @return a copy of this accessory at another place, linked to no configuration */
  public Accessory copy(PartInstance relationship) {
    // Rebuilds the accessory through temp data rather than field by field, so the constructor's
    // box copy applies to the copy as well.
    AccessoryTempData data = new AccessoryTempData();
    data.id = id;
    data.name = name;
    data.description = description;
    data.categoriesAsString = Optional.fromNullable(categoriesAsString);
    data.price = Optional.fromNullable(price);
    data.ecotax = Optional.fromNullable(ecotax);
    data.catalogId = catalogId;
    data.reference = reference;
    data.internalReference = internalReference;
    data.surface = surface;
    data.shadeOpacityStyle = shadeOpacityStyle;
    data.shadeRotationStyle = shadeRotationStyle;
    data.hasIncrementalAnchorId = hasIncrementalAnchorId;
    data.x = x;
    data.y = y;
    data.z = z;
    data.volumeCheckerTempData = volume;
    data.position = position;
    data.isEcolixFurniture = isEcolixFurniture;
    data.family = Optional.fromNullable(family);
    data.relationship = relationship;
    Accessory copy = new Accessory(data);
    // State outside the temp data comes across here: the transformations by their own copy, the
    // option item id, the compatible location ids, every target of each modifiable type, the
    // overrides and the typed datas. The configuration isn't carried, so the copy must be linked
    // before use, and its option manager starts new.
    copy.transformations = transformations.copy();
    copy.optionItemId = optionItemId;
    copy.compatibleLocationIds.addAll(compatibleLocationIds);
    for (ModifiableType type : ModifiableType.values()) {
      for (Target target : allTargets(type)) {
        copy.addTarget(type, target);
      }
    }
    copy.targetOverrides().putAll(targetOverrides());
    copy.getTypedDatas().addAll(getTypedDatas());
    return copy;
  }

  public Accessory copy() {
    // Keeps the same place, through a copy of the relationship.
    return copy(relationship.copy());
  }

  @Override
  public long id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  public String description() {
    return description;
  }

  public Optional<BigDecimal> price() {
    // The option's price wins when the manager is initialized and a selected option has one.
    // Example: base 40 with a selected option at 55 gives 55. An option without price falls back
    // to 40, and with no base price the result is absent.
    if (optionManager.isInitialized() && optionManager.selectedOption().isPresent()) {
      Optional<BigDecimal> optionPrice = optionManager.selectedOption().get().price();
      if (optionPrice.isPresent()) {
        return optionPrice;
      }
    }
    return Optional.fromNullable(price);
  }

  @Override
  public BigDecimal priceForList() {
    // An absent price counts as zero in lists.
    return price().or(BigDecimal.ZERO);
  }

  public Optional<BigDecimal> ecotax() {
    return Optional.fromNullable(ecotax);
  }

  public long catalogId() {
    return catalogId;
  }

  @Override
  public String reference() {
    return reference;
  }

  public String rawReference() {
    return reference;
  }

  public String internalReference() {
    return internalReference;
  }

  @Override
  public Optional<BigDecimal> surface() {
    return Optional.fromNullable(surface);
  }

  public ShadeOpacityStyle shadeOpacityStyle() {
    return shadeOpacityStyle;
  }

  public ShadeRotationStyle shadeRotationStyle() {
    return shadeRotationStyle;
  }

  /** @return true when the anchor of the accessory repeats (once per door panel) */
  public boolean hasIncrementalAnchorId() {
    return hasIncrementalAnchorId;
  }

  public BigDecimal x() {
    return x;
  }

  public BigDecimal y() {
    return y;
  }

  public BigDecimal z() {
    return z;
  }

  /** @return the box the accessory fills, for the volume checks */
  public VolumeCheckerTempData volume() {
    return volume;
  }

  public long position() {
    return position;
  }

  public boolean isEcolixFurniture() {
    return isEcolixFurniture;
  }

  public Optional<String> family() {
    return Optional.fromNullable(family);
  }

  @Override
  public PartInstance relationship() {
    return relationship;
  }

  @Override
  public Configuration configuration() {
    return configuration;
  }

  @Override
  public void linkTo(Configuration configuration) {
    this.configuration = configuration;
  }

  @Override
  public ModelType partType() {
    return ModelType.accessory;
  }

  /** @return the location of the parent (structure or accessory) the accessory sits on */
  @Override
  public Optional<AssemblyLocation> parentTarget() {
    // An unlinked accessory can't resolve its parent.
    if (configuration == null) {
      return Optional.absent();
    }
    Modifiable parent;
    // A parent id of -1 means the accessory sits on the structure. Any other value names the
    // accessory instance it sits on, which may not be found in the configuration.
    if (relationship.location().parentId == -1L) {
      parent = configuration.structure();
    } else {
      parent = configuration.accessoryForInstanceId(relationship.location().parentId).orNull();
    }
    if (parent == null) {
      return Optional.absent();
    }
    // The target is looked up among the parent's accessory targets by the compatibility's target
    // id, and kept only if it is an assembly location.
    Object target =
        parent.targets(ModifiableType.ACCESSORIES).get(relationship.compatibility().targetId);
    return Optional.fromNullable(target instanceof AssemblyLocation ? (AssemblyLocation) target : null);
  }

  @Override
  public Transformations transformations() {
    return transformations;
  }

  @Override
  public void setTransformations(Transformations transformations) {
    this.transformations = transformations;
  }

  @Override
  public long level() {
    return relationship.location().level;
  }

  @Override
  public long idAsParent() {
    return relationship.id();
  }

  /** Sets the ids of the locations the accessory can be put on. */
  public void setCompatibleLocationIds(Collection<Long> locationIds) {
    // Replaces the whole set; duplicates in the input collapse.
    compatibleLocationIds.clear();
    compatibleLocationIds.addAll(locationIds);
  }

  /** @return the given locations the accessory can be put on, in their order */
  public List<AssemblyLocation> allCompatibleLocations(Collection<AssemblyLocation> locations) {
    // Keeps the order of the given locations, not of the ids.
    List<AssemblyLocation> result = new ArrayList<>();
    for (AssemblyLocation location : locations) {
      if (compatibleLocationIds.contains(location.id())) {
        result.add(location);
      }
    }
    return result;
  }

  /**
   * @return among the given locations the accessory can go on, those of the same kind as the
   *     reference location (same internal id); with approximative matching, when none is of the
   *     same kind, those whose internal id starts the same way (suffix digits ignored)
   */
  public List<AssemblyLocation> bestCompatibleLocations(
      Collection<AssemblyLocation> locations,
      Optional<AssemblyLocation> reference,
      boolean useApproximativeMatching) {
    List<AssemblyLocation> compatible = allCompatibleLocations(locations);
    // Without a reference internal id there is nothing to rank by, so every compatible location is
    // returned.
    if (!reference.isPresent() || !reference.get().internalId().isPresent()) {
      return compatible;
    }
    String internalId = reference.get().internalId().get();
    List<AssemblyLocation> best = new ArrayList<>();
    for (AssemblyLocation location : compatible) {
      // Exact matches come first, and when any exist they are the whole answer.
      if (internalId.equals(location.internalId().orNull())) {
        best.add(location);
      }
    }
    // Without approximate matching, an empty exact result stays empty.
    if (best.isEmpty() && useApproximativeMatching) {
      // Strips a trailing run of digits with an optional '_' or '-' before it. Example: reference
      // "door_1" gives stem "door". Among compatible "door_2", "door-3", "door3" and "shelf", the
      // first three match and "shelf" doesn't.
      String stem = internalId.replaceAll("[_\\-]?\\d+$", "");
      for (AssemblyLocation location : compatible) {
        if (location.internalId().isPresent()
            && location.internalId().get().replaceAll("[_\\-]?\\d+$", "").equals(stem)) {
          best.add(location);
        }
      }
    }
    return best;
  }

  @Override
  public Optional<Long> optionItemId() {
    return Optional.fromNullable(optionItemId);
  }

  @Override
  public void setOptionItemId(Optional<Long> optionItemId) {
    // An absent id is stored as null.
    this.optionItemId = optionItemId.orNull();
  }

  @Override
  public OptionManager optionManager() {
    return optionManager;
  }

  @Override
  public Catalog catalog() {
    // Null when unlinked or when the configuration has no furniture.
    return configuration != null && configuration.hasFurniture()
        ? configuration.furniture().catalog()
        : null;
  }

  @Override
  public Optional<String> categoriesAsString() {
    return Optional.fromNullable(categoriesAsString);
  }

  @Override
  public Furniture linkedFurniture() {
    return configuration == null ? null : configuration.furniture();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Accessory)) return false;
    Accessory other = (Accessory) o;
    // The same accessory at two places is unequal; at equal placements it is equal.
    return id == other.id && relationship.equals(other.relationship);
  }

  @Override
  public int hashCode() {
    // Mixes the id the way Long.hashCode does, then adds the placement's hash, so it agrees with
    // equals.
    return (int) (id ^ (id >>> 32)) * 31 + relationship.hashCode();
  }

  @Override
  public String toString() {
    return "Accessory{" + id + ", " + reference + ", " + relationship + "}";
  }

  /** Size and offset of the box an accessory fills. */
  public static final class VolumeCheckerTempData implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Sizes and offsets start at zero, so an unset box is empty.
     */
    public BigDecimal sizeX = BigDecimal.ZERO;
    public BigDecimal sizeY = BigDecimal.ZERO;
    public BigDecimal sizeZ = BigDecimal.ZERO;
    public BigDecimal offsetX = BigDecimal.ZERO;
    public BigDecimal offsetY = BigDecimal.ZERO;
    public BigDecimal offsetZ = BigDecimal.ZERO;

    /**
     * Copying the references is enough because BigDecimal values are immutable, so only the holder
     * needs to be new.
     */
    VolumeCheckerTempData copy() {
      VolumeCheckerTempData copy = new VolumeCheckerTempData();
      copy.sizeX = sizeX;
      copy.sizeY = sizeY;
      copy.sizeZ = sizeZ;
      copy.offsetX = offsetX;
      copy.offsetY = offsetY;
      copy.offsetZ = offsetZ;
      return copy;
    }
  }

  /** Values read from the database, one row at a time, to build an accessory. */
  public static final class AccessoryTempData {
    /**
     * Fields default to empty strings, absent optionals, zero sizes and positions, and deactivated
     * shade styles. Only relationship has no default and must be set before building, as copy,
     * equals, hashCode and parentTarget read it.
     */
    public long id;
    public String name = "";
    public String description = "";
    public Optional<String> categoriesAsString = Optional.absent();
    public Optional<BigDecimal> price = Optional.absent();
    public Optional<BigDecimal> ecotax = Optional.absent();
    public long catalogId;
    public String reference = "";
    public String internalReference = "";
    public BigDecimal surface = BigDecimal.ZERO;
    public ShadeOpacityStyle shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
    public ShadeRotationStyle shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
    public boolean hasIncrementalAnchorId;
    public BigDecimal x = BigDecimal.ZERO;
    public BigDecimal y = BigDecimal.ZERO;
    public BigDecimal z = BigDecimal.ZERO;
    public VolumeCheckerTempData volumeCheckerTempData = new VolumeCheckerTempData();
    public long position;
    public boolean isEcolixFurniture;
    public Optional<String> family = Optional.absent();
    public PartInstance relationship;
  }
}
