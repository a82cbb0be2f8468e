/*
 * Keeps the cart in the local database. Adding stores a new copy of each configuration and a cart
 * line that points at it, with a quantity and sometimes a project id; reading rebuilds recaps from
 * those lines, and removing drops both the line and the stored copy. addItem and addToCart write
 * on the io scheduler under a named subscription of the caller's SubscriptionHelper and call back
 * on the main thread. items, setQuantity and remove return Rx sources that do nothing until they
 * are subscribed. totals and generate only read recaps that are already loaded and touch no
 * storage.
 */
package com.talrerel.osmose.core.controller.controllers.cart

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.controller.controllers.mail.MailGenerator
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.sql.SQLDataException

/**
 * The cart over the local database: a furniture put in the cart is stored as a configuration of
 * its own, and the cart's line keeps that configuration's id and its quantity.
 */
class CartControllerImpl : BaseControllerImpl(), CartController {

    /**
     * Failures never reach the caller: they are converted and passed to RxJavaPlugins.onError, so
     * onAdded runs only when the configuration and its cart line were both stored.
     */
    override fun addItem(subscriptions: SubscriptionHelper, furnitureId: Long, parametricInformation: Optional<ParametricInformation>, onAdded: Action) {
        subscriptions.setSubscription("CartControllerAddItem") {
            Completable.fromAction {
                // The furniture's default configuration (its default parts and theme), as the
                // configurator would open it.
                val configuration = DataLayer.configurationData().fromFurnitureSynchrone(furnitureId, parametricInformation)
                // The line gets what saveConfiguration returns for this new configuration, and no
                // project id, so the item belongs to no project.
                DataManager.cart().addConfiguration(local().saveConfiguration(configuration))
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onAdded, { RxJavaPlugins.onError(ErrorConverter.convert(it).error.throwable) })
        }
    }

    /**
     * Unlike addItem, failures go to onError. Each group is written in turn and nothing undoes
     * earlier writes, so a failure in a later group leaves the earlier groups stored and in the
     * cart.
     */
    override fun addToCart(subscriptions: SubscriptionHelper, onAdded: Action, onError: Consumer<Throwable>, items: List<ProjectRecapView>, reference: Optional<Project>, wasLocal: Boolean) {
        subscriptions.setSubscription("CartControllerAddToCart") {
            Completable.fromAction {
                for (group in RecapViewsByProject.groupByProject(items)) {
                    val project = if (group.project() != null) {
                        // Every group gets the same reference and wasLocal. An absent result
                        // becomes null, and that group's configurations go into the cart without a
                        // project id.
                        DataLayer.localProjectData().saveProject(group.project(), reference, wasLocal).orNull()
                    } else null
                    // Each configuration is stored anew as the cart's own (the recap gave it id -1),
                    // with the stored project it came from.
                    for (item in group.views()) {
                        // Passes null as the project id when the group had no project or its save
                        // gave none.
                        DataManager.cart().addConfiguration(local().saveConfiguration(item.configuration), project?.id())
                    }
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onAdded, onError)
        }
    }

    /**
     * No scheduler is set here, so the reads run on whatever thread subscribes.
     */
    override fun items(): Single<List<ProjectRecapView>> = Single.fromCallable {
        // One instance per stored project, so that the recaps of a project group together.
        val projects by lazy { DataLayer.localProjectData().loadProjects(false, Optional.absent()).associateBy { it.id() } }
        // The projects map is built only when the first line with a positive project id is met.
        // Lines whose configuration cannot be loaded are dropped from the result but stay stored,
        // so there can be fewer recaps than lines.
        DataManager.cart().entries().mapNotNull { entry ->
            configuration(entry.configurationId)?.let { configuration ->
                val project = if (entry.projectId > 0L) projects[entry.projectId] else null
                // A project id of zero or less, or one no longer among the stored projects, gives
                // a recap with no project. The quantity comes from the cart line.
                ProjectRecapView.classicUsage(configuration, project).also { it.quantity = entry.quantity }
            }
        }
    }

    override fun setQuantity(item: ProjectRecapView, quantity: Int): Completable = Completable.fromAction {
        // The recap in memory is updated first, then the line keyed by its configuration's id.
        item.quantity = quantity
        DataManager.cart().setQuantity(item.configuration.id, quantity)
    }

    override fun remove(item: ProjectRecapView): Completable = Completable.fromAction {
        // The line goes first, then the stored configuration. That copy was saved for the cart
        // alone when the item was added.
        DataManager.cart().removeConfiguration(item.configuration.id)
        local().deleteConfiguration(item.configuration.id)
    }

    /**
     * Returns the store's own Completable unchanged.
     */
    override fun removeAll(): Completable = DataManager.cart().removeAll()

    override fun totals(items: List<ProjectRecapView>): Pair<Optional<String>, Optional<String>> {
        // Items whose price is not shown, or that have no furniture, count in neither sum.
        val priced = items.filter { it.configuration.displayPrice() && it.configuration.hasFurniture() }
        if (priced.isEmpty()) {
            // With nothing priced, both totals are absent and nothing is formatted.
            return Pair(Optional.absent(), Optional.absent())
        }
        var total = BigDecimal.ZERO
        var ecotax = BigDecimal.ZERO
        for (item in priced) {
            val quantity = BigDecimal.valueOf(item.quantity.toLong())
            val itemCatalog = item.configuration.furniture().catalog()
            // Each price is scaled by the coefficient of its own item's catalog and then
            // multiplied by the quantity. For example, 10 × 2 plus 5 × 3 gives 35.
            total = total.add(Model.instance().priceWithCoefficient(itemCatalog, item.configuration.prices().total()).multiply(quantity))
            ecotax = ecotax.add(Model.instance().priceWithCoefficient(itemCatalog, item.configuration.prices().totalEcotax()).multiply(quantity))
        }
        // Both sums are formatted with the money symbol of the first priced item's catalog, even
        // when items come from different catalogs.
        val catalog = priced[0].configuration.furniture().catalog()
        // An ecotax that sums to exactly zero is absent rather than shown as zero.
        return Pair(
            Optional.of(Model.instance().totalAsStringWithMoneySymbol(catalog, total)),
            if (ecotax.signum() == 0) Optional.absent() else Optional.of(Model.instance().totalAsStringWithMoneySymbol(catalog, ecotax))
        )
    }

    override fun generate(data: List<ProjectRecapView>, configuration: MailGenerator.Configuration): MailGenerator.Result =
        MailGenerator.generate(data, configuration)

    private fun local() = DataLayer.instance().dataProvider.local().configuration()

    /**
     * The stored configuration, whole (furniture, structure, themes, accessories and shades, as
     * the configurator saved it); null when its furniture is gone or it was removed meanwhile.
     */
    private fun configuration(configurationId: Long): Configuration? =
        try { DataLayer.configurationData().getConfiguration(configurationId).orNull() } catch (e: SQLDataException) { null }
}
