/*
 * Runs a bare activity that starts the ALBUM controller over a project state holding one furniture
 * configuration with two photos, then drives the album through the 3D selection. The
 * configurator's project state is set before the activity is built. The selection goes through the
 * drawing editor presenter. The full-screen view is a fragment looked up by tag in the activity's
 * fragment manager. Pending fragment transactions are run by hand, and the main looper is advanced
 * so the fade-out finishes before the fragment's absence is checked.
 */
package com.talrerel.osmose.android.activities.cart

import android.os.Bundle
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.widget.FrameLayout
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The album of the 3D screen (ALBUM) shows the photos of the furniture selected in 3D, opens
 * full screen on the photo clicked, and closes again.
 */
@RunWith(RobolectricTestRunner::class)
class FurnitureAlbumControllerTest {

    /**
     * A minimal host activity: it adds a full-size view carrying the visualization top container's
     * id, and it adds ALBUM to the controllers that BaseActivity starts.
     */
    class AlbumScreen : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val top = FrameLayout(this)
            top.id = R.id.fragment_visualization_top_container
            addContentView(top, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        /**
         * Keeps the controllers the base class starts and appends ALBUM, so getController(ALBUM)
         * finds one.
         */
        override fun startedControllers(): MutableList<ControllerInstanceKey> =
            super.startedControllers().apply { add(ControllerInstanceKey.ALBUM) }
    }

    @Test
    fun albumShowsTheSelectedFurniturePhotosFullScreenAndCloses() {
        val data = Furniture.FurnitureTempData()
        data.id = 7L
        // The two photos are listed in this order, and the later assert expects their file UIDs in
        // the same order.
        data.photos = mutableListOf(Photo("front", null), Photo("side", null))
        val configuration = Configuration()
        configuration.setFurniture(Furniture(data))
        val configurator = Controller.configurator() as ConfiguratorControllerImpl
        val state = ProjectState()
        state.project.addConfiguration(configuration)
        // The project holding the configuration is placed in the configurator's state before the
        // activity is built and the album initialised.
        configurator.state().projectState = state

        val activity = Robolectric.buildActivity(AlbumScreen::class.java).setup().get()
        val album = activity.getController(ControllerInstanceKey.ALBUM) as ToolAlbumController
        album.init()
        // Nothing selected in 3D: no photos.
        assertTrue(album.photosToDisplay().isEmpty())

        // Selecting the configuration's instance id in the 3D editor is what gives the album the
        // furniture's photos to display.
        configurator.drawingEditorPresenter.selectionChanged(listOf(configuration.instanceId()), true)
        assertEquals(listOf("front", "side"), album.photosToDisplay().map { it.fileUID() })

        // Index 1 opens the full-screen view on the second photo, "side", so the pager's current
        // item must then be 1.
        album.onPhotoClicked(null, 1)
        val fragments = activity.supportFragmentManager
        // Fragment transactions are committed asynchronously, and running them here lets the
        // fragment be found by tag at once.
        fragments.executePendingTransactions()
        val shown = fragments.findFragmentByTag("FurnitureAlbumFragmentTag")!!
        val pager = shown.view!!.findViewById<ViewPager>(R.id.fragment_furniture_album_pager)
        assertEquals(1, pager.currentItem)

        // Returns true while the full-screen view is open. After the fragment is gone, the same
        // call returns false.
        assertTrue(album.closeFullscreenView())
        fragments.executePendingTransactions()
        // The album fades out before it goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(fragments.findFragmentByTag("FurnitureAlbumFragmentTag"))
        assertFalse(album.closeFullscreenView())
    }
}
