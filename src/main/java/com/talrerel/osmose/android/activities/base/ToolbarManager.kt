package com.talrerel.osmose.android.activities.base

import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.talrerel.osmose.android.medley.R

/**
 * The toolbar and the navigation drawer of a BaseActivity: the drawer toggle on the toolbar's
 * home button, and the title shown while the drawer is open (the activity's own title comes back
 * when it closes).
 */
class ToolbarManager(private val activity: AppCompatActivity, val view: ToolbarView) {

    /** The views of the base layout that the toolbar manager drives. */
    class ToolbarView(root: View) {
        val drawerLayout: DrawerLayout = root.findViewById(R.id.activity_base_drawer_layout)
        val toolbarView: Toolbar = root.findViewById(R.id.activity_base_toolbar)
        val drawerView: View = root.findViewById(R.id.activity_base_drawer)
        val drawerList: RecyclerView = root.findViewById(R.id.activity_base_drawer_list)
    }

    private var openedDrawerTitle: CharSequence? = null
    private var closedTitle: CharSequence? = null

    val drawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
        activity, view.drawerLayout, view.toolbarView, R.string.drawer_open, R.string.drawer_close) {
        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            closedTitle = activity.title
            openedDrawerTitle?.let { activity.title = it }
            activity.invalidateOptionsMenu()
        }

        override fun onDrawerClosed(drawerView: View) {
            super.onDrawerClosed(drawerView)
            closedTitle?.let { activity.title = it }
            activity.invalidateOptionsMenu()
        }
    }

    init {
        activity.setSupportActionBar(view.toolbarView)
        view.drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
    }

    /** The title shown while the drawer is open. */
    fun setOpenedDrawerTitle(title: CharSequence) {
        openedDrawerTitle = title
    }

    val isDrawerOpen: Boolean
        get() = view.drawerLayout.isDrawerOpen(view.drawerView)

    fun openDrawer() = view.drawerLayout.openDrawer(view.drawerView)

    fun closeDrawer() = view.drawerLayout.closeDrawer(view.drawerView)

    /** With [enabled] false the drawer stays shut and the home button shows no drawer indicator. */
    fun setDrawerEnabled(enabled: Boolean) {
        view.drawerLayout.setDrawerLockMode(
            if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawerToggle.isDrawerIndicatorEnabled = enabled
    }
}
