package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A theme of a furniture: a dressing theme (which shade goes on each zone) or an assembly theme
 * (which accessory goes on each location). Its items are keyed by target (zone or location) id.
 */
public class Theme implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String reference;
  private final String subtitle;
  private final java.math.BigDecimal price;
  private final Photo photo;
  private final Map<Long, ThemeItem> items;

  public Theme(
      long id,
      String name,
      String reference,
      String subtitle,
      Optional<java.math.BigDecimal> price,
      Photo photo,
      Map<Long, ThemeItem> items) {
    this.id = id;
    this.name = name;
    this.reference = reference;
    this.subtitle = subtitle;
    this.price = price.orNull();
    this.photo = photo;
    this.items = Collections.unmodifiableMap(new LinkedHashMap<>(items));
  }

  public Optional<String> subtitle() {
    return Optional.fromNullable(subtitle == null || subtitle.isEmpty() ? null : subtitle);
  }

  /** @return the price shown for the theme in a chooser list (zero when it has none) */
  public java.math.BigDecimal priceForList() {
    return price == null ? java.math.BigDecimal.ZERO : price;
  }

  public Optional<Photo> photo() {
    return Optional.fromNullable(photo);
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public String reference() {
    return reference;
  }

  /** @return the items of the theme by target id */
  public Map<Long, ThemeItem> items() {
    return items;
  }

  public Optional<ThemeItem> itemOnTarget(long targetId) {
    return Optional.fromNullable(items.get(targetId));
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof Theme && ((Theme) o).id == id);
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }

  /**
   * The part a theme puts on a target: its id (shade or accessory) and whether its anchor repeats
   * (parametric furniture, one per door panel).
   */
  public static final class ThemeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final boolean hasIncrementalAnchorId;

    public ThemeItem(long id, boolean hasIncrementalAnchorId) {
      this.id = id;
      this.hasIncrementalAnchorId = hasIncrementalAnchorId;
    }

    public long id() {
      return id;
    }

    public boolean hasIncrementalAnchorId() {
      return hasIncrementalAnchorId;
    }
  }
}
