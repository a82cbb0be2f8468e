package com.talrerel.osmose.android.home.sender.cart;

/**
 * A row of the cart list: a configuration, a project, or a separator around a project's
 * configurations. The selected flag (expanded row) lives on the model so it survives reloads.
 */
public class CartItem {
  public final CartItemKind kind;
  public boolean selected;

  public CartItem(CartItemKind kind) {
    this.kind = kind;
  }

  public enum CartItemKind {
    CONFIG,
    PROJECT,
    PROJECT_TOP_SEPARATOR,
    PROJECT_BOTTOM_SEPARATOR
  }
}
