package com.talrerel.osmose.android.activities

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.activities.home.HomeFragmentViewButtons
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * From the program's start, the home shows the sample catalogue's slides (its trend, then its two
 * home pages) and its buttons; the sofa's point on the trend's photo opens the sofa's datasheet, a
 * home page's shortcuts its category and the next page, and the trends button the grid of slides,
 * whose pick is shown (the catalogs button's path is CatalogActivityTest's).
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @get:Rule val app = AppDriver.Session()
    private val server get() = app.server
    private val driver get() = app.driver

    @Test
    fun homeShowsTheSlidesAndButtonsAndLeadsToTheirScreens() {
        val home = driver.startToHome() as HomeActivity
        val pager = home.findViewById<FixedViewPager>(R.id.fragment_home_photopager)
        assertEquals(3, pager.adapter!!.count)
        // The default catalogue has main categories: the primary button opens them; the secondary, the slides.
        assertEquals(home.getString(R.string.catalogs), home.findViewById<Button>(R.id.fragment_home_primary_button).text)
        val trends = home.findViewById<Button>(R.id.fragment_home_secondary_button)
        assertEquals(home.getString(R.string.trends), trends.text)

        // The sofa's point sits at the middle of the trend's photo (stubs/catalog-server), shown once loaded.
        var photo: View? = null
        assertTrue(driver.waitUntil {
            photo = (0 until pager.childCount).map { pager.getChildAt(it) }
                .firstOrNull { it is InteractiveImageView && it.isAttachedToWindow && it.top == 0 && it.left == pager.scrollX && it.drawable != null && it.background == null }
            photo != null
        })
        // Its point is placed once the photo's size is known: tapped again until the sofa shows.
        assertTrue(driver.waitUntil {
            tap(photo!!, photo!!.width / 2f, photo!!.height / 2f)
            driver.waitUntil(2_000) { home.findViewById<TextView>(R.id.item_popup_name)?.takeIf { it.isShown }?.text == "Oslo sofa" }
        })
        // Its info button opens the sofa's datasheet, titled with the home.
        home.findViewById<View>(R.id.item_popup_infos).performClick()
        val datasheet = driver.followNextStarted(home) as CatalogActivity
        assertTrue(driver.waitUntil { textViews(datasheet.window.decorView).any { it.text == "OSL-3S" } })
        val texts = textViews(datasheet.window.decorView).map { it.text.toString() }
        assertEquals(listOf(home.getString(R.string.title_activity_home), "Oslo sofa"), texts.take(2))

        // The first home page's shortcuts: "See the products" opens the category it names (Sofas).
        pager.currentItem = 1
        driver.idle()
        val shortcuts = home.findViewById<ViewGroup>(R.id.fragment_home_shortcuts)
        assertEquals(listOf("See the products", "See in 3D", "Next"), (0 until shortcuts.childCount).map { (shortcuts.getChildAt(it) as Button).text.toString() })
        shortcuts.getChildAt(0).performClick()
        assertTrue(driver.waitUntil { shadowOf(home).peekNextStartedActivity() != null })
        val category = catalogItemOf(shadowOf(home).nextStartedActivity)
        assertEquals(CatalogItem.CatalogItemType.DIRECT_CHILDREN, category.type)
        assertEquals("Sofas", category.category.get().name)
        // "Next" goes on to the second home page and its shortcuts.
        shortcuts.getChildAt(2).performClick()
        driver.idle()
        assertEquals(2, pager.currentItem)
        assertEquals("See the products", (shortcuts.getChildAt(0) as Button).text.toString())

        // The trends button shows every slide; the one picked is shown (the trend: no shortcut).
        trends.performClick()
        driver.idle()
        val grid = home.findViewById<View>(R.id.fragment_home_secondary_container)
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(listOf("Oslo living room", "Living room", "Armchairs"), textViews(grid).map { it.text.toString() })
        (textViews(grid)[0].parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, grid.visibility)
        assertEquals(0, shortcuts.childCount)
    }

    @Test
    fun theHomeButtonsRestoredFromAStateSavedWithNoPanelOpenShowNoPanel() {
        val home = driver.startToHome()
        // With no panel open the home saves no panel (SaveState): restored from that, none opens.
        val buttons = HomeFragmentViewButtons()
        buttons.attach(home.window.decorView, Bundle())
        assertFalse(buttons.hasNavigationState())
        buttons.detach()
    }

    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        driver.idle()
    }

    private fun catalogItemOf(intent: Intent): CatalogItem {
        assertEquals(CatalogActivity::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra("CATALOG_ITEM_KEY") as CatalogItem
    }

    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
