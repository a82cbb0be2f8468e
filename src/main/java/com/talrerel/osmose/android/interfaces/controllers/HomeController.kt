package com.talrerel.osmose.android.interfaces.controllers

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.util.views.InteractiveImageListener
import com.talrerel.osmose.android.util.views.InteractiveImageViewInterface
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import java.io.Serializable

/**
 * Controller of the home screen: its slides (trends then home pages), its primary and secondary
 * buttons, the point of information selected on a slide photo, its shortcuts and its help.
 */
interface HomeController : BaseController, InteractiveImageListener, VideoPlayer.VideoPlayerListener {

    /** How the home screen is laid out, chosen by the homepage_style_value resource. */
    enum class HomePageStyle {
        CLASSIC,
        MAISONS_DU_MONDE,
        BOBOCHIC,
        ROCHE_BOBOIS,
        STRESSLESS
    }

    /** What a home button opens. */
    enum class ButtonType {
        /** Nothing: the button is hidden. */
        NONE,
        SPRINGBOARD,
        BOUND_CATEGORY,
        MAIN_CATEGORIES,
        CATALOGS,
        SLIDES
    }

    /** What a home button shows and opens. */
    class ButtonBinding : Serializable {
        @JvmField
        var type = ButtonType.NONE
        @JvmField
        var catalog: Catalog? = null
        @JvmField
        var category: Category? = null
        @JvmField
        var image: Photo? = null
        @JvmField
        var label: String? = null

        fun reset() {
            type = ButtonType.NONE
            catalog = null
            category = null
            image = null
            label = null
        }

        fun copyFrom(other: ButtonBinding) {
            type = other.type
            catalog = other.catalog
            category = other.category
            image = other.image
            label = other.label
        }

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /** The state of the home screen. */
    class HomeData {
        @JvmField
        val primaryBinding = ButtonBinding()
        @JvmField
        val secondaryBinding = ButtonBinding()
        /** Trends first, then home pages. */
        @JvmField
        val slides = ArrayList<HomeSlide>()
        /** The slide shown, null before the slides are loaded. */
        @JvmField
        var slide: HomeSlide? = null
    }

    /** Builds the bindings once the activity is bound. */
    fun init()

    /** As [init], then [listener] is told of the changes until detached. */
    fun initAndAttach(listener: HomeListener?)

    fun detachListener(listener: HomeListener)

    fun data(): HomeData

    fun homePageStyle(): HomePageStyle

    /** Back to the main page: the selected point is cleared. */
    fun resetToMainPage()

    /** [origin] selected [slide]; the other listeners are told. */
    fun setSlideSelection(origin: HomeListener?, slide: HomeSlide?, type: HomeSlideGridFragment.HomeSlideSelectionType)

    /** Shows the next step of the home help. */
    fun nextShowcase()

    /** [origin] selected [poi] (absent to clear it); the other images show it. */
    fun notifyPOISelected(origin: Optional<InteractiveImageViewInterface>, poi: Optional<PhotoPointOfInformation>)

    fun attachInteractiveImage(image: InteractiveImageViewInterface)

    fun detachInteractiveImage(image: InteractiveImageViewInterface)

    /** A shortcut was clicked; null goes back (clears the selected point). */
    fun onHomeShortcutClicked(shortcut: HomePageShortcut?)

    fun displayFurnitureDatasheet(furniture: Furniture)

    fun visualizeFurniture(furniture: Furniture)

    /** The home item of the drawer was clicked while the home is shown. */
    fun selfMenuItemClicked() = resetToMainPage()

    /** The intro video was closed. */
    fun onVideoDismissed() = onPlayerClosed()

    /** A slide fragment is attached: slides show once the bindings are built. */
    fun onSlideAttached() = init()

    fun attachInteractiveView(view: InteractiveImageViewInterface?) {
        if (view != null) attachInteractiveImage(view)
    }

    fun detachInteractiveView(view: InteractiveImageViewInterface?) {
        if (view != null) detachInteractiveImage(view)
    }

    fun updatePoi(origin: Optional<InteractiveImageViewInterface>, poi: Optional<PhotoPointOfInformation>) =
        notifyPOISelected(origin, poi)

    /** An image's point of information was tapped. */
    override fun onPoiChanged(origin: Optional<InteractiveImageViewInterface>, poi: Optional<PhotoPointOfInformation>) =
        notifyPOISelected(origin, poi)
}
