/*
 * Adds a furniture item to the cart through the core controller, then shows a confirmation message
 * with a button that opens the cart screen.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.view.View
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import io.reactivex.functions.Action

object CartHelper {

    fun addFurnitureToCart(
            subscriptions: SubscriptionHelper,
            baseController: BaseActivityInterface,
            activity: Activity,
            furnitureId: Long,
            parametricInformation: Optional<ParametricInformation>) {
        // The confirmation is built inside the Action given to addItem, so nothing appears until
        // addItem runs that callback.
        Controller.cart().addItem(subscriptions, furnitureId, parametricInformation, Action {
            baseController.displayMessage(CroutonBuilder.create()
                    .withButton(activity.getString(R.string.cart_go_to_button), View.OnClickListener {
                        activity.startActivity(CartActivity.newIntent(activity))
                    })
                    .withText(activity.getString(R.string.cart_added_message))
                    .config)
        })
    }
}
