package com.talrerel.osmose.android.controller.actions.items;

import com.talrerel.osmose.android.home.sender.cart.CartItemConfig;
import com.talrerel.osmose.android.home.sender.cart.CartItemProject;

/**
 * Told of what the user does on a cart row: a click opens it, a long click takes it out, and a
 * configuration's quantity or variant may change.
 */
public interface SelectionListener {
    void onItemClicked(CartItemConfig item, int position);

    void onItemClicked(CartItemProject projectItem, int position);

    void onItemLongClicked(CartItemConfig item, int position);

    void onItemLongClicked(CartItemProject projectItem, int position);

    void onItemQuantityChanged(CartItemConfig item, int position);

    void onItemEdited(CartItemConfig item, int position);
}
