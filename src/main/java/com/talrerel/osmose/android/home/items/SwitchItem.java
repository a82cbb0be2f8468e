/*
 * List row for an on/off switch whose checked value mirrors a BooleanProvider. The constructor and
 * onBind read the provider. The listener exposed to the view wraps the caller's listener and
 * re-reads the provider after each change, so checked follows the store rather than the toggle
 * itself.
 */
package com.talrerel.osmose.android.home.items;

import android.widget.CompoundButton;

import com.talrerel.osmose.android.util.BooleanProvider;

public class SwitchItem extends ListItem {
  private final BooleanProvider store;
  public final CompoundButton.OnCheckedChangeListener listener;
  public final String label;
  /**
   * Cached copy of store.get(), refreshed at construction, on bind and after each change.
   */
  public boolean checked;

  public SwitchItem(
      int position,
      String label,
      BooleanProvider store,
      CompoundButton.OnCheckedChangeListener listener) {
    super(ItemType.SWITCH, position);
    this.store = store;
    checked = store.get();
    this.label = label;
    // Forward the change, then re-read the stored state
    this.listener = (buttonView, isChecked) -> notifyChecked(listener, store, buttonView, isChecked);
  }

  private void notifyChecked(
      CompoundButton.OnCheckedChangeListener listener,
      BooleanProvider store,
      CompoundButton view,
      boolean checked) {
    // The caller's listener runs first so it can write the new value; reading the store afterwards
    // means checked keeps the stored value instead of isChecked if the listener did not write it.
    listener.onCheckedChanged(view, checked);
    this.checked = store.get();
  }

  @Override
  public final void onBind() {
    super.onBind();
    checked = store.get();
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;
    if (obj == null || obj.getClass() != SwitchItem.class) return false;
    SwitchItem another = (SwitchItem) obj;
    if (!label.equals(another.label)) return false;
    // The store is compared by reference, while hashCode uses the store's own hashCode.
    if (store != another.store) return false;
    if (listener == null) {
      if (another.listener != null) return false;
    } else if (!listener.equals(another.listener)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = hash * 31 + label.hashCode();
    hash = hash * 31 + store.hashCode();
    hash = hash * 31 + (listener != null ? listener.hashCode() : 0);
    return hash;
  }
}
