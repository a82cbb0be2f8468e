package com.talrerel.osmose.android.framework.controllers;

import com.talrerel.osmose.android.util.ViewUtils;

/**
 * The screen a navigator shows its items in: told when an item is displayed, so that it updates
 * its title and buttons for it.
 */
public interface ContentSupplier {
  /** The navigator displayed {@code item}, coming from the given direction. */
  void onItemDisplayed(Object item, ViewUtils.Direction direction);

  /** The buttons must match {@code item}, the item now displayed. */
  void refreshButtons(Object item);

  /** The title must match the item now displayed. */
  void updateTitle();
}
