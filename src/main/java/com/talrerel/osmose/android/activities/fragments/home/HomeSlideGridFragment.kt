/*
 * Lists the home controller's slides in a RecyclerView grid whose column count comes from a
 * resource. The fragment attaches to the HOME controller in onAttach and detaches in onDetach.
 * Between the two, the adapter reads the slides and the selected slide from controller.data() at
 * every bind. So each controller callback that matters, data loaded or selection changed, just
 * rebinds every row. A tap passes the slide to setSlideSelection as a CLICK.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.interfaces.controllers.HomeListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.files.DirectoryFiles

/**
 * The slides of the home screen as a grid (the secondary button's panel when it shows the
 * slides): a tap selects the slide, which the home's pager then shows.
 */
class HomeSlideGridFragment : BaseFragment(), HomeListener {

    /** How a slide came to be selected: tapped in this grid, or scrolled to in the pager. */
    enum class HomeSlideSelectionType {
        CLICK,
        SCROLL
    }

    private var controller: HomeController? = null
    /**
     * Created once per fragment and reused by each new view; it keeps no copy of the slides and
     * reads the controller on every call.
     */
    private val adapter = SlideAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the HOME key yields another controller type.
        controller = callbacks().getController(BaseController.ControllerInstanceKey.HOME) as HomeController
        controller!!.initAndAttach(this)
    }

    override fun onDetach() {
        controller?.detachListener(this)
        controller = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recycler = RecyclerView(inflater.context)
        recycler.layoutManager = GridLayoutManager(inflater.context, resources.getInteger(R.integer.home_slides_grid_columns))
        recycler.adapter = adapter
        return recycler
    }

    override fun onDataLoaded() = adapter.notifyDataSetChanged()

    override fun onSlideSelectionChanged(type: HomeSlideSelectionType) = adapter.notifyDataSetChanged()

    override fun onPoiUpdated() {}

    override fun onNextPage() {}

    private inner class SlideAdapter : RecyclerView.Adapter<SlideHolder>() {
        /**
         * Zero rows while there is no controller or no data, for example after onDetach.
         */
        override fun getItemCount(): Int = controller?.data()?.slides?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideHolder =
            SlideHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_slide, parent, false))

        override fun onBindViewHolder(holder: SlideHolder, position: Int) {
            val data = controller?.data() ?: return
            val slide = data.slides[position]
            holder.name.text = slide.name()
            // Only the slide equal to data.slide is marked, so moving the selection needs the full
            // rebind done by onSlideSelectionChanged.
            holder.itemView.isSelected = slide == data.slide
            if (slide.photo().isPresent) {
                Glide.with(holder.photo).load(DirectoryFiles.sourceOf(slide.photo().get().asDocument())).into(holder.photo)
            } else {
                // A recycled holder may still show the previous slide's photo; clearing it keeps a
                // slide without a photo blank.
                Glide.with(holder.photo).clear(holder.photo)
            }
            holder.itemView.setOnClickListener {
                controller?.setSlideSelection(this@HomeSlideGridFragment, slide, HomeSlideSelectionType.CLICK)
                // Rebinds every row so the highlight moves to the tapped slide.
                notifyDataSetChanged()
            }
        }
    }

    private class SlideHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.item_home_slide_photo)
        val name: TextView = view.findViewById(R.id.item_home_slide_name)
    }
}
