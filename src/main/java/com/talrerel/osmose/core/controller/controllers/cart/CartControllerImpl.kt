package com.talrerel.osmose.core.controller.controllers.cart

import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl

class CartControllerImpl : BaseControllerImpl(), CartController
