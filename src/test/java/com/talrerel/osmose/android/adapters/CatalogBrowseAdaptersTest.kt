package com.talrerel.osmose.android.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.talrerel.osmose.android.controllers.ui.catalog.CatalogListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.views.catalog.CatalogView
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.error.ErrorHandler
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.style.PhotoStyle
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import java.lang.reflect.Proxy
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Going down the catalogue's lists: a catalog, then a category, then its furnitures. */
@RunWith(RobolectricTestRunner::class)
class CatalogBrowseAdaptersTest {
    private lateinit var fragment: Fragment

    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        DataLayer.instance().invalidate()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(
            mapOf("id" to 1L, "name" to "Living room", "position" to 1L, "is_default" to true, "currency" to "EUR"),
            mapOf("id" to 2L, "name" to "Dining room", "position" to 2L, "is_default" to false)))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 11L, "parent_id" to -1L, "name" to "Armchairs", "catalog_id" to 1L, "position" to 2L)))
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "OSLO-3", "category_id" to 10L, "catalog_id" to 1L,
                "position" to 1L, "price" to "899", "is_displayable" to true)))
        // The application's model settings: references shown, prices as "<price> <currency>".
        Model.init(stand { method, args ->
            if (method == "priceAsStringWithMoneySymbol") "${(args[1] as BigDecimal).toPlainString()} ${(args[0] as Catalog).safeCurrency()}"
            else ""
        }, stand { _, _ -> "" }, stand { _, _ -> false })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
    }

    private inline fun <reified T> stand(noinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            if (method.returnType == Void.TYPE) null else answer(method.name, args ?: emptyArray())
        } as T

    @After
    fun close() = Database.close()

    private fun show(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val recycler = RecyclerView(fragment.activity!!)
        recycler.layoutManager = LinearLayoutManager(fragment.activity)
        recycler.adapter = adapter
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 4000)
        return recycler
    }

    @Test
    fun aCatalogThenACategoryThenItsFurnitures() {
        val catalogs = CatalogAdapter(fragment)
        val picked = ArrayList<Catalog>()
        catalogs.listeners.add(object : CatalogListener {
            override fun onCatalogClicked(catalog: Catalog) {
                picked.add(catalog)
            }
        })
        catalogs.setItems(DataLayer.catalogs().catalogs(false).map { catalogs.CatalogItem(it) } + catalogs.CatalogItem(true, 48))
        val catalogList = show(catalogs)
        assertEquals(2, catalogs.getDataCount())
        assertEquals("Living room", (catalogList.getChildAt(0).findViewById<TextView>(R.id.item_catalog_name)).text.toString())
        catalogList.getChildAt(0).performClick()
        catalogList.getChildAt(2).performClick()
        assertEquals(listOf("Living room"), picked.map { it.name() })

        val categories = CategoryAdapter(fragment, CategoryAdapter.DisplayMode.NO_PHOTO, CategoryAdapter.LabelStyle.SIMPLE,
            PhotoStyle.FIT_CENTER, emptyList())
        val selected = ArrayList<Category>()
        categories.listeners.add(object : CatalogView {
            override fun onCategorySelected(category: Category) {
                selected.add(category)
            }
            override fun refreshRecycler() {}
        })
        val roots = DataLayer.categoryData().getRootCategories(picked[0]).toList().blockingGet()
        categories.setItems(roots.map { categories.createItem(it, null) })
        val categoryList = show(categories)
        // Armchairs holds nothing: it is not listed.
        assertEquals(1, categoryList.childCount)
        assertEquals("Sofas", categoryList.getChildAt(0).findViewById<TextView>(R.id.item_category_name).text.toString())
        categoryList.getChildAt(0).performClick()
        assertEquals(listOf("Sofas"), selected.map { it.name() })

        val errors = ArrayList<ErrorConverter.TalrerelError>()
        val children = CategoryChildAdapter(fragment, object : ErrorHandler {
            override fun onError(error: ErrorConverter.TalrerelError) {
                errors.add(error)
            }
        }, picked[0], PhotoStyle.FIT_CENTER, false)
        val furnitures = DataLayer.furnitures().fromCategories(selected, Optional.absent(), Optional.absent(),
            FurnitureData.DisplayableRule.ALL, FurnitureData.RoomRule.EXCLUDE_ROOMS).toList().blockingGet()
        children.setItems(furnitures.map { children.itemFor(it) } + children.CategoryChildItem(true, 48))
        val childList = show(children)
        val cell = childList.getChildAt(0)
        assertEquals("Oslo sofa", cell.findViewById<TextView>(R.id.item_category_child_name).text.toString())
        assertEquals("OSLO-3", cell.findViewById<TextView>(R.id.item_category_child_reference).text.toString())
        assertEquals("899 EUR", cell.findViewById<TextView>(R.id.item_category_child_price).text.toString())
        assertEquals(false, children.hasNoItems())
    }
}
