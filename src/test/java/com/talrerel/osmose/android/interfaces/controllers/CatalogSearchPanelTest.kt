/*
 * Runs the catalogue search panel against a real cache database filled with a small catalog: one
 * catalog, one category, one datasheet field and two furnitures. The test builds a fields delegate
 * over that catalog's fields and attaches it to the inflated search panel layout. It checks the
 * number of search fields and how the changed flag rises and clears. It also checks that typed
 * text filters the furnitures and that the validate and reset buttons run their callbacks.
 */
package com.talrerel.osmose.android.interfaces.controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.common.base.Optional
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The catalogue's search panel: the catalog's fields go into the search, what is typed filters the
 * furnitures, and the results are reloaded only when the search changed.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogSearchPanelTest {
    /**
     * The database is initialized over the Robolectric application before the data layer is
     * invalidated and rows are stored, so the reads in the test see only these rows.
     */
    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        // Invalidated before storing, so the data layer reads the rows stored below rather than
        // anything it held before.
        DataLayer.instance().invalidate()
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(mapOf("id" to 1L, "name" to "Living", "position" to 1L, "is_default" to true)))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 10L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.PRODUCT_SHEET_FIELD, listOf(
            mapOf("id" to 7L, "catalog_id" to 1L, "name" to "Material", "position" to 1L)))
        // Two sofas in the same category and catalog, so a text search can keep one and drop the
        // other.
        SyncTables.store(db, Table.FURNITURES, listOf(
            mapOf("id" to 100L, "name" to "Oslo sofa", "reference" to "A-1", "category_id" to 10L, "catalog_id" to 1L, "position" to 1L),
            mapOf("id" to 101L, "name" to "Nara sofa", "reference" to "A-2", "category_id" to 10L, "catalog_id" to 1L, "position" to 2L)))
    }

    /**
     * Closing the database after each test lets the next test initialize a fresh one.
     */
    @After
    fun close() = Database.close()

    @Test
    fun typedTextFiltersTheFurnituresAndMarksTheSearchChangedOnce() {
        val catalog = DataLayer.catalogs().catalogById(1L)!!
        val fields = DataLayer.furnitureFields().forCatalog(catalog)
        // The delegate fixes its hints, labels and one input and column per field, and takes its
        // field lists and advanced-search flag from the catalog's fields.
        val panel = object : BaseNavigationController.FieldsDelegate() {
            override fun simpleHint(context: Context, field: Field) = "search"
            override fun simpleLabel(context: Context, field: Field) = ""
            override fun advancedHint(context: Context, field: Field) = ""
            override fun advancedLabel(context: Context, field: Field) = "Material"
            override fun isAvailable() = true
            override fun inputCount(field: Field, advanced: Boolean) = 1
            override fun columnCount(field: Field?, value: Boolean) = 1
            override fun hasAdvancedSearch() = fields.hasAdvancedSearch()
            override fun advancedFields(): List<Field> = fields.advancedFields()
            override fun simpleFields(): List<Field> = fields.simpleFields()
        }
        val search = FurnitureSearch()
        var launched = 0
        // The launch callback counts its runs so the validate button can be checked, and the reset
        // callback clears the search.
        panel.setUp(search, DUMMY_CONTROLLER, true, false, Runnable { launched++ }, Runnable { search.reset() }, Runnable {})
        val context = RuntimeEnvironment.getApplication()
        // The theme is set before inflating so the layout's themed attributes resolve.
        context.setTheme(R.style.AppTheme)
        val root = FrameLayout(context)
        LayoutInflater.from(context).inflate(R.layout.utils_search_panel, root, true)
        panel.attach(root, null)
        // INSTANT opens the panel without animation, so the fields are present right away;
        // refreshFields then puts them into the search.
        panel.setOpen(true, ViewUtils.AnimationMode.INSTANT)
        panel.refreshFields()

        // The simple text field and the catalog's datasheet field are the search's fields.
        assertEquals(2, search.fields().size)
        // categoryChanged reports a pending change once and clears it, so a second call right
        // after returns false.
        assertTrue(panel.categoryChanged())
        assertFalse(panel.categoryChanged())

        // The simple field is shown; typing in it fills the search.
        val inputs = root.findViewById<LinearLayout>(R.id.search_panel_fields)
        // The first EditText in child order is the simple text field.
        val input = firstEditText(inputs)!!
        input.setText("oslo")
        assertTrue(search.isActivated())
        // Typing raises the changed flag again, and it is again cleared by the first read.
        assertTrue(panel.categoryChanged())
        assertFalse(panel.categoryChanged())

        val category = DataLayer.categoryData().getCategory(10L)!!
        // Only "Oslo sofa" matches "oslo"; "Nara sofa" is dropped by the search's text field.
        val found = DataLayer.furnitures().fromCategories(listOf(category), Optional.of(search), Optional.absent(),
            FurnitureData.DisplayableRule.ALL, FurnitureData.RoomRule.EXCLUDE_ROOMS).map { it.name() }.toList().blockingGet()
        assertEquals(listOf("Oslo sofa"), found)

        root.findViewById<View>(R.id.search_panel_validate).performClick()
        assertEquals(1, launched)
        root.findViewById<View>(R.id.search_panel_reset).performClick()
        assertFalse(search.isActivated())
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none.
     */
    private fun firstEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) firstEditText(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    private companion object {
        /**
         * Proxy.newProxyInstance needs an interface, and every method of this proxy returns null;
         * a call to a method with a primitive return type would fail when unboxing that null.
         */
        val DUMMY_CONTROLLER: BaseNavigationController<*, *, *> =
            java.lang.reflect.Proxy.newProxyInstance(
                BaseNavigationController::class.java.classLoader, arrayOf(BaseNavigationController::class.java)
            ) { _, _, _ -> null } as BaseNavigationController<*, *, *>
    }
}
