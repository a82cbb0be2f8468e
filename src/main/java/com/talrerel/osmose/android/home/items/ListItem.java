/*
 * Abstract base for home list rows, where each subclass fixes an ItemType and every row is ordered
 * by an integer position. Subclasses extend equals and hashCode by calling these first and then
 * comparing their own fields.
 */
package com.talrerel.osmose.android.home.items;

import java.io.Serializable;

public abstract class ListItem implements Serializable, Comparable {
  public final ItemType itemType;
  private final int position;

  @Override
  public int compareTo(Object another) {
    // Orders by position only, so rows of different types at the same position compare as 0.
    ListItem anotherListItem = (ListItem) another;
    return Integer.valueOf(position).compareTo(anotherListItem.position);
  }

  /**
   * Hook run when a row is bound; it does nothing here, and SwitchItem overrides it to refresh its
   * state.
   */
  public void onBind() {}

  public ListItem(ItemType itemType, int position) {
    this.itemType = itemType;
    this.position = position;
  }

  @Override
  public boolean equals(Object obj) {
    // Compares exact runtime classes, so an instance of one subclass never equals an instance of
    // another.
    if (obj == null || obj.getClass() != getClass()) return false;
    ListItem another = (ListItem) obj;
    if (!itemType.equals(another.itemType)) return false;
    if (position != another.position) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = itemType.hashCode();
    hash = hash * 31 + position;
    return hash;
  }

  public enum ItemType {
    EMPTY,
    BUTTON,
    TALREREL,
    LICENSE_FILE,
    SEPARATOR,
    SWITCH,
    TEXT_VALUE,
    TITLE,
  }
}
