/*
 * A clickable text span drawn in a fixed color that, when tapped, asks its navigation controller
 * to navigate to the catalog item it was built with; the color comes from the parent span's
 * draw-state override.
 */
package com.talrerel.osmose.android.util;

import android.view.View;

import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator.NavigationItem;

public final class ColoredNavigationSpan
    extends DisplayNames.ColoredClickableSpan {
  final BaseNavigationController navigationController;
  final NavigationItem item;

  public ColoredNavigationSpan(
      final int color,
      final BaseNavigationController navigationController,
      final NavigationItem item
  ) {
    super(color);
    this.navigationController = navigationController;
    this.item = item;
  }

  @Override
  public final void onClick(final View widget) {
    navigationController.navigateTo(this.item);
  }
}
