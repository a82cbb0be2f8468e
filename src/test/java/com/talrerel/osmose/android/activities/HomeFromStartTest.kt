package com.talrerel.osmose.android.activities

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeFromStartTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        driver.idle()
    }

    private fun describe(i: android.content.Intent?): String = if (i == null) "none" else i.component?.className + " " + i.extras?.keySet()?.map { it + "=" + i.extras!!.get(it) }

    private fun dump(v: View, indent: String): String = indent + v.javaClass.simpleName + "#" + (if (v.id > 0) v.resources.getResourceEntryName(v.id) else "") + " " + v.visibility + " " + v.width + "x" + v.height + (if (v is android.widget.TextView) " '" + v.text + "'" else "") + "\n" + (if (v is android.view.ViewGroup) (0 until v.childCount).joinToString("") { dump(v.getChildAt(it), indent + "  ") } else "")

    @Test
    fun explore() {
        val home = driver.startToHome()
        driver.waitUntil(3000) { false }
        val pager = home.findViewById<FixedViewPager>(R.id.fragment_home_photopager)
        val img = pager.getChildAt(0)
        tap(img, img.width / 2f, img.height / 2f)
        driver.waitUntil(3000) { false }
        println(AppDriver.screen(home))
        home.findViewById<View>(R.id.item_popup_infos)?.let { it.performClick(); driver.idle() }
        println("INFOS " + describe(shadowOf(home).nextStartedActivity))
        pager.currentItem = 1
        driver.idle()
        println(AppDriver.screen(home))
        val shortcuts = home.findViewById<LinearLayout>(R.id.fragment_home_shortcuts)
        shortcuts.getChildAt(0).performClick()
        driver.waitUntil(5000) { shadowOf(home).peekNextStartedActivity() != null }
        println("SHORTCUT " + describe(shadowOf(home).nextStartedActivity))
        home.findViewById<View>(R.id.fragment_home_secondary_button).performClick()
        driver.waitUntil(3000) { false }
        println("SECONDARY " + AppDriver.screen(home))
        val grid = home.findViewById<android.view.ViewGroup>(R.id.fragment_home_secondary_container)
        println("grid " + grid.visibility + " " + grid.childCount + " " + (grid.getChildAt(0) as? android.view.ViewGroup)?.let { dump(it, "") })
        home.findViewById<View>(R.id.fragment_home_search_button).performClick()
        println("SEARCHBTN " + describe(shadowOf(home).nextStartedActivity))
        println(NavigationItem.build(home as BaseActivity).sorted().map { it.type })
        for (t in NavigationItem.Type.values()) {
            if (NavigationItem.findByType(t) == null) { println("no $t"); continue }
            driver.tapDrawerItem(home, t)
            println("$t -> " + describe(shadowOf(home).nextStartedActivity))
        }
    }
}
