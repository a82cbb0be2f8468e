package com.talrerel.osmose.android.activities

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.talrerel.osmose.android.activities.home.HomeFragment
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home shows the catalogue's slides, its buttons, and the shortcuts of the home page shown, which it follows. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before
    fun data() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val db = Database.instance()!!.cacheDb()
        SyncTables.store(db, Table.CATALOGS, listOf(
            mapOf("id" to 1L, "name" to "Main", "position" to 1L, "is_default" to true, "primary_binding_id" to 12L)))
        SyncTables.store(db, Table.CATEGORIES, listOf(
            mapOf("id" to 12L, "parent_id" to -1L, "name" to "Sofas", "catalog_id" to 1L, "position" to 1L)))
        SyncTables.store(db, Table.TRENDS, listOf(
            mapOf("id" to 1L, "catalog_id" to 1L, "title" to "Oslo", "url" to "files/a.png", "position" to 1L)))
        SyncTables.store(db, Table.HOMEPAGES, listOf(
            mapOf("id" to 2L, "catalog_id" to 1L, "title" to "Living", "url" to "files/b.png", "position" to 1L,
                "shortcuts" to """[{"type":"NEXT_PAGE"},{"type":"CATEGORY","target_id":12}]"""),
            mapOf("id" to 3L, "catalog_id" to 1L, "title" to "Dining", "url" to "files/c.png", "position" to 2L)))
        DataLayer.instance().invalidate()
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun homeShowsSlidesButtonsAndFollowsAShortcut() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentByTag("HomeFragmentTag") is HomeFragment)
        val pager = activity.findViewById<FixedViewPager>(R.id.fragment_home_photopager)
        assertEquals(3, pager.adapter!!.count)
        // The primary button opens the category the catalog binds; the secondary one the slides.
        val primary = activity.findViewById<Button>(R.id.fragment_home_primary_button)
        val secondary = activity.findViewById<Button>(R.id.fragment_home_secondary_button)
        assertEquals(View.VISIBLE, primary.visibility)
        assertEquals("Sofas", primary.text.toString())
        assertEquals(activity.getString(R.string.trends), secondary.text.toString())

        // The trend comes first, then the home page and its shortcuts; NEXT_PAGE goes on from it.
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val shortcuts = activity.findViewById<LinearLayout>(R.id.fragment_home_shortcuts)
        assertEquals(2, shortcuts.childCount)
        val next = shortcuts.getChildAt(0) as Button
        assertEquals(activity.getString(R.string.home_shortcut_next_page), next.text)
        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)

        secondary.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_home_secondary_container).visibility)
    }
}
