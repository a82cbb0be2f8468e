package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Shade;
import java.math.BigDecimal;

/**
 * The row heading the shades of a configuration recap, with their total price.
 */
public class ConfigurationViewShadeHeader extends _ConfigurationViewItem {
  private static final long serialVersionUID = 1L;

  public ConfigurationViewShadeHeader(Configuration configuration, int order) {
    super(configuration, _ConfigurationViewType.SHADE_HEADER, order);
  }

  public String title(Usage usage) {
    return Model.instance().text(Strings.RECAP_SHADE_HEADER);
  }

  /** @return the total price of the shades, empty when none is shown */
  public String totalPrice(Usage usage) {
    if (!configuration.displayPrice()) {
      return "";
    }
    BigDecimal total = BigDecimal.ZERO;
    for (Shade shade : configuration.shades().values()) {
      total = total.add(shade.price().or(BigDecimal.ZERO));
    }
    return priceText(total);
  }
}
