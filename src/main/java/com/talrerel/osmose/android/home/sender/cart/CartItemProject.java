package com.talrerel.osmose.android.home.sender.cart;

import com.talrerel.osmose.core.model.objects.runtime.Project;

/**
 * A project of the cart: its configurations follow as CONFIG rows. The price text is empty when
 * no price is shown.
 */
public final class CartItemProject extends CartItem {
  public final Project project;
  public final String priceText;
  public final int productCount;

  public CartItemProject(Project project, String priceText, int productCount) {
    super(CartItemKind.PROJECT);
    this.project = project;
    this.priceText = priceText;
    this.productCount = productCount;
  }
}
