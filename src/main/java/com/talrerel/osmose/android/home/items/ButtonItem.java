/*
 * List row showing a labeled button together with its click listener, on top of ListItem's
 * type-and-position identity.
 */
package com.talrerel.osmose.android.home.items;

import android.view.View;

public class ButtonItem extends ListItem {
  public final String label;
  public final View.OnClickListener listener;

  public ButtonItem(int position, String label, View.OnClickListener listener) {
    super(ItemType.BUTTON, position);
    this.label = label;
    this.listener = listener;
  }

  @Override
  public boolean equals(Object obj) {
    // super.equals already checks runtime class, type and position; label and listener must be
    // non-null here, or equals and hashCode throw NullPointerException.
    if (!super.equals(obj)) return false;
    if (obj == null || obj.getClass() != ButtonItem.class) return false;
    ButtonItem another = (ButtonItem) obj;
    if (!label.equals(another.label)) return false;
    if (!listener.equals(another.listener)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = hash * 31 + label.hashCode();
    hash = hash * 31 + listener.hashCode();
    return hash;
  }
}
