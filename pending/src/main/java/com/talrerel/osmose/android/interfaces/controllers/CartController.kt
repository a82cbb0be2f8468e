package com.talrerel.osmose.android.interfaces.controllers

/** The cart screen (CART_IN_ACTIVITY). */
interface CartController : BaseController {

    /** Removes every item of the cart. */
    fun emptyCart()
}
