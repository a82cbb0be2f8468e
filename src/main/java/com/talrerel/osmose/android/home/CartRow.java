/*
 * Builds the ordered rows of a cart display from configuration view items. Both static factories
 * get their items, from a project recap or from a banner recap, and pass them to buildRows.
 * buildRows sorts the items, wraps each one in a CART_ITEM row and, on the configuration path,
 * adds EMPTY spacer rows. Every row gets a rising position, and compareTo orders rows by it.
 */
package com.talrerel.osmose.android.home;

import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CartRow implements Serializable, Comparable {
  public final RowType type;
  /**
   * Sequence number assigned by buildRows; compareTo and equals use it, and no getter returns it.
   */
  private final int position;
  /**
   * Stays null for EMPTY rows, since only the item constructor assigns it.
   */
  public _ConfigurationViewItem item;

  @Override
  public int compareTo(Object another) {
    // Throws ClassCastException when given anything other than a CartRow.
    CartRow anotherCartRow = (CartRow) another;
    return Integer.compare(position, anotherCartRow.position);
  }

  /**
   * Takes its items from the classic-usage project recap and asks for spacer rows.
   */
  public static List<CartRow> fromConfiguration(Configuration configuration, Project project) {
    List<_ConfigurationViewItem> items =
        ProjectRecapView.classicUsage(configuration, project).getItems();
    return buildRows(items, true);
  }

  /**
   * Banner rows get no spacers, so the result has exactly one row per item.
   */
  public static List<CartRow> fromBannerRecap(TopBannerRecap banner) {
    List<_ConfigurationViewItem> items = banner.items;
    return buildRows(items, false);
  }

  private static List<CartRow> buildRows(
      List<_ConfigurationViewItem> items, boolean addEmptyRows) {
    final List<CartRow> rows = Lists.newArrayList();
    int order = 0;
    // Sorts the caller's list in place by the items' own natural order, and the rows keep that
    // order through their positions.
    Collections.sort(items);
    // Example with spacers: items [ACCESSORY_HEADER, ACCESSORY] give EMPTY(1), header(2),
    // accessory(3), then a trailing EMPTY(4); without spacers they give header(1), accessory(2).
    for (_ConfigurationViewItem item : items) {
      switch (item.getType()) {
        // Headers and furniture get an empty spacer row before them when requested
        case ACCESSORY_HEADER:
        case SHADE_HEADER:
        case FURNITURE:
          {
            if (addEmptyRows) {
              rows.add(new CartRow(++order, RowType.EMPTY));
            }
            rows.add(new CartRow(++order, item));
            break;
          }
        case SHADE_CATEGORY:
        case SHADE_CATEGORY_CHOOSER:
        case ACCESSORY:
        case SHADE:
          {
            rows.add(new CartRow(++order, item));
            break;
          }
        // Any other item type aborts the whole build, so no partial list is returned.
        default:
          throw new IllegalArgumentException("Unknown cart item type");
      }
    }
    // Trailing spacer; for an empty item list this is the only row returned.
    if (addEmptyRows) {
      rows.add(new CartRow(++order, RowType.EMPTY));
    }
    // Positions already rise in insertion order, so this sort leaves the list as built.
    Collections.sort(rows);
    return rows;
  }

  private CartRow(int position, RowType type) {
    this.position = position;
    this.type = type;
  }

  private CartRow(int position, _ConfigurationViewItem item) {
    this(position, RowType.CART_ITEM);
    this.item = item;
  }

  public final RowType getType() {
    return type;
  }

  public final _ConfigurationViewItem getItem() {
    return item;
  }

  /**
   * Rows match only when type, position and item all match; item may be null on both sides.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != CartRow.class) return false;
    CartRow another = (CartRow) obj;
    if (!type.equals(another.type)) return false;
    if (position != another.position) return false;
    if (item == null) {
      if (another.item != null) return false;
    } else if (!item.equals(another.item)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = type.hashCode();
    hash = hash * 31 + position;
    hash = hash * 31 + (item == null ? 0 : item.hashCode());
    return hash;
  }

  public enum RowType {
    CART_ITEM,
    EMPTY,
  }
}
