package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A row of the recap of a configuration. Rows sort by kind, then by the order they were made in.
 */
public abstract class _ConfigurationViewItem implements Comparable<_ConfigurationViewItem>, Serializable {
  private static final long serialVersionUID = 1L;

  /** Where a row is shown: the recap screen (long texts) or the cart (short texts). */
  public enum Usage {
    RECAP,
    CART
  }

  protected final transient Configuration configuration;
  private final _ConfigurationViewType type;
  private final int order;

  protected _ConfigurationViewItem(Configuration configuration, _ConfigurationViewType type, int order) {
    this.configuration = configuration;
    this.type = type;
    this.order = order;
  }

  public _ConfigurationViewType getType() {
    return type;
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  @Override
  public int compareTo(_ConfigurationViewItem other) {
    int result = type.compareTo(other.type);
    return result != 0 ? result : Integer.compare(order, other.order);
  }

  protected Catalog catalog() {
    return configuration != null && configuration.hasFurniture() ? configuration.furniture().catalog() : null;
  }

  /** @return the price with the money symbol, empty for no price or zero */
  protected String priceText(BigDecimal price) {
    if (price == null || price.signum() == 0) {
      return "";
    }
    return Model.instance().priceAsStringWithMoneySymbol(catalog(), price);
  }

  /** @return the reference prefixed as the usage wants, empty without reference */
  protected static String referenceText(String reference, Usage usage) {
    if (reference == null || reference.isEmpty()) {
      return "";
    }
    Strings label = usage == Usage.RECAP ? Strings.RECAP_REFERENCE : Strings.RECAP_SHORT_REFERENCE;
    return Model.instance().text(label) + " " + reference;
  }
}
