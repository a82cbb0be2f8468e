package com.talrerel.osmose.android.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ActionMode
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.talrerel.osmose.android.activities.base.ToolbarManager
import com.talrerel.osmose.android.activities.catalog.FragmentFactory
import com.talrerel.osmose.android.activities.fragments.projects.ProjectsFragmentFactory
import com.talrerel.osmose.android.controllers.common.ControllerInstances
import com.talrerel.osmose.android.drawer.adapter.DrawerListAdapter
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.f.selection.DrawerListener
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface
import com.talrerel.osmose.android.interfaces.activities.BaseActivityListener
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.video.VideoFragment
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.CroutonBuilder
import com.talrerel.osmose.android.util.FragmentUtils
import com.talrerel.osmose.android.util.ProjectFilePicker
import com.talrerel.osmose.android.util.StoreModeScreen
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.error.ErrorHandler
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import de.keyboardsurfer.android.widget.crouton.Configuration as CroutonConfiguration
import de.keyboardsurfer.android.widget.crouton.Crouton
import java.util.ArrayList
import java.util.EnumMap

/**
 * Parent of every menu activity: the toolbar and the navigation drawer built from
 * [NavigationItem.build], the drawer's click dispatch, the controllers named by
 * [startedControllers] (bound here, looked up with [getController]), the content fragment, the
 * toolbar menus, help, messages and the subscriptions tied to the activity.
 */
abstract class BaseActivity : AppCompatActivity(), BaseActivityInterface, ErrorHandler, DrawerListener,
    Toolbar.OnMenuItemClickListener {

    /** What the toolbar's home button does: open the drawer, or go back. */
    enum class HomeBehavior {
        DRAWER,
        BACK
    }

    // region Cached resource flags (read once, then reused; see BaseController and NavigationItem)

    @JvmField
    var isLandscape: Boolean? = null

    @JvmField
    var useConfiguratorBottomUI: Boolean? = null

    var isTablet: Boolean? = null

    // endregion

    /** Null when the layout has no toolbar (never for the base layout). */
    var toolbarManager: ToolbarManager? = null
        private set

    /** Subscriptions that live as long as the activity (see [unsubscribeOnDestroy]). */
    val subscriptions = SubscriptionHelper()

    /** Container drawn above the content, for views that must cover the whole screen. */
    var overlayContainer: ViewGroup? = null
        private set

    private val controllers = EnumMap<ControllerInstanceKey, BaseController>(ControllerInstanceKey::class.java)
    private val listeners = ArrayList<BaseActivityListener>()
    private val menus = ArrayList<Int>()
    private var hasContent = true
    private var drawerAdapter: DrawerListAdapter? = null
    private var currentNavigationItem: NavigationItem? = null
    private var homeBehavior = HomeBehavior.DRAWER
    private var actionMode: ActionMode? = null

    // region Life cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        overlayContainer = findViewById(R.id.activity_base_overlay_container)

        val manager = ToolbarManager(this, ToolbarManager.ToolbarView(findViewById(R.id.activity_base_drawer_layout)))
        manager.view.toolbarView.setOnMenuItemClickListener(this)
        toolbarManager = manager

        val adapter = DrawerListAdapter(this)
        adapter.addListener(this)
        manager.view.drawerList.layoutManager = LinearLayoutManager(this)
        manager.view.drawerList.adapter = adapter
        drawerAdapter = adapter
        // The drawer lists the entries this configuration enables, in their position order.
        val items = NavigationItem.build(this)
        items.sort()
        adapter.updateDataSet(items.map { DrawerListAdapter.create(it) })
        if (hideNavigationDrawer()) {
            manager.setDrawerEnabled(false)
        }
        manager.view.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) = closeDrawerContent()
        })

        // Controllers are created, bound and given back their saved state before any fragment
        // asks for them.
        for (key in startedControllers()) {
            val controller = ControllerInstances.create(key) ?: continue
            controller.bind(this)
            controller.onRetrieveInstanceState(savedInstanceState)
            controllers[key] = controller
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        toolbarManager?.drawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        toolbarManager?.drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onStart() {
        super.onStart()
        // Subclasses set the current entry before calling this.
        drawerAdapter?.let { adapter ->
            adapter.clearSelection()
            val position = adapter.currentItems.indexOfFirst { (it as DrawerListAdapter.ItemHolder).content() == currentNavigationItem }
            if (position >= 0) {
                adapter.toggleSelection(position)
            }
            adapter.notifyDataSetChanged()
        }
        controllers.values.forEach { it.onStart2() }
    }

    /** True while the activity is resumed: dialogs can be shown and other screens started. */
    var isReady: Boolean = false
        private set

    override fun onResume() {
        super.onResume()
        isReady = true
        controllers.values.forEach { it.onResume() }
        // Store mode: the screen kept on in its hours, the app restarted after its minutes.
        StoreModeScreen.applyStoreMode(this)
        StoreModeScreen.onActivityResumed(this)
    }

    override fun onPause() {
        isReady = false
        controllers.values.forEach { it.onPause2() }
        StoreModeScreen.onActivityPaused(this)
        super.onPause()
    }

    override fun onStop() {
        controllers.values.forEach { it.onStop() }
        super.onStop()
    }

    /** A permission asked through [com.talrerel.osmose.android.util.PermissionRequester]: its held action runs once granted. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (!com.talrerel.osmose.android.util.PermissionRequester.onPermissionsResult(this, requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        controllers.values.forEach { it.onSaveInstanceState2(outState) }
    }

    override fun onDestroy() {
        controllers.values.forEach { it.unbind() }
        controllers.clear()
        if (unsubscribeOnDestroy()) {
            subscriptions.unsubscribe()
        }
        Crouton.clearCroutonsForActivity(this)
        super.onDestroy()
    }

    // endregion

    // region Controllers

    /**
     * The keys of the controllers this activity starts. Subclasses add theirs to the list the
     * base returns: the drawer's own controllers, when the drawer shows the catalog, search or
     * projects in place (interactive menu).
     */
    open fun startedControllers(): MutableList<ControllerInstanceKey> {
        val keys = ArrayList<ControllerInstanceKey>()
        if (NavigationItem.findByType(NavigationItem.Type.CATALOG)?.isEnabled == true) {
            keys.add(ControllerInstanceKey.CATALOG_IN_DRAWER)
            keys.add(ControllerInstanceKey.DATASHEET_IN_DRAWER)
        }
        if (NavigationItem.findByType(NavigationItem.Type.SEARCH)?.isEnabled == true) {
            keys.add(ControllerInstanceKey.CATALOG_SEARCH_IN_DRAWER)
            keys.add(ControllerInstanceKey.DATASHEET_SEARCH_IN_DRAWER)
        }
        if (NavigationItem.findByType(NavigationItem.Type.PROJECTS)?.isEnabled == true) {
            keys.add(ControllerInstanceKey.PROJECTS_IN_DRAWER)
        }
        return keys
    }

    /** Throws when [key] was not started by this activity. */
    override fun getController(key: ControllerInstanceKey): BaseController =
        controllers[key] ?: throw IllegalStateException("$key is not started by ${javaClass.simpleName}")

    // endregion

    // region Fragments and listeners

    /** Replaces the content of the activity by [fragment]. */
    override fun actionBarHeight(): Int = getActionBarHeight()

    override fun resetScreenHelp(key: String) {
        if (ArrayList(listeners).any { it is BaseFragment && it.showShowcase(key) }) {
            AppPreferences.resetBoolean(key)
        }
    }

    /** The controller started for [key] (the navigation screens' name for [getController]). */
    fun controllerFor(key: ControllerInstanceKey): BaseController = getController(key)

    /** Same as [refreshContent]. */
    fun refresh(vararg refreshables: ControllerApp.Refreshable) = refreshContent(*refreshables)

    /** Reports [error] (an unexpected condition a screen met), without showing it. */
    fun report(error: ErrorConverter.TalrerelError) = error.report()

    fun setFragment(fragment: android.support.v4.app.Fragment, tag: String) {
        FragmentUtils.replaceFragment(supportFragmentManager, fragment, tag)
    }

    override fun register(listener: BaseActivityListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            listeners.sortWith(Comparator { a, b -> b.priority().compareTo(a.priority()) })
        }
    }

    override fun unregister(listener: BaseActivityListener) {
        listeners.remove(listener)
    }

    /** Asks every registered part to reload what depends on [refreshables]. */
    fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        for (listener in ArrayList(listeners)) {
            listener.refreshContent(*refreshables)
        }
    }

    /** Closes the running action mode; true when there was one. */
    fun closeActionMode(): Boolean {
        val mode = actionMode ?: return false
        mode.finish()
        actionMode = null
        return true
    }

    override fun onSupportActionModeStarted(mode: ActionMode) {
        super.onSupportActionModeStarted(mode)
        actionMode = mode
    }

    override fun onSupportActionModeFinished(mode: ActionMode) {
        super.onSupportActionModeFinished(mode)
        if (actionMode === mode) {
            actionMode = null
        }
    }

    override fun onBackPressed() {
        if (closeActionMode()) {
            return
        }
        val manager = toolbarManager
        if (manager != null && manager.isDrawerOpen) {
            // A part shown in the drawer may go back in its own navigation first.
            if (listeners.none { it.isInDrawer() && it.onBackPressedInDrawer() }) {
                manager.closeDrawer()
            }
            return
        }
        if (listeners.any { !it.isInDrawer() && it.onBackPressed() }) {
            return
        }
        if (listeners.all { it.authorizeActivityClosing() }) {
            exit()
        }
    }

    /** Leaves the activity, when nothing handled the back key. */
    open fun exit() {
        super.onBackPressed()
    }

    // endregion

    // region Toolbar, menus and drawer

    /** Adds a menu resource to the toolbar; its clicks come to [onMenuItemClick]. */
    fun addMenu(menuRes: Int) {
        menus.add(menuRes)
        invalidateOptionsMenu()
    }

    /** The toolbar is the action bar, which fills its menu here: with the menus added by [addMenu]. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menus.forEach { menuInflater.inflate(it, menu) }
        setHasContent(hasContent)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean = false

    /** The items of the menus added by [addMenu] act on the screen's content: they show only with it. */
    override fun setHasContent(hasContent: Boolean) {
        this.hasContent = hasContent
        val menu = toolbarManager?.view?.toolbarView?.menu ?: return
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = hasContent
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && homeBehavior == HomeBehavior.BACK) {
            onBackPressed()
            return true
        }
        if (toolbarManager?.drawerToggle?.onOptionsItemSelected(item) == true) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setDrawerHomeBehavior(behavior: HomeBehavior) {
        homeBehavior = behavior
        val manager = toolbarManager ?: return
        manager.drawerToggle.isDrawerIndicatorEnabled = behavior == HomeBehavior.DRAWER
        if (behavior == HomeBehavior.BACK) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            manager.drawerToggle.toolbarNavigationClickListener = View.OnClickListener { onBackPressed() }
        }
    }

    /** The drawer entry of this screen, marked in the drawer; null marks none. */
    fun setCurrentNavigationItem(item: NavigationItem?) {
        currentNavigationItem = item
    }

    /** True keeps the drawer shut on this screen. */
    open fun hideNavigationDrawer(): Boolean = false

    /** True disposes [subscriptions] when the activity is destroyed. */
    open fun unsubscribeOnDestroy(): Boolean = true

    /** A click on the entry of the current screen: the drawer closes and the screen stays. */
    open fun selfMenuItemClicked() {
        toolbarManager?.closeDrawer()
    }

    /** The drawer's click dispatch: each entry opens its screen. */
    override fun onNavigationItemSelected(item: NavigationItem?) {
        if (item == null) {
            return
        }
        if (item == currentNavigationItem) {
            selfMenuItemClicked()
            return
        }
        // Interactive menu (the entry is enabled): the entry's screens open in the drawer itself.
        if (item.isEnabled && showInDrawer(item)) {
            return
        }
        toolbarManager?.closeDrawer()
        if (item.type == NavigationItem.Type.PROJECT_IMPORT) {
            ProjectFilePicker.showProjectPicker(this, subscriptions)
            return
        }
        if (item.type == NavigationItem.Type.STORE_SHARE) {
            // Shares the link that opens this app on its home (the link grammar's home_opening).
            val share = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_activity_store_share))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.qr_code_protocol) + "open?deepLinkType=home_opening")
            startActivity(Intent.createChooser(share, getString(R.string.title_activity_store_share)))
            return
        }
        if (item.type == NavigationItem.Type.CATALOG || item.type == NavigationItem.Type.SEARCH) {
            // The catalogue on its catalogs; for the search, the catalogs to search in.
            CatalogActivity.start(this, CatalogItem(null, null,
                if (item.type == NavigationItem.Type.SEARCH) CatalogItem.CatalogItemType.CATALOGS_FOR_SEARCH else CatalogItem.CatalogItemType.CATALOGS))
            return
        }
        val target: String? = when (item.type) {
            NavigationItem.Type.HOME -> "HomeActivity"
            NavigationItem.Type.BOOKMARKS -> "BookmarksActivity"
            NavigationItem.Type.CART -> "CartActivity"
            NavigationItem.Type.PROJECTS -> "ProjectsActivity"
            NavigationItem.Type.WEB_LINK -> "WebViewClassicActivity"
            NavigationItem.Type.VIDEO -> "VideoWithMenuActivity"
            NavigationItem.Type.SETTINGS ->
                if (resources.getBoolean(R.bool.hide_most_settings)) "AboutActivity" else "SettingsActivity"
            else -> null
        }
        if (target != null) {
            val intent = Intent().setClassName(this, BaseActivity::class.java.`package`!!.name + "." + target)
            if (item.type == NavigationItem.Type.HOME) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            if (item.type == NavigationItem.Type.VIDEO) {
                // The app's video (the server's, or the store-mode file): only one of the two is set.
                intent.putExtra(VideoWithMenuActivity.URL_KEY,
                    VideoFragment.getVideoUrl(this).or(VideoFragment.getAlternateVideoUrl(this)).orNull())
            }
            startActivity(intent)
        }
    }

    /**
     * Shows the catalog, the search or the projects of the drawer's own controllers
     * ([startedControllers]) in the drawer, in place of its list, until the drawer closes; false
     * for the entries that have no such screen.
     */
    private fun showInDrawer(item: NavigationItem): Boolean {
        val fragment = when (item.type) {
            NavigationItem.Type.CATALOG -> FragmentFactory.newInstance(0, ControllerInstanceKey.CATALOG_IN_DRAWER,
                CatalogItem(null, null, CatalogItem.CatalogItemType.CATALOGS))
            // The catalogs first: the one picked opens its search.
            NavigationItem.Type.SEARCH -> FragmentFactory.newInstance(0, ControllerInstanceKey.CATALOG_SEARCH_IN_DRAWER,
                CatalogItem(null, null, CatalogItem.CatalogItemType.CATALOGS_FOR_SEARCH))
            NavigationItem.Type.PROJECTS -> ProjectsFragmentFactory.newInstance(ControllerInstanceKey.PROJECTS_IN_DRAWER)
            else -> return false
        }
        val manager = toolbarManager ?: return false
        manager.view.drawerList.visibility = View.GONE
        findViewById<View>(R.id.activity_base_drawer_content).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_base_drawer_content, fragment, DRAWER_CONTENT_TAG).commitNow()
        manager.openDrawer()
        return true
    }

    /** Once the drawer is closed, the screen shown in it goes and its list is back. */
    private fun closeDrawerContent() {
        val fragment = supportFragmentManager.findFragmentByTag(DRAWER_CONTENT_TAG) ?: return
        if (!supportFragmentManager.isStateSaved) {
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            findViewById<View>(R.id.activity_base_drawer_content).visibility = View.GONE
            toolbarManager?.view?.drawerList?.visibility = View.VISIBLE
        }
    }

    /** The height of the status bar, in pixels (0 when the system gives none). */
    fun getStatusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** The toolbar's height when the content is laid out under it, else none (content below it). */
    override fun topInset(): Int {
        val params = findViewById<View>(R.id.content_frame)?.layoutParams as? RelativeLayout.LayoutParams
        return if (params != null && params.rules[RelativeLayout.BELOW] == 0) getActionBarHeight() else 0
    }

    /** The height of the toolbar, in pixels. */
    fun getActionBarHeight(): Int {
        val value = TypedValue()
        return if (theme.resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        } else {
            toolbarManager?.view?.toolbarView?.height ?: 0
        }
    }

    // endregion

    // region Help

    /** Shows the help of the screen [key] (a help menu click). */
    fun openHelp(key: String) {
        isKeyHandled(key)
    }

    /** Asks the registered parts, highest priority first, to show the help [key]; true when one did. */
    fun isKeyHandled(key: String): Boolean = ArrayList(listeners).any { it.openHelp(key) }

    // endregion

    // region Messages

    override fun displayMessage(config: CroutonBuilder.CroutonConfig) {
        val view = LayoutInflater.from(this).inflate(config.layoutId, null)
        view.findViewById<TextView>(R.id.crouton_text)?.text = config.text
        val crouton = Crouton.make(this, view, R.id.activity_base_overlay_container)
        view.findViewById<Button>(R.id.crouton_button)?.let { button ->
            button.text = config.buttonText
            button.setOnClickListener { clicked ->
                config.buttonListener?.onClick(clicked)
                Crouton.hide(crouton)
            }
        }
        if (config.autoDismiss) {
            crouton.setConfiguration(CroutonConfiguration.Builder().setDuration(config.durationMs).build())
        } else {
            crouton.setConfiguration(
                CroutonConfiguration.Builder().setDuration(CroutonConfiguration.DURATION_INFINITE).build())
            view.setOnClickListener { Crouton.hide(crouton) }
        }
        crouton.show()
    }

    override fun showCrouton(config: CroutonBuilder.CroutonConfig) = displayMessage(config)

    /** Opens the help of the screen [key] (the screens shown are asked), which is then seen. */
    override fun startHelp(key: String) {
        if (isKeyHandled(key)) {
            AppPreferences.resetBoolean(key)
        }
    }

    override fun setToolbarVisible(visible: Boolean) {
        toolbarManager?.view?.toolbarView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The messages shown over a destroyed screen part go with it. */
    override fun onViewDestroyed(view: Any) {
        Crouton.clearCroutonsForActivity(this)
    }

    override fun displayMessage(error: ErrorConverter.TalrerelError) {
        displayMessage(
            CroutonBuilder.create()
                .withLayout(R.layout.crouton_error)
                .withText(error.message ?: getString(R.string.error_generic))
                .getConfig())
    }

    override fun onError(error: ErrorConverter.TalrerelError) = displayMessage(error)

    override fun displayError(error: ErrorConverter.TalrerelError) = displayMessage(error)

    // endregion

    /** What the screens ask when told to refresh their content. */
    object BaseActivityHelpers {
        /**
         * True when a screen showing [refreshable] must refresh: it is among [refreshables], or
         * none is named (everything refreshes), or the screen follows any change (null).
         */
        @JvmStatic
        fun shouldRefresh(refreshable: ControllerApp.Refreshable?, vararg refreshables: ControllerApp.Refreshable): Boolean =
            refreshable == null || refreshables.isEmpty() || refreshables.contains(refreshable)

        /** True when [refreshable] is named among [refreshables]. */
        @JvmStatic
        fun hasRefreshable(refreshable: ControllerApp.Refreshable, vararg refreshables: ControllerApp.Refreshable): Boolean =
            refreshables.contains(refreshable)
    }

    companion object {
        private const val DRAWER_CONTENT_TAG = "DrawerContentTag"

        @JvmField
        val helpers = BaseActivityHelpers

        /** See [BaseActivityHelpers.shouldRefresh]. */
        @JvmStatic
        fun shouldRefresh(refreshable: ControllerApp.Refreshable?, vararg refreshables: ControllerApp.Refreshable): Boolean =
            BaseActivityHelpers.shouldRefresh(refreshable, *refreshables)
    }
}
