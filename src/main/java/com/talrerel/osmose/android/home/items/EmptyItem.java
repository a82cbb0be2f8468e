/*
 * Blank list row with no content, identified only by its position.
 */
package com.talrerel.osmose.android.home.items;

public final class EmptyItem extends ListItem {
  public EmptyItem(int position) {
    super(ItemType.EMPTY, position);
  }
}
