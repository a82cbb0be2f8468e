/*
 * Holds an option's id and its optional price, ecotax and reference. Absent values are stored as
 * null and wrapped back into Optional on each read.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A priced option of an option item: what the item costs when the option applies.
 */
public class Option implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final BigDecimal price;
  private final BigDecimal ecotax;
  private final String reference;

  /**
   * Each argument must itself be non-null; an absent one is stored as null.
   */
  public Option(long id, Optional<BigDecimal> price, Optional<BigDecimal> ecotax, Optional<String> reference) {
    this.id = id;
    this.price = price.orNull();
    this.ecotax = ecotax.orNull();
    this.reference = reference.orNull();
  }

  public long id() {
    return id;
  }

  public Optional<BigDecimal> price() {
    return Optional.fromNullable(price);
  }

  public Optional<BigDecimal> ecotax() {
    return Optional.fromNullable(ecotax);
  }

  public Optional<String> reference() {
    return Optional.fromNullable(reference);
  }

  @Override
  public boolean equals(Object o) {
    // Only the id counts, so options differing in price or reference are still equal.
    return this == o || (o instanceof Option && ((Option) o).id == id);
  }

  @Override
  public int hashCode() {
    // XORs the id's high and low 32 bits, e.g. id 2^32+1 hashes to 0.
    return (int) (id ^ (id >>> 32));
  }
}
