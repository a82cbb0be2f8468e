/*
 * Shows a full-screen photo album for the furniture of the current target configuration. Calling
 * init or attach marks the controller ready, and every other action does nothing until then.
 * onPhotoClicked puts a FurnitureAlbumFragment into the top visualization container under a fixed
 * tag. closeFullscreenView finds that fragment by the same tag and removes it, and onStop calls it
 * before cancelling subscriptions. photosToDisplay reads the photos from the configurator's target
 * configuration each time it is called.
 */
package com.talrerel.osmose.android.activities.cart

import android.os.Bundle
import android.support.v4.app.Fragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.FurnitureAlbumFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Photo

class FurnitureAlbumController(instanceKey: ControllerInstanceKey) :
    BaseController(instanceKey),
    ToolAlbumController {
    // region Variables

    private val subscriptions = SubscriptionHelper()
    /**
     * A HashSet, so attaching the same listener twice keeps a single entry.
     */
    private val listeners = HashSet<ToolAlbumListener>()

    // endregion

    override fun init() {
        // Runs the ready setup without registering a listener.
        attach(null)
    }

    override fun attach(listener: ToolAlbumListener?) {
        // Only the first attach after creation or unbind resets the opening mode and sets ready.
        // Later calls only add listeners.
        if (!isReady()) {
            setFragmentOpeningMode(BaseFragment.FragmentMode.NORMAL)
            ready = true
        }

        if (listener != null) {
            listeners.add(listener)
        }
    }

    // region Life Cycle

    override fun onStop() {
        // Runs while still ready, so the album fragment is taken out before the activity stops.
        closeFullscreenView()

        subscriptions.cancelAll()

        super.onStop()
    }

    override fun removeListener(listener: ToolAlbumListener) {
        listeners.remove(listener)
    }

    // endregion

    // region -- User interactions

    override fun onPhotoClicked(photo: String?, i: Int) {
        // Before init or attach, a click opens nothing.
        if (!isReady()) return

        val fragment = FurnitureAlbumFragment()
        val bundle = Bundle()
        BaseFragment.putArgs(bundle, BaseFragment.FragmentMode.NORMAL, instanceKey)
        // The clicked index tells the fragment which photo to show first.
        bundle.putInt("INITIAL_POSITION_KEY", i)
        fragment.arguments = bundle

        // replace swaps out any fragment already in the container, so opening a second photo does
        // not stack albums.
        baseActivity
            .supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(
                R.id.fragment_visualization_top_container,
                fragment,
                "FurnitureAlbumFragmentTag"
            )
            .commit()
    }

    /**
     * Returns true only when an album fragment was found and removed, and false when the
     * controller is not ready or no album is showing.
     */
    override fun closeFullscreenView(): Boolean {
        if (!isReady()) return false

        val supportFragmentManager = baseActivity.supportFragmentManager
        val albumFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")

        if (albumFragment != null) {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .remove(albumFragment)
                .commitAllowingStateLoss()
            return true
        }
        return false
    }

    // endregion

    override fun photosToDisplay(): List<Photo> {
        val configuration: Configuration? =
            Controller.configurator().targetConfiguration().orNull()
        // With no target configuration, the result is an empty list instead of null.
        if (configuration != null) {
            return configuration.furniture().photos()
        }
        return emptyList()
    }
}
