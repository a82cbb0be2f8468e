/*
 * Divider row in a list, identified only by its position.
 */
package com.talrerel.osmose.android.home.items;

public final class SeparatorItem extends ListItem {
  public SeparatorItem(int position) {
    super(ItemType.SEPARATOR, position);
  }
}
