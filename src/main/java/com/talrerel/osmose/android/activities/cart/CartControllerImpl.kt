package com.talrerel.osmose.android.activities.cart

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.f.selection.CartListener
import com.talrerel.osmose.android.home.sender.cart.CartItem
import com.talrerel.osmose.android.home.sender.cart.CartItemConfig
import com.talrerel.osmose.android.home.sender.cart.CartItemProject
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.CroutonBuilder
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.helpers.openProject
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The cart screen (CART_IN_ACTIVITY): loads the cart from the core cart controller and tells its
 * listeners (the cart fragment) when it loads and when it changed; a row's quantity is stored, a
 * long click takes the row out, a click opens its datasheet, "send" hands the cart to the sender.
 */
internal class CartControllerImpl(instanceKey: ControllerInstanceKey) : BaseControllerImpl(instanceKey), CartController {

    private val subscriptions = SubscriptionHelper()
    private val listeners = LinkedHashSet<CartListener>()
    private var recaps: List<ProjectRecapView> = emptyList()
    private var items: List<CartItem> = emptyList()

    override fun initController(openingMode: BaseFragment.FragmentMode) {
        fragmentOpeningMode = openingMode
        initialized = true
        refresh()
    }

    override fun addListener(listener: CartListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: CartListener) {
        listeners.remove(listener)
    }

    override fun getItems(): List<CartItem> = items

    override fun getTotals(): Pair<Optional<String>, Optional<String>> = Controller.cart().totals(recaps)

    override fun refresh() {
        ArrayList(listeners).forEach { it.onCartLoading() }
        subscriptions.setSubscription(CartSubscription.LOAD) {
            Controller.cart().items()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loaded ->
                    recaps = loaded
                    items = RecapViewsByProject.groupByProject(loaded).flatMap(::rows)
                    ArrayList(listeners).forEach { it.onCartUpdated() }
                }, ::onError)
        }
    }

    /**
     * The rows of a group: configurations of no project stand alone; a project's row comes first,
     * its configurations follow (the last one closes it), separators around them.
     */
    private fun rows(group: RecapViewsByProject): List<CartItem> {
        val configs = group.views().map { CartItemConfig(it) }
        val project = group.project() ?: return configs
        group.views().forEachIndexed { i, view ->
            view.setProjectPosition(if (i == configs.size - 1) ProjectRecapView.ProjectPosition.BOTTOM else ProjectRecapView.ProjectPosition.MIDDLE)
        }
        val price = if (project.displayPrice(group.configurations())) group.priceText else ""
        return listOf(CartItem(CartItem.CartItemKind.PROJECT_TOP_SEPARATOR), CartItemProject(project, price, group.productCount)) +
            configs + CartItem(CartItem.CartItemKind.PROJECT_BOTTOM_SEPARATOR)
    }

    override fun send() {
        val sender = baseActivity.getController(ControllerInstanceKey.SENDER_IN_ACTIVITY) as SenderController
        sender.startCartSendProcess(ArrayList(recaps), {}, {})
    }

    override fun emptyCart() = store(Controller.cart().removeAll())

    override fun onItemClicked(item: CartItemConfig, position: Int) {
        CatalogActivity.openDatasheet(baseActivity, item.config.configuration.furniture(), Optional.of(getString(R.string.title_activity_cart)))
    }

    /** Opens the project in 3D, as the projects screen does. */
    override fun onItemClicked(projectItem: CartItemProject, position: Int) =
        openProject(subscriptions, Consumer { baseActivity.displayMessage(ErrorConverter.convertLoading(it).message(projectItem.project).message) }, projectItem.project)

    override fun onItemLongClicked(item: CartItemConfig, position: Int) {
        store(Controller.cart().remove(item.config)) {
            baseActivity.displayMessage(CroutonBuilder.create().withText(getString(R.string.product_removed)).config)
        }
    }

    /** Takes the project's configurations out of the cart. */
    override fun onItemLongClicked(projectItem: CartItemProject, position: Int) {
        store(Completable.concat(recaps.filter { it.project === projectItem.project }.map { Controller.cart().remove(it) })) {
            baseActivity.displayMessage(CroutonBuilder.create().withText(getString(R.string.products_removed)).config)
        }
    }

    /** The rows are built again from the loaded cart, so a project's row counts the new quantity. */
    override fun onItemQuantityChanged(item: CartItemConfig, position: Int) =
        store(Controller.cart().setQuantity(item.config, item.config.quantity), refresh = false) {
            items = RecapViewsByProject.groupByProject(recaps).flatMap(::rows)
        }

    /** A new variant: the configuration is stored with it. */
    override fun onItemEdited(item: CartItemConfig, position: Int) =
        store(Completable.fromAction { DataLayer.configurationData().saveConfiguration(item.config.configuration) }, refresh = false)

    override fun onStop() {
        subscriptions.cancelAll()
        super.onStop()
    }

    /** Runs the change off the main thread, then reloads the cart (unless told not to). */
    private fun store(change: Completable, refresh: Boolean = true, done: () -> Unit = {}) {
        subscriptions.setSubscription(CartSubscription.STORE) {
            change.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    done()
                    if (refresh) refresh() else ArrayList(listeners).forEach { it.onCartUpdated() }
                }, ::onError)
        }
    }

    private fun onError(throwable: Throwable) {
        baseActivity.onError(ErrorConverter.convert(throwable).value)
    }

    private enum class CartSubscription { LOAD, STORE }
}
