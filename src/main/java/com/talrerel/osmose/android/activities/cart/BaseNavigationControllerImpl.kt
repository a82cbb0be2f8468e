package com.talrerel.osmose.android.activities.cart

import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.framework.controllers.ContentSupplier
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import java.io.Serializable

/**
 * Parent of the controllers whose screens follow one another in a [CatalogNavigator] (catalogue,
 * projects). It keeps the data of [createDataInternal], builds the navigation in the container
 * given to [initController], tells its listeners (the screens implementing [ContentSupplier])
 * what is displayed, and saves the navigation with its own state.
 */
abstract class BaseNavigationControllerImpl<ITEM : CatalogNavigator.NavigationItem, BUTTONS : Enum<BUTTONS>, SEARCH : Serializable>(
    instanceKey: ControllerInstanceKey
) : BaseControllerImpl(instanceKey), BaseNavigationController<ITEM, BUTTONS, SEARCH> {

    protected val subscriptions = SubscriptionHelper()

    /** The screens listening to this controller. */
    private val contentListeners = LinkedHashSet<ContentSupplier>()

    private var fragmentManager: FragmentManager? = null

    /** The state bundle the navigation is restored from, kept until the navigation is built. */
    private var navigationState: Bundle? = null

    val dataInternal: BaseNavigationController.BaseData<ITEM, BUTTONS, SEARCH> by lazy { createDataInternal() }

    open fun data(): BaseNavigationController.BaseData<ITEM, BUTTONS, SEARCH> = dataInternal

    fun activity(): BaseActivity = baseActivity

    protected abstract fun createDataInternal(): BaseNavigationController.BaseData<ITEM, BUTTONS, SEARCH>

    /** Builds the navigation into data(), restored from [navigationState] when given. */
    protected abstract fun createNavigation(navigationState: Bundle?)

    /** Sets the buttons' state for [item], the item now displayed. */
    protected abstract fun updateMainButtonsInternal(item: ITEM)

    protected open fun onSaveInstanceStateInternal(outState: Bundle) {}

    protected open fun onRetrieveInstanceStateInternal(savedState: Bundle) {}

    /** The navigation now holds [newNavigation], root first. */
    protected open fun onNavigationChangedInternal(newNavigation: ArrayList<ITEM>) {}

    /** Tells the title listeners; false when this controller shows no title. */
    open fun notifyTitleChanged(): Boolean = true

    /**
     * Shows the screens in the container [fragmentContainerId] of [fragmentManager] (the
     * activity's when null), in [openingMode].
     */
    open fun initController(fragmentContainerId: Int, openingMode: BaseFragment.FragmentMode, fragmentManager: FragmentManager?) {
        fragmentOpeningMode = openingMode
        this.fragmentManager = fragmentManager
        data().cache = fragmentContainerId
        createNavigation(navigationState)
        navigationState = null
        ready = true
    }

    override fun fragmentManager(): FragmentManager? = fragmentManager ?: baseActivity.supportFragmentManager

    override fun attachListener(listener: Any) {
        if (listener is ContentSupplier) {
            contentListeners.add(listener)
        }
    }

    override fun detachListener(listener: Any) {
        contentListeners.remove(listener)
    }

    override fun navigateTo(item: CatalogNavigator.NavigationItem) {
        data().navigator?.navigateTo(item)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onItemDisplayed(item: Any, direction: ViewUtils.Direction) {
        val navigator = data().navigator ?: return
        onNavigationChangedInternal(ArrayList(navigator.items as List<ITEM>))
        updateMainButtonsInternal(item as ITEM)
        for (listener in ArrayList(contentListeners)) {
            listener.onItemDisplayed(item, direction)
        }
    }

    override fun refreshButtons(item: Any) {
        for (listener in ArrayList(contentListeners)) {
            listener.refreshButtons(item)
        }
    }

    override fun updateTitle() {
        if (notifyTitleChanged()) {
            for (listener in ArrayList(contentListeners)) {
                listener.updateTitle()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val state = Bundle()
        data().navigator?.saveState(state)
        outState.putBundle(convertSavedStateTag(NAVIGATION_KEY), state)
        onSaveInstanceStateInternal(outState)
    }

    override fun onRetrieveInstanceState(savedInstanceState: Bundle?) {
        super.onRetrieveInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            navigationState = savedInstanceState.getBundle(convertSavedStateTag(NAVIGATION_KEY))
            onRetrieveInstanceStateInternal(savedInstanceState)
        }
    }

    override fun onStop() {
        subscriptions.cancelAll()
        super.onStop()
    }

    override fun unbind() {
        contentListeners.clear()
        fragmentManager = null
        super.unbind()
    }

    private companion object {
        const val NAVIGATION_KEY = "BaseNavigationController_NAVIGATION"
    }
}
