package com.talrerel.osmose.android.activities

import android.app.Activity
import android.support.v7.view.menu.ActionMenuItemView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem

/** What a shop user does in the catalogue, the bookmarks and the cart, tap by tap. */
internal class ShopSteps(private val driver: AppDriver) {

    /** The drawer's catalogue, then the catalogue [catalog] and its category [category]. */
    fun openCategory(home: Activity, catalog: String, category: String): Activity {
        val screen = driver.openDrawerItem(home, NavigationItem.Type.CATALOG)!!
        tapText(screen, catalog)
        tapText(screen, category)
        return screen
    }

    /** Back to the parent of the category shown (the catalogue's bottom back button). */
    fun back(screen: Activity) {
        screen.findViewById<View>(com.talrerel.osmose.android.medley.R.id.fragment_catalog_back_button).performClick()
        driver.idle()
    }

    /** Taps the button [buttonId] of the catalogue row that shows [product]. */
    fun tapOnProduct(screen: Activity, product: String, buttonId: Int) {
        if (!driver.waitUntil(10_000) { textView(screen.window.decorView, product) != null }) throw AssertionError(AppDriver.screen(screen))
        val row = rowOf(textView(screen.window.decorView, product)!!)
        row.findViewById<View>(buttonId).performClick()
        // The app stores the change in the background and tells it with a message that queues
        // behind the last one (on the test's paused clock): the user's next tap comes 2 s later.
        driver.waitUntil(2_000) { false }
    }

    /** Taps the list row (or button) that shows [text], once it is on screen. */
    fun tapText(screen: Activity, text: String) {
        if (!driver.waitUntil(10_000) { textView(screen.window.decorView, text) != null }) throw AssertionError(AppDriver.screen(screen))
        var view: View? = textView(screen.window.decorView, text)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        driver.idle()
    }

    /** The names shown in the list [listId] of [screen], laid out. */
    fun texts(screen: Activity, listId: Int, textId: Int): List<String> {
        val list = screen.findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 4000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(textId)?.text?.toString() }
    }

    /** Taps the item [itemId] of the contextual (selection) bar. */
    fun tapActionItem(screen: Activity, itemId: Int) {
        val item = views(screen.window.decorView).filterIsInstance<ActionMenuItemView>().first { it.itemData.itemId == itemId }
        item.performClick()
        driver.idle()
    }

    private fun rowOf(view: View): View {
        var row = view
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    private fun textView(root: View, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }
}
