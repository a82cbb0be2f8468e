package com.talrerel.osmose.android.f.selection

import com.talrerel.osmose.android.controller.actions.items.SelectionListener
import com.talrerel.osmose.android.home.sender.cart.CartItemConfig
import com.talrerel.osmose.android.home.sender.cart.CartItemProject
import com.talrerel.osmose.android.interfaces.controllers.SenderController

/**
 * The cart screen as the cart controller and the cart rows see it: the controller tells it when
 * the cart loads and when it changed; a row's buttons come here and go on as selection events
 * (visualize is a click, remove a long click, a new variant an edit).
 */
interface CartListener : SelectionListener {
    fun onCartLoading()

    fun onCartUpdated()

    fun getSenderController(): SenderController

    fun onQuantityChanged(item: CartItemConfig, position: Int) = onItemQuantityChanged(item, position)

    fun onVariantChanged(item: CartItemConfig, position: Int) = onItemEdited(item, position)

    fun onConfigVisualized(item: CartItemConfig, position: Int) = onItemClicked(item, position)

    fun onConfigRemoved(item: CartItemConfig, position: Int) = onItemLongClicked(item, position)

    fun onProjectVisualized(item: CartItemProject, position: Int) = onItemClicked(item, position)

    fun onProjectRemoved(item: CartItemProject, position: Int) = onItemLongClicked(item, position)
}
