/*
 * Shows the photos given by the album controller in a ViewPager and closes itself through that
 * controller. The fragment registers as a listener in onAttach and unregisters in onDetach.
 * onCreateView needs the controller already set, because it reads photosToDisplay at that point.
 * Taps on the root, taps on a photo and Back all call closeFullscreenView.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.PhotoPagerAdapter
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.style.PhotoStyle

/**
 * The album of the furniture configured in 3D, full screen over the 3D view: one photo a page,
 * opened on the page given under "INITIAL_POSITION_KEY". A tap anywhere, or Back, closes it
 * through its ALBUM controller.
 */
class FurnitureAlbumFragment : BaseFragment(), ToolAlbumListener {
    private var controller: ToolAlbumController? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the key yields another controller type.
        controller = baseActivity.getController(controllerKey) as ToolAlbumController
        controller!!.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_furniture_album, container, false)
        root.setOnClickListener { controller?.closeFullscreenView() }

        val photoAdapter = PhotoPagerAdapter()
        photoAdapter.setPhotoStyle(PhotoStyle.FIT_CENTER)
        photoAdapter.setBitmapConfig(Bitmap.Config.ARGB_8888)
        photoAdapter.prepare()
        // The photos are read once, when the view is created.
        photoAdapter.addPhotos(controller!!.photosToDisplay())
        photoAdapter.setOnPhotoClickListener { _, _ -> controller?.closeFullscreenView() }

        val pager = root.findViewById<ViewPager>(R.id.fragment_furniture_album_pager)
        pager.adapter = photoAdapter
        // Starts on page 0 when there is no argument or no bundle; only a nonzero position moves
        // the pager.
        val initialPosition = arguments?.getInt("INITIAL_POSITION_KEY", 0) ?: 0
        if (initialPosition != 0) {
            pager.currentItem = initialPosition
        }
        return root
    }

    /**
     * Back is consumed only when closeFullscreenView returns true; false, or no controller, lets
     * Back go on.
     */
    override fun onBackPressed(): Boolean = controller?.closeFullscreenView() == true

    override fun onDetach() {
        controller?.removeListener(this)
        controller = null
        super.onDetach()
    }
}
