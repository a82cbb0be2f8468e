package com.talrerel.osmose.core.controller.controllers.cart

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.mail.MailGenerator
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/** The cart: what the user put aside to send, each configuration with its quantity. */
interface CartController {

    /** Puts the furniture (with its parametric information when present) in the cart; [onAdded] runs on the main thread. */
    fun addItem(subscriptions: SubscriptionHelper, furnitureId: Long, parametricInformation: Optional<ParametricInformation>, onAdded: Action)

    /**
     * Puts the configurations of [items] in the cart and stores the projects they come from; the
     * [reference] (the project shown in 3D) gets the stored id when it was only local
     * ([wasLocal]). [onAdded] runs on the main thread, [onError] with the failure.
     */
    fun addToCart(subscriptions: SubscriptionHelper, onAdded: Action, onError: Consumer<Throwable>, items: List<ProjectRecapView>, reference: Optional<Project>, wasLocal: Boolean)

    /** The cart's content, one recap per configuration, carrying its quantity. */
    fun items(): Single<List<ProjectRecapView>>

    /** Stores the quantity of the item. */
    fun setQuantity(item: ProjectRecapView, quantity: Int): Completable

    /** Takes the item out of the cart. */
    fun remove(item: ProjectRecapView): Completable

    /** Empties the cart. */
    fun removeAll(): Completable

    /** The total of the items (each price times its quantity) and their ecotax, absent when not shown. */
    fun totals(items: List<ProjectRecapView>): Pair<Optional<String>, Optional<String>>

    /** The mail that sends the items. */
    fun generate(data: List<ProjectRecapView>, configuration: MailGenerator.Configuration): MailGenerator.Result
}
