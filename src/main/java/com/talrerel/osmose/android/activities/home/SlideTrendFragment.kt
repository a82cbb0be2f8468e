/*
 * Shows one HomeSlide as an interactive photo with its points of interest, and ties the view to
 * the host's HomeController. onAttach fetches the controller and tells it a slide has attached.
 * onCreate loads the slide's pois from the arguments into an adapter. onCreateView inflates the
 * InteractiveImageView, fills it and registers it with the controller. onDestroyView unregisters
 * the view before onDetach clears the controller.
 */
package com.talrerel.osmose.android.activities.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.core.model.objects.server.HomeSlide

class SlideTrendFragment : BaseFragment() {
    companion object {
        /**
         * Arguments key holding the serialized HomeSlide.
         */
        internal const val INTERACTIVE_PHOTO_KEY = "INTERACTIVE_PHOTO_KEY"
    }

    private var trend: HomeSlide? = null
    private var imageView: InteractiveImageView? = null
    private var imageAdapter: InteractiveImageView.PoiAdapter? = null
    private var controller: HomeController? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        controller = callbacks().getController(BaseController.ControllerInstanceKey.HOME) as HomeController
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement HomeController")
        }
        // Runs once for each attach, before any view exists.
        controller!!.onSlideAttached()
    }

    override fun onDetach() {
        controller = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imageAdapter = InteractiveImageView.PoiAdapter()
        // Without arguments, trend stays null and the adapter keeps no pois.
        arguments?.run {
            trend = getSerializable(INTERACTIVE_PHOTO_KEY) as HomeSlide
            imageAdapter!!.setPois(trend!!.pois)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_interactivephoto, container, false)
        // The layout's root must itself be an InteractiveImageView, or this cast throws.
        imageView = view as InteractiveImageView

        // The photo is set only when a slide was supplied, but the adapter and listener are set in
        // both cases.
        if (trend != null) {
            imageView!!.setPhoto(trend!!.photo().get())
        }
        imageView!!.setAdapter(imageAdapter)
        imageView!!.addListener(controller)

        val context = context
        // The same add icon fills all three icon slots.
        imageView!!.setIcons(ResourceUtils.getAddIcon(context), ResourceUtils.getAddIcon(context),
                ResourceUtils.getAddIcon(context))
        // Paired with detachInteractiveView in onDestroyView, so the controller holds this view
        // only while it exists.
        controller!!.attachInteractiveView(imageView)

        return view
    }

    override fun onDestroyView() {
        if (controller != null) {
            controller!!.detachInteractiveView(imageView)
        }
        super.onDestroyView()
    }
}
