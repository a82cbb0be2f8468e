/*
 * Drives a CatalogNavigator subclass inside a FragmentActivity built by Robolectric. Screens are
 * pushed with jumpTo and navigate, popped with goBack and cut back with navigateTo, and the stack
 * is then written to a Bundle and read by a second navigator. The ContentSupplier records each
 * item it is told is displayed, so its list shows the order in which screens appeared. Each
 * screen's fragment is tagged with the screen's name, which lets the test find it in the
 * activity's fragment manager.
 */
package com.talrerel.osmose.android.navigation.chooser

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import com.talrerel.osmose.android.framework.controllers.ContentSupplier
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.util.ViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Going down and back up a navigation: one screen shown at a time, the stack kept in saved states. */
@RunWith(RobolectricTestRunner::class)
class CatalogNavigatorTest {
    /**
     * Screen is a data class, so a Screen built anew with the same name equals the one pushed
     * earlier. The assertions on current(), previous() and the displayed list depend on this.
     */
    private data class Screen(val name: String) : CatalogNavigator.NavigationItem {
        override fun isFilterable() = false
    }

    private class Navigator(state: Bundle?, container: Int, supplier: ContentSupplier, activity: FragmentActivity) :
        CatalogNavigator(state, container, supplier, CatalogNavigator.FragmentManagerProvider { activity.supportFragmentManager },
            BaseController.ControllerInstanceKey.CATALOG_IN_ACTIVITY) {
        override fun createTag(navigationItem: CatalogNavigator.NavigationItem) = (navigationItem as Screen).name
        // Every screen gets an empty Fragment. The test only checks that a fragment exists under
        // the right tag.
        override fun createFragment(navigationItem: CatalogNavigator.NavigationItem): Fragment = Fragment()
    }

    private val displayed = ArrayList<Any>()
    private val supplier = object : ContentSupplier {
        override fun onItemDisplayed(item: Any, direction: ViewUtils.Direction) {
            displayed.add(item)
        }
        override fun refreshButtons(item: Any) {}
        override fun updateTitle() {}
    }

    @Test
    fun screensStackUpAndComeBack() {
        // Robolectric's setup() takes the activity through creation to the resumed state before
        // any fragment is added.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The container gets an id and becomes the content view before the navigator is built,
        // because the navigator receives only that id.
        val container = FrameLayout(activity).apply { id = 0x7f0a0fff }
        activity.setContentView(container)
        val navigator = Navigator(null, container.id, supplier, activity)
        val catalog = Screen("catalog")
        navigator.jumpTo(catalog, ViewUtils.AnimationMode.INSTANT)
        navigator.navigate(Screen("sofas"))
        navigator.navigate(Screen("corner sofas"))

        assertEquals(Screen("corner sofas"), navigator.current())
        assertTrue(activity.supportFragmentManager.findFragmentByTag("corner sofas") != null)
        // goBack returns true because a screen was popped. It also reports sofas to the supplier a
        // second time, which is why sofas appears twice in the displayed list.
        assertTrue(navigator.goBack())
        assertEquals(Screen("sofas"), navigator.current())
        assertTrue(activity.supportFragmentManager.findFragmentByTag("sofas") != null)

        navigator.navigate(Screen("armchairs"))
        // Calling navigateTo with the root item cuts the stack back to it. Afterwards the
        // navigator is at its root, goBack returns false, and a later previous() finds the catalog
        // directly under the next screen.
        navigator.navigateTo(catalog)
        assertTrue(navigator.isAtRoot())
        assertFalse(navigator.goBack())
        assertEquals(listOf(catalog, Screen("sofas"), Screen("corner sofas"), Screen("sofas"), Screen("armchairs"), catalog), displayed)

        navigator.navigate(Screen("tables"))
        val state = Bundle()
        navigator.saveState(state)
        // The second navigator gets the saved state instead of null. Its stack is the catalog with
        // tables on top.
        val restored = Navigator(state, container.id, supplier, activity)
        assertEquals(Screen("tables"), restored.current())
        assertEquals(catalog, restored.previous())
        assertFalse(restored.shouldRestore(true))
    }
}
