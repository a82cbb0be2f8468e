package com.talrerel.osmose.core.controller.controllers.cart

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.CacheFixture
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.functions.Action
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cart's rules: totals count each product times its quantity; a quantity changed, one product taken out, the cart emptied. */
@RunWith(RobolectricTestRunner::class)
class CartControllerImplTest {

    @Before
    fun open() {
        // With the trampoline, each addItem callback runs before addItem returns, which is why
        // added is already 2 two lines later.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        CacheFixture.open()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(
            mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true, "currency" to "EUR")))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "OSLO-3", "category_id" to 10L, "catalog_id" to 1L,
                "position" to 1L, "price" to "899.50", "is_displayable" to true),
            mapOf("id" to 101L, "name" to "Bergen chair", "reference" to "BRG-1", "category_id" to 10L, "catalog_id" to 1L,
                "position" to 2L, "price" to "100", "is_displayable" to true)))
        CacheFixture.standInModel(model = { method, args ->
            when (method) {
                "priceWithCoefficient" -> args[1]
                "priceAsStringWithMoneySymbol", "totalAsStringWithMoneySymbol" -> "${(args[1] as BigDecimal).toPlainString()} ${(args[0] as Catalog).safeCurrency()}"
                "text" -> args[0].toString()
                "displayPrice" -> true
                else -> null
            }
        })
    }

    @After
    fun close() {
        Database.close()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun totalsCountEachProductTimesItsQuantity() {
        val cart = CartControllerImpl()
        var added = 0
        // The Action counts each completed add.
        cart.addItem(SubscriptionHelper(), 100L, Optional.absent(), Action { added++ })
        cart.addItem(SubscriptionHelper(), 101L, Optional.absent(), Action { added++ })
        assertEquals(2, added)

        val items = cart.items().blockingGet()
        assertEquals(listOf("Oslo sofa", "Bergen chair"), items.map { it.configuration.furniture().name() })
        assertEquals(listOf(1, 1), items.map { it.quantity })
        // 899.50 + 100 = 999.50.
        assertEquals("999.50 EUR", cart.totals(items).first.get())

        // The second item, the chair, goes to 3: 899.50 + 3 × 100 = 1199.50.
        cart.setQuantity(items[1], 3).blockingAwait()
        val changed = cart.items().blockingGet()
        assertEquals(listOf(1, 3), changed.map { it.quantity })
        assertEquals("1199.50 EUR", cart.totals(changed).first.get())
        assertFalse(cart.totals(changed).second.isPresent)

        // Removing the first item, the sofa, leaves only the chair.
        cart.remove(changed[0]).blockingAwait()
        assertEquals(listOf("Bergen chair"), cart.items().blockingGet().map { it.configuration.furniture().name() })

        cart.removeAll().blockingAwait()
        assertTrue(cart.items().blockingGet().isEmpty())
        // An empty cart has no total at all rather than a zero amount.
        assertFalse(cart.totals(emptyList()).first.isPresent)
    }
}
