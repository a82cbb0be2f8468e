/*
 * Turns one furniture part into a recap row, sorted under the shades when the part is a shade and
 * under the accessories otherwise. Its texts come from the part: the name, the name of the
 * location it sits on, a prefixed reference and an accessory's description. For shades, the row
 * also shows the opaque or rotated state read from the configuration. Its price is the part's unit
 * price times the row's quantity, shown only when prices are on and that total isn't zero.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.InstanceState;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Shade;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * An accessory or shade row of a configuration recap: one part, counted as many times as the
 * configuration holds it.
 */
public class ConfigurationViewPart extends _ConfigurationViewItem {
  private static final long serialVersionUID = 1L;

  /**
   * Not serialized with the row, unlike quantity.
   */
  private final transient FurniturePart part;
  private final int quantity;

  public ConfigurationViewPart(Configuration configuration, FurniturePart part, int quantity, int order) {
    // The kind set here places the row in the sort, and SHADE rows come after ACCESSORY rows.
    super(
        configuration,
        part instanceof Shade ? _ConfigurationViewType.SHADE : _ConfigurationViewType.ACCESSORY,
        order);
    this.part = part;
    this.quantity = quantity;
  }

  public FurniturePart part() {
    return part;
  }

  public String name(Usage usage) {
    return part.name();
  }

  /** @return the name of the zone or location the part is on, empty when unknown */
  public String title() {
    if (part instanceof Shade) {
      return ((Shade) part).parentTarget().isPresent() ? ((Shade) part).parentTarget().get().name() : "";
    }
    if (part instanceof Accessory) {
      return ((Accessory) part).parentTarget().isPresent() ? ((Accessory) part).parentTarget().get().name() : "";
    }
    return "";
  }

  private String reference() {
    if (part instanceof Accessory) return ((Accessory) part).reference();
    if (part instanceof Shade) return ((Shade) part).reference();
    return "";
  }

  public boolean hasReference() {
    return !reference().isEmpty();
  }

  public String reference(Usage usage) {
    return referenceText(reference(), usage);
  }

  private List<String> stateDetails() {
    List<String> details = new ArrayList<>(2);
    // Only shades carry these details, and a row without configuration has none; the state is
    // looked up by the parent id of the part's location.
    if (part instanceof Shade && configuration != null) {
      InstanceState state = configuration.instanceState(part.relationship().location().parentId);
      if (state.isOpaque()) details.add(Model.instance().text(Strings.RECAP_OPAQUE));
      if (state.isRotated()) details.add(Model.instance().text(Strings.RECAP_ROTATED));
    }
    return details;
  }

  /** @return true when the shade is shown opaque or rotated */
  public boolean hasUnitDetails() {
    return !stateDetails().isEmpty();
  }

  public String unitDetails(Usage usage) {
    // With both states set this gives the opaque text and the rotated text joined as "A / B"; with
    // one state, just that text.
    return Joiner.on(" / ").join(stateDetails());
  }

  public boolean hasQuantity() {
    // A single unit shows no multiplier; only two or more do.
    return quantity > 1;
  }

  public int getQuantity() {
    return quantity;
  }

  public String quantity(Usage usage) {
    return Model.instance().text(Strings.RECAP_MULTIPLIER) + quantity;
  }

  public boolean hasDescription() {
    return part instanceof Accessory && !((Accessory) part).description().isEmpty();
  }

  public String description(Usage usage) {
    return part instanceof Accessory ? ((Accessory) part).description() : "";
  }

  /** @return true when the part has a price to show */
  public boolean displayPartPrice() {
    // The price is hidden when there is no configuration, when its prices are off, or when the
    // total is zero, as for a part without price.
    return configuration != null && configuration.displayPrice() && total().signum() != 0;
  }

  private BigDecimal total() {
    BigDecimal unit = BigDecimal.ZERO;
    // An accessory's price follows its selected option when that option has one, and a part of
    // neither kind counts as zero. Example: unit 12.50 and quantity 3 give 37.50.
    if (part instanceof Accessory) unit = ((Accessory) part).price().or(BigDecimal.ZERO);
    if (part instanceof Shade) unit = ((Shade) part).price().or(BigDecimal.ZERO);
    return unit.multiply(BigDecimal.valueOf(quantity));
  }

  /** @return the price of the part times its quantity */
  public String price(Usage usage) {
    return priceText(total());
  }

  public boolean hasPhoto() {
    return photo().isPresent();
  }

  public Optional<Photo> photo() {
    return part instanceof Shade ? ((Shade) part).photo() : Optional.<Photo>absent();
  }
}
