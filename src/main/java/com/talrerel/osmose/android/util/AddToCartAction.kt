/*
 * Turns a furniture configuration into an add-to-cart request, sending the furniture id and any
 * parametric information on to CartHelper.
 */
package com.talrerel.osmose.android.util

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class AddToCartAction(
        private val subscriptions: SubscriptionHelper,
        private val baseActivity: BaseActivity
) : ((Configuration) -> Unit) {
    override fun invoke(configuration: Configuration) {
        // The activity goes in twice: once as the interface that shows the message and once as the
        // Activity for strings and navigation.
        CartHelper.addFurnitureToCart(
                subscriptions,
                baseActivity,
                baseActivity,
                configuration.furniture().id(),
                if (configuration.hasParametricInformation()) {
                    Optional.of(configuration.parametricInformation())
                } else {
                    Optional.absent()
                })
    }
}
