/*
 * Shows the shopping cart inside the shared base activity, with a single tagged cart fragment and
 * a cart options menu. It asks the base class to start both the in-activity cart controller and
 * the sender controller. The empty-cart menu item reaches the cart controller through
 * getController, so it depends on that key being listed in startedControllers.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.talrerel.osmose.android.activities.fragments.CartFragmentFactory
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.platform.Analytics

class CartActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_activity_cart)
        val tag = "cart_fragment_tag"
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            super.setFragment(CartFragmentFactory.newInstance(), tag)
        }

        // Adds the cart menu, whose empty-cart item is handled in onMenuItemClick.
        addMenu(R.menu.cart)
    }

    /**
     * Adds the in-activity cart and sender controller keys to the base list; the cart key must
     * stay here because onMenuItemClick looks it up.
     */
    override fun startedControllers(): MutableList<BaseController.ControllerInstanceKey> {
        val list = super.startedControllers()
        list.add(BaseController.ControllerInstanceKey.CART_IN_ACTIVITY)
        list.add(BaseController.ControllerInstanceKey.SENDER_IN_ACTIVITY)
        return list
    }

    override fun onStart() {
        setCurrentNavigationItem(NavigationItem.findByType(NavigationItem.Type.CART))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(Analytics.AnalyticsScreen.CART)
    }

    /**
     * Only the empty-cart item is handled here; any other item goes to the base handler.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_empty_cart) {
            // The cast assumes the base class registered a CartController under CART_IN_ACTIVITY,
            // which startedControllers requests.
            val cartController = getController(BaseController.ControllerInstanceKey.CART_IN_ACTIVITY) as CartController
            cartController.emptyCart()
            return true
        }
        return super.onMenuItemClick(item)
    }

    companion object {
        @JvmStatic
        fun newIntent(parent: Activity): Intent =
            Intent(parent, CartActivity::class.java)
    }
}
