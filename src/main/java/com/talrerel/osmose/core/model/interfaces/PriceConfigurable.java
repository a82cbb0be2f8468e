package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import java.math.BigDecimal;

/**
 * An item whose price comes from a price configuration (looked up by its reference and catalog).
 */
public interface PriceConfigurable {
  PriceConfigurableInfo priceConfigurableInfo();

  void setConfiguredPrice(Optional<BigDecimal> price);

  /** What the price configuration is looked up by. */
  final class PriceConfigurableInfo {
    public final long catalogId;
    public final String reference;

    public PriceConfigurableInfo(long catalogId, String reference) {
      this.catalogId = catalogId;
      this.reference = reference;
    }
  }
}
