package com.talrerel.osmose.android.home.sender.cart;

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

/** A configuration of the cart, with its quantity (in its recap). */
public final class CartItemConfig extends CartItem {
  public final ProjectRecapView config;

  public CartItemConfig(ProjectRecapView config) {
    super(CartItemKind.CONFIG);
    this.config = config;
  }
}
