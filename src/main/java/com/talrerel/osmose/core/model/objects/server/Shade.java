package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.tools.geometry.Transformations;
import java.math.BigDecimal;

/**
 * A shade (finish, colour, material) put on a zone of the structure or of an accessory of a
 * configuration. Its price may depend on the surface it covers.
 */
public class Shade implements FurniturePart, Optionable, java.io.Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String reference;
  private final String internalReference;
  private final String categoriesAsString;
  private final BigDecimal price;
  private final BigDecimal surface;
  private final Photo photo;
  private final PartInstance relationship;
  private transient Configuration configuration;
  private Long optionItemId;
  private final OptionManager optionManager = new OptionManager(null);

  public Shade(ShadeTempData data) {
    this.id = data.id;
    this.name = data.name;
    this.reference = data.reference;
    this.internalReference = data.internalReference;
    this.categoriesAsString = data.categoriesAsString.orNull();
    this.price = data.price.orNull();
    this.surface = data.surface.orNull();
    this.photo = data.photo;
    this.relationship = data.relationship;
  }

  /** @return a copy of the shade at another place, linked to no configuration */
  public Shade copy(PartInstance relationship) {
    ShadeTempData data = new ShadeTempData();
    data.id = id;
    data.name = name;
    data.reference = reference;
    data.internalReference = internalReference;
    data.categoriesAsString = Optional.fromNullable(categoriesAsString);
    data.price = Optional.fromNullable(price);
    data.surface = Optional.fromNullable(surface);
    data.photo = photo;
    data.relationship = relationship;
    Shade copy = new Shade(data);
    copy.optionItemId = optionItemId;
    return copy;
  }

  public Shade copy() {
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

  @Override
  public String reference() {
    return reference;
  }

  public String internalReference() {
    return internalReference;
  }

  public Optional<Photo> photo() {
    return Optional.fromNullable(photo);
  }

  /** @return the price per unit of surface, or the fixed price when the surface is unknown */
  public Optional<BigDecimal> unitPrice() {
    if (optionManager.isInitialized() && optionManager.selectedOption().isPresent()) {
      Optional<BigDecimal> optionPrice = optionManager.selectedOption().get().price();
      if (optionPrice.isPresent()) {
        return optionPrice;
      }
    }
    return Optional.fromNullable(price);
  }

  /** @return the price of the shade on its zone: unit price times the surface covered, if known */
  public Optional<BigDecimal> price() {
    Optional<BigDecimal> unit = unitPrice();
    if (!unit.isPresent()) {
      return unit;
    }
    return Optional.of(surface == null ? unit.get() : unit.get().multiply(surface));
  }

  /** @return the unit price: a chooser lists shades before they are put on a zone */
  @Override
  public BigDecimal priceForList() {
    return unitPrice().or(BigDecimal.ZERO);
  }

  public Optional<BigDecimal> surface() {
    return Optional.fromNullable(surface);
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
    return ModelType.shade;
  }

  /** @return the zone of the parent (structure or accessory) the shade is on */
  @Override
  public Optional<Zone> parentTarget() {
    if (configuration == null) {
      return Optional.absent();
    }
    Modifiable parent;
    if (relationship.location().parentId == -1L) {
      parent = configuration.structure();
    } else {
      parent = configuration.accessoryForInstanceId(relationship.location().parentId).orNull();
    }
    if (parent == null) {
      return Optional.absent();
    }
    Object target =
        parent.targets(Modifiable.ModifiableType.SHADES).get(relationship.compatibility().targetId);
    return Optional.fromNullable(target instanceof Zone ? (Zone) target : null);
  }

  /** Shades are not moved: their transformations are always the identity. */
  @Override
  public Transformations transformations() {
    return new Transformations();
  }

  @Override
  public void setTransformations(Transformations transformations) {
    // A shade follows its zone.
  }

  @Override
  public Optional<Long> optionItemId() {
    return Optional.fromNullable(optionItemId);
  }

  @Override
  public void setOptionItemId(Optional<Long> optionItemId) {
    this.optionItemId = optionItemId.orNull();
  }

  @Override
  public OptionManager optionManager() {
    return optionManager;
  }

  @Override
  public Catalog catalog() {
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
    if (!(o instanceof Shade)) return false;
    Shade other = (Shade) o;
    return id == other.id && relationship.equals(other.relationship);
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32)) * 31 + relationship.hashCode();
  }

  @Override
  public String toString() {
    return "Shade{" + id + ", " + reference + ", " + relationship + "}";
  }

  /** Values read from the database, one row at a time, to build a shade. */
  public static final class ShadeTempData {
    public long id;
    public String name = "";
    public String reference = "";
    public String internalReference = "";
    public Optional<String> categoriesAsString = Optional.absent();
    public Optional<BigDecimal> price = Optional.absent();
    public Optional<BigDecimal> surface = Optional.absent();
    public Photo photo;
    public PartInstance relationship;
  }
}
