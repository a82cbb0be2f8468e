/*
 * A fragment that lists its controller's photos in a recycler with an empty view. onAttach fetches
 * the controller and registers the fragment as its listener. onCreate builds the adapter with that
 * controller as its photo provider. onCreateView then binds the views and sets up the recycler.
 * updateContent rebuilds the adapter items from the controller's current photos. onDetach
 * unregisters and drops the controller, so updateContent only works between attach and detach.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.adapters.SimplePhotoAdapterRecycler
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.style.PhotoStyle

class ToolAlbum : BaseFragmentKt<ToolAlbum.AlbumView>(), ToolAlbumListener {

    /**
     * Non-null only between onAttach and onDetach; outside that window, any of the !! uses below
     * throws.
     */
    private var controller : ToolAlbumController? = null
    private var adapter: SimplePhotoAdapterRecycler? = null

    override fun createViewInternal(root: View): AlbumView = AlbumView(root)
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Looks up this fragment's controller by controllerKey and subscribes to its updates. The
        // cast throws if that id maps to another controller type.
        controller = baseActivity.getController(controllerKey) as ToolAlbumController
        controller!!.addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android calls onAttach before onCreate, so the controller is already set here when this
        // runs.
        adapter = SimplePhotoAdapterRecycler(this)
                .setPhotoSize(resources.getDimensionPixelOffset(R.dimen.configurator_sideview_album_photo_size))
                .setPhotoStyle(PhotoStyle.FIT_CENTER)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .withProvider(controller!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_album, container, false)
        // The lambda below reads recycler and emptyView, which are lateinit fields of AlbumView.
        // They must be bound before this block runs, or reading them throws.
        attachView(rootView, savedInstanceState)
        withViewOnUiThread {
            setupRecycler(
                    RecyclerBuilder.forCachingLinear(recycler, adapter)
                            .withoutAnimations()
                            .addHeaderDecoration(ResourceUtils.dpToPx(context, 6))
                            .setEmptyView(emptyView))
        }
        return rootView
    }

    override fun onDetach() {
        // The safe call lets detach proceed even when no controller was stored. Removing the
        // listener stops the controller from calling this detached fragment.
        controller?.removeListener(this)
        controller = null
        super.onDetach()
    }

    /**
     * Rebuilds the adapter items from the controller's photos.
     */
    fun updateContent() {
        withViewOnUiThread {
            val photos = controller!!.photos
            val contentItems = ArrayList<SimplePhotoAdapterRecycler.PhotoItem>()
            // Each photo becomes one item built from its position. For example, three photos give
            // items for indices 0, 1 and 2, in list order.
            for ((index, photo) in photos.withIndex()) {
                contentItems += adapter!!.contentItem(index, photo)
            }
            // The whole item list is replaced rather than patched, so photos the controller no
            // longer returns disappear.
            adapter!!.items = contentItems
        }
    }

    class AlbumView(root: View) : FragmentViewContent(root) {
        /**
         * lateinit: these fields are set only by bindViews, and reading them earlier throws.
         */
        internal lateinit var recycler: RecyclerView
        internal lateinit var emptyView: View

        override fun bindViews(savedState: Bundle?) {
            recycler = root.findViewById(R.id.recycler)
            emptyView = root.findViewById(android.R.id.empty)
        }
    }

    companion object {
    }
}
