package com.talrerel.osmose.android.interfaces.controllers

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.controller.actions.items.SelectionListener
import com.talrerel.osmose.android.f.selection.CartListener
import com.talrerel.osmose.android.home.sender.cart.CartItem
import com.talrerel.osmose.core.tools.Pair

/** The cart screen (CART_IN_ACTIVITY): its rows, totals and the actions on them. */
interface CartController : BaseController, SelectionListener {

    fun isInitialized(): Boolean

    /** Makes the controller ready and loads the cart; its fragments open in [openingMode]. */
    fun initController(openingMode: BaseFragment.FragmentMode)

    fun addListener(listener: CartListener)

    fun removeListener(listener: CartListener)

    /** The rows of the cart, as last loaded. */
    fun getItems(): List<CartItem>

    /** The total text and the ecotax line, absent when not shown. */
    fun getTotals(): Pair<Optional<String>, Optional<String>>

    /** Loads the cart again. */
    fun refresh()

    /** Hands the cart to the sender (SENDER_IN_ACTIVITY). */
    fun send()

    /** Removes every item of the cart. */
    fun emptyCart()
}
