package com.talrerel.osmose.core.controller.controllers.cart

/** The core's cart; its callers (CartHelper, the cart screen) are not in the build yet. */
interface CartController
