package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import java.io.Serializable;

/**
 * A datasheet field of a catalog (product_sheet_fields) with a furniture's value: shown after the
 * fixed details of the datasheet, in the order of its position.
 */
public final class DynamicField implements Serializable, Comparable<DynamicField> {
  private static final long serialVersionUID = 1L;

  private final ProductSheetField field;
  private final long position;
  private final String icon;
  private final String value;
  private final boolean numeric;

  public DynamicField(ProductSheetField field, long position, String icon, String value, boolean numeric) {
    this.field = field;
    this.position = position;
    this.icon = icon;
    this.value = value;
    this.numeric = numeric;
  }

  public String name() {
    return field.name();
  }

  /** Its icon, a glyph of the catalog's symbols font. */
  public Optional<String> icon() {
    return Optional.fromNullable(icon == null || icon.isEmpty() ? null : icon);
  }

  public String valueAsString() {
    return value;
  }

  /** Its value is a number (shown in the numeric font). */
  public boolean isNumeric() {
    return numeric;
  }

  @Override
  public int compareTo(DynamicField other) {
    return Long.compare(position, other.position);
  }
}
