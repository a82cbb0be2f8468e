/*
 * Shows the datasheet of one furniture item as a vertical list of rows, with reviews and a photo
 * album that open as child fragments over it. onAttach reads the serialized CatalogItem argument
 * and gets a description controller from the host's CatalogController. It starts that controller,
 * registers the fragment as its listener, then loads by the item's id. The listener overrides
 * (refreshDescription, showReviews, showAlbum and their hide counterparts) rebuild adapter rows or
 * swap child fragments. The adapter calls back into bindHolder to fill each row by its
 * FurnitureDescTabs type. The DescriptionView holder is attached in onCreateView and detached in
 * onDestroyView, and most callbacks check isAttached first. popUpState records which overlay is
 * open, survives recreation through the saved bundle, and decides what Back does.
 */
package com.talrerel.osmose.android.activities.description

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.RatingBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.AlbumPhotoAdapter
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.controllers.screens.description.FurnitureAlbumListener
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionController
import com.talrerel.osmose.android.controllers.screens.description.FurnitureDescriptionListener
import com.talrerel.osmose.android.controllers.screens.description.FurnitureReviewsListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.BookmarksHelper
import com.talrerel.osmose.android.util.GlideUtils
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.ButtonsUtils
import com.talrerel.osmose.android.util.views.ShowcaseDialogs
import com.talrerel.osmose.android.util.views.StyledView
import com.talrerel.osmose.core.app.wiring.Analytics
import com.talrerel.osmose.core.app.wiring.AnalyticsScreens
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.files.DirectoryFiles
import com.talrerel.osmose.core.style.PhotoStyle
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.File
import java.io.IOException

/**
 * Acts as the adapter's binder through bindHolder and as the listener for description, reviews and
 * album events.
 */
class FurnitureDescriptionFragment :
    BaseFragment(),
    FurnitureDescriptionAdapter.Listener,
    FurnitureDescriptionListener,
    FurnitureReviewsListener,
    FurnitureAlbumListener {

    /**
     * Set in onAttach and cleared in onDetach; every !! use below assumes a call between those two
     * points, otherwise it throws NullPointerException.
     */
    private var controller: FurnitureDescriptionController? = null
    /**
     * Looked up from the host in onAttach and nulled in onDetach, so the button actions in DETAILS
     * rows that capture it must not outlive the attachment.
     */
    private var catalogController: CatalogController? = null
    /**
     * Comes from the fragment arguments written by newInstance; refreshDescription writes the
     * loaded configuration back into its info.
     */
    private lateinit var catalogItem: CatalogItem
    /**
     * Built in onCreate rather than onCreateView, so it keeps its rows across view recreation;
     * onCreateView relies on onCreate having run first.
     */
    private lateinit var adapter: FurnitureDescriptionAdapter
    /**
     * Built lazily on the first ALBUM bind and reused afterwards; only its items are replaced on
     * later binds.
     */
    private var albumAdapter: AlbumPhotoAdapter? = null
    /**
     * One holder for the fragment's whole life; it is re-attached to each new view hierarchy and
     * detached when that view is destroyed.
     */
    private val views = DescriptionView()
    /**
     * Starts HIDDEN and becomes COMMENTS or ALBUM only through showReviews or showAlbum, so at
     * most one overlay is tracked at a time.
     */
    private var popUpState =
        PopUpState.HIDDEN

    override fun onAttach(context: Context) {
        // Nested in the catalogue, the datasheet is asked for Back first: its reviews and album close before it.
        setPriority(1)
        // setPriority is called before super.onAttach, so the priority is already set when the
        // base class handles the attach.
        super.onAttach(context)
        // Fails with NullPointerException or ClassCastException unless the fragment was built by
        // newInstance, which stores the item under this same key.
        catalogItem = arguments!!.getSerializable(
            "DATASHEET_CATALOG_ITEM_KEY"
        ) as CatalogItem
        // The cast requires the host's controller for targetedController to be a
        // CatalogController; any other type throws here.
        catalogController = host().controllerFor(
            targetedController
        ) as CatalogController
        // The controller is started and the fragment attached before load is called, so the
        // fragment is registered as listener before loading begins.
        controller = catalogController!!.descriptionController()
        controller!!.start()
        controller!!.attach(this)
        val item = catalogItem
        // Requires item.info to be present: when it is absent, Optional.absent().get() throws
        // IllegalStateException and the fragment never loads.
        val furnitureId = (if (item.info.isPresent) Optional.of(item.info.get().id) else Optional.absent<Long>()).get()
        controller!!.load(furnitureId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved bundle means the fragment is being recreated; the child fragment manager
        // restores any open overlay, so the state has to be restored to match it.
        if (savedInstanceState != null) {
            val savedState = savedInstanceState.getSerializable(
                "FurnitureDescriptionFragmentPopUpState"
            ) as PopUpState?
            popUpState = if (savedState == null) {
                PopUpState.HIDDEN
            } else {
                savedState
            }
        }
        // The fragment is passed twice, filling both listener roles the adapter asks for.
        adapter = FurnitureDescriptionAdapter(this, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_description, container, false)
        views.attach(view, savedInstanceState)

        // The adapter from onCreate is reused, so the recycler can show the previous rows at once
        // before any refresh arrives.
        val recycler = RecyclerBuilder.forVertical(views.recycler!!, adapter)
        setupRecycler(recycler)
        views.recycler!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scroll callbacks arriving after views.detach() are ignored.
                if (views.isAttached) {
                    val manager = (recyclerView.layoutManager as LinearLayoutManager?)!!
                    // While row 0 is still visible, Int.MIN_VALUE is passed instead of the real
                    // delta. For example, scrolling by dy = 12 with row 3 first gives 12, but the
                    // same scroll with row 0 visible gives Int.MIN_VALUE.
                    val scrollToIgnore = if (manager.findFirstVisibleItemPosition() == 0) Int.MIN_VALUE else dy
                    views.scrollChanged(scrollToIgnore)
                }
            }
        })
        // Called once with 0 before any scroll event, so the scroll-dependent views start from a
        // defined state.
        views.scrollChanged(0)
        return view
    }

    override fun onDestroyView() {
        // Detaching before super makes isAttached false, so late scroll, refresh or popup
        // callbacks skip all view work.
        views.detach()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Rows are only rebuilt here when the load already finished; otherwise refreshDescription
        // is left to the controller's callback.
        if (controller!!.state().isLoaded) {
            refreshDescription()
        }
    }

    override fun onStop() {
        // The stop event is only sent when loaded, which matches refreshDescription, the only
        // place that sends the start event.
        if (controller!!.state().isLoaded) {
            Analytics.screenStopped(AnalyticsScreens.Screen.DATASHEET, controller!!.state().data.furniture())
        }
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads; PopUpState is an enum and so is Serializable.
        outState.putSerializable("FurnitureDescriptionFragmentPopUpState", popUpState)
    }

    override fun onDetach() {
        // Both controllers drop this listener and are nulled; any callback or lifecycle method
        // that reaches a !! after this throws NullPointerException.
        catalogController!!.removeListener(this)
        catalogController = null
        controller!!.removeListener(this)
        controller = null
        super.onDetach()
    }

    // The help depends on the loaded furniture: it waits for onContentDisplayed.
    override fun autostartHelp(): Boolean = false

    /**
     * Reads the loaded furniture, so it must only run after data is available. It picks the
     * visualize or no-visualize help key depending on whether the furniture is displayable. The
     * host is asked to reset that help only when preferences already mark it as shown.
     */
    override fun displayAutomaticHelp() {
        super.displayAutomaticHelp()
        if (controller!!.state().data.furniture().isDisplayable) {
            if (AppPreferences.isScreenHelpShown(
                    "FURNITURE_SCREEN_VISUALIZE_ID"
                )
            ) {
                host().resetScreenHelp(
                    "FURNITURE_SCREEN_VISUALIZE_ID"
                )
            }
        } else if (AppPreferences.isScreenHelpShown(
                "FURNITURE_SCREEN_NOVISUALIZE_ID"
            )
        ) {
            host().resetScreenHelp(
                "FURNITURE_SCREEN_NOVISUALIZE_ID"
            )
        }
    }

    /**
     * Returns true for the two datasheet help keys after showing the matching dialog, and false
     * for any other key so the caller can handle it.
     */
    override fun showShowcase(key: Any): Boolean {
        if ("FURNITURE_SCREEN_VISUALIZE_ID" == key) {
            ShowcaseDialogs.show(
                activity,
                Optional.absent(),
                R.layout.showcase_details_visualize,
                R.string.showcase_description_visualize,
                "FURNITURE_SCREEN_VISUALIZE_ID"
            )
            return true
        }
        if ("FURNITURE_SCREEN_NOVISUALIZE_ID" == key) {
            ShowcaseDialogs.show(
                activity,
                Optional.absent(),
                R.layout.showcase_details_novisualize,
                R.string.showcase_description_novisualize,
                "FURNITURE_SCREEN_NOVISUALIZE_ID"
            )
            return true
        }
        return false
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // Only a bookmark change is handled; every other refreshable is ignored by this screen.
        if (refreshables.contains(ControllerApp.Refreshable.BOOKMARKS)) {
            // Needs both a view and loaded state, because the rows come from controller state and
            // are redrawn through views.
            if (views.isAttached && controller!!.state().isLoaded) {
                for (type in controller!!.state().items) {
                    if (type.type === FurnitureDescTabs.DETAILS) {
                        // The DETAILS row holds the bookmark button, so redrawing it updates the
                        // star state through BookmarksHelper.isBookmarked in bindHolder.
                        val details = adapter.itemFor(type)
                        val position = adapter.indexOf(details)
                        // indexOf returns a negative value when the row is not in the adapter, and
                        // that row is then skipped.
                        if (position >= 0) {
                            views.viewChanged(position)
                        }
                    } else if (type.type === FurnitureDescTabs.COMMENTS) {
                        val comment = adapter.itemFor(type)
                        val position = adapter.indexOf(comment)
                        if (position >= 0) {
                            views.viewChanged(position)
                        }
                    }
                }
            }
        }
    }

    override fun refreshDescription() {
        // Without a view nothing can be drawn; onStart calls this again once the view exists and
        // data is loaded.
        if (!views.isAttached) {
            return
        }
        // Copies the loaded configuration into the shared catalog item and then tells the catalog
        // to refresh its title; info must be present or get() throws.
        catalogItem.info.get().configuration = Optional.of(controller!!.state().data)
        catalogController!!.notifyTitleChanged()
        Analytics.screenStarted(AnalyticsScreens.Screen.DATASHEET, controller!!.state().data.furniture())
        // Fires the help flow that autostartHelp defers, now that the furniture is known.
        onContentDisplayed()
        // Rows are rebuilt in controller order, one per state item, and replace the whole list in
        // one setItems call.
        val items = Lists.newArrayListWithCapacity<FurnitureDescriptionAdapter.Row>(
            controller!!.state().items.size
        )
        for (item in controller!!.state().items) {
            items.add(adapter.itemFor(item))
        }
        // An empty item list gets no spacer or bottom margin, so a state with no items leaves the
        // adapter empty.
        if (!items.isEmpty()) {
            // Spacer height depends on the top photo. With a photo it is the top margin dimension
            // alone. Without one it is the action bar height plus the items spacer: for example, a
            // 168 px bar and a 24 px spacer give 192 px, so the rows clear the bar.
            items.add(
                adapter.spacer(
                    if (controller!!.state().hasTopPhoto) {
                        resources.getDimensionPixelOffset(R.dimen.furniture_description_top_margin)
                    } else {
                        host().actionBarHeight() + resources.getDimensionPixelOffset(
                            R.dimen.furniture_description_items_spacer
                        )
                    }
                )
            )
            items.add(
                adapter.bottomMargin(
                    resources.getDimensionPixelOffset(
                        R.dimen.furniture_description_bottom_margin
                    )
                )
            )
        }
        adapter.setItems(items)
        // hasTopPhoto implies mainPhoto() is present here, since get() throws on an absent value.
        if (controller!!.state().hasTopPhoto) {
            views.topPhoto!!.setVisibility(View.VISIBLE)
            // thumbnail(0.1f) makes Glide load a copy at a tenth of the size first, shown until
            // the full image arrives; IMAGE_OPTIONS adds fit-center scaling and the placeholder.
            views.topPhoto!!.set(
                Glide.with(this)
                    .load(controller!!.state().data.furniture().mainPhoto().get())
                    .apply(IMAGE_OPTIONS)
                    .thumbnail(0.1f)
            )
        } else {
            views.topPhoto!!.setVisibility(View.GONE)
        }
        views.backgroundPhoto!!.setVisibility(View.GONE)
        // The entrance animation runs only while the recycler is not yet visible, so later
        // refreshes update the rows without replaying it.
        if (views.recycler!!.getVisibility() != View.VISIBLE) {
            var recyclerDelay = 200L
            var topPhotoDelay = 400L
            // Slow catalogs get both delays raised by 100 ms: 200/400 ms becomes 300/500 ms.
            // Either way the photo starts fading in 200 ms after the list starts sliding.
            if (catalogController!!.currentState().catalog.isCatalogSlow()) {
                recyclerDelay = 300L
                topPhotoDelay = 500L
            }
            // Both views are first moved instantly to their hidden state, so the delayed slide and
            // fade start from a known position.
            val hideRecycler = ViewUtils.AnimationBuilder.of(views.recycler!!, ViewUtils.AnimationType.SLIDE_OUT_Y)
            hideRecycler.mode = ViewUtils.AnimationMode.INSTANT
            hideRecycler.start()
            val hideTopPhoto = ViewUtils.AnimationBuilder.of(views.topPhoto!!, ViewUtils.AnimationType.FADE_OUT)
            hideTopPhoto.mode = ViewUtils.AnimationMode.INSTANT
            hideTopPhoto.start()
            val showRecycler = ViewUtils.AnimationBuilder.of(views.recycler!!, ViewUtils.AnimationType.SLIDE_IN_Y)
            showRecycler.delay = recyclerDelay
            // An overshoot tension of 0.5 makes the list pass its final position slightly before
            // settling during the 450 ms slide.
            showRecycler.interpolator = OvershootInterpolator(0.5f)
            showRecycler.duration = 450L
            showRecycler.start()
            val showTopPhoto = ViewUtils.AnimationBuilder.of(views.topPhoto!!, ViewUtils.AnimationType.FADE_IN)
            showTopPhoto.delay = topPhotoDelay
            showTopPhoto.duration = 450L
            showTopPhoto.start()
        }
    }

    /**
     * Binds the holder to the item
     * @param holder The holder to bind
     * @param item The item associated to the holder
     */
    override fun bindHolder(holder: FlexibleViewHolder, item: FurnitureDescriptionAdapter.Item) {
        // Each branch casts the holder to the adapter's holder class for that type; a mismatch
        // throws ClassCastException, and any type without a branch throws
        // IllegalArgumentException.
        when (item.type) {
            FurnitureDescTabs.ALBUM -> {
                // The photo adapter and its grid are set up only once; later ALBUM binds just
                // refresh the photo items below.
                if (albumAdapter == null) {
                    val photoAdapter = AlbumPhotoAdapter(this)
                    photoAdapter.style = ViewUtils.Style()
                    photoAdapter.style.overrideStyle = StyledView.OverrideStyle.OPAQUE
                    photoAdapter.style.cornerRadius = StyledView.CornerRadius.NONE
                    // Colors are resolved through the photo adapter's own context, so the style is
                    // taken from that context's theme.
                    photoAdapter.style.drawableTint = ResourceUtils.getColorCompat(
                        photoAdapter.context(),
                        R.color.grey_0
                    )
                    photoAdapter.style.useTopColor = false
                    photoAdapter.style.strokeEnabled = true
                    photoAdapter.style.strokeColor = ResourceUtils.getColorCompat(
                        photoAdapter.context(),
                        R.color.list_divider_light
                    )
                    photoAdapter.style.strokeWidth = ResourceUtils.dpToPx(photoAdapter.context(), 1)
                    photoAdapter.notifyDataSetChanged()
                    photoAdapter.clearPadding = true
                    // The height comes from a dimension, the scale is center crop and the bitmap
                    // format is full ARGB_8888 colour.
                    val sizedAdapter = photoAdapter
                        .height(
                            resources.getDimensionPixelOffset(
                                R.dimen.furniture_description_image_height
                            )
                        )
                        .scale(PhotoStyle.CENTER_CROP)
                        .config(Bitmap.Config.ARGB_8888)
                    sizedAdapter.insetPadding = false
                    sizedAdapter.notifyDataSetChanged()
                    // A tapped photo is sent to selectTab, which forwards only its position to the
                    // controller.
                    albumAdapter = sizedAdapter
                        .onItemClick { title, position -> this@FurnitureDescriptionFragment.selectTab(title, position) }
                    // A grid with 0 as its third argument is attached to the holder's view, padded
                    // by the inside padding dimension.
                    val recycler = RecyclerBuilder.forGrid(
                        (holder as FurnitureDescriptionAdapter.AlbumHolder).views,
                        albumAdapter,
                        0
                    )
                        .withPadding(resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding))
                    setupRecycler(recycler)
                }
                // Photos are rebuilt on every bind, in list order, with each index kept in its
                // item so a tap reports the matching position.
                val items = Lists.newArrayList<AlbumPhotoAdapter.PhotoItem>()
                val photos = controller!!.state().data.furniture().albumPhotos()
                for (i in photos.indices) {
                    items.add(albumAdapter!!.photoItem(i, photos[i]))
                }
                albumAdapter!!.setItems(items)
            }
            FurnitureDescTabs.FULL_DESC -> {
                val h = holder as FurnitureDescriptionAdapter.CollectionDescriptionView
                val furnController = controller!!
                val furniture = furnController.state().data.furniture()
                // A furniture item without a collection hides both collection lines.
                if (furniture.hasCollection()) {
                    val collection =
                        furniture.collection().get()
                    val collectionName = collection.name()
                    // Builds bold label markup: a label "Range" and a collection "Oslo" give
                    // "<b>Range :</b> Oslo" before fromHtml renders it.
                    if (collectionName.isNotEmpty()) {
                        val sb = StringBuilder(40)
                        sb.append("<b>")
                        var collectionLabel = ""
                        // The label comes from the catalog's search configuration: its name first,
                        // then searchName(false) when the name is empty.
                        if (furniture.catalog() != null) {
                            collectionLabel = furniture.catalog().searchConfiguration().collectionItem.name()
                            if (collectionLabel.isEmpty()) {
                                collectionLabel = furniture.catalog().searchConfiguration().collectionItem.searchName(false)
                            }
                        }
                        // If the catalog is null or both names are empty, the generic collection
                        // string is used instead.
                        if (collectionLabel.isEmpty()) {
                            sb.append(h.collectionName.getResources().getString(R.string.collection))
                        } else {
                            sb.append(collectionLabel)
                        }
                        h.collectionName
                            .setText(com.talrerel.osmose.android.util.DisplayNames.fromHtml(sb.append(" :</b> ").append(collection.name()).toString()))
                        h.collectionName.setVisibility(View.VISIBLE)
                    } else {
                        h.collectionName.setVisibility(View.GONE)
                    }
                    val techInfo =
                        collection.technicalInformation()
                    // Technical information and the plain description below are each shown only
                    // when present, and their views are hidden otherwise.
                    if (techInfo.isPresent) {
                        h.collectionDescription.setText(collection.technicalInformation().get())
                        h.collectionDescription.setVisibility(View.VISIBLE)
                    } else {
                        h.collectionDescription.setVisibility(View.GONE)
                    }
                } else {
                    h.collectionName.setVisibility(View.GONE)
                    h.collectionDescription.setVisibility(View.GONE)
                }
                val furnDesc = furniture.description()
                if (furnDesc.isPresent) {
                    h.description.setText(furniture.description().get())
                    h.description.setVisibility(View.VISIBLE)
                } else {
                    h.description.setVisibility(View.GONE)
                }
            }
            FurnitureDescTabs.COMMENTS -> {
                val h = holder as FurnitureDescriptionAdapter.CommentsView
                val context = activity!!
                val state = controller!!.state()
                // Old comment views are removed on every bind, so a rebind does not stack
                // duplicates.
                h.container.removeAllViews()
                // With no reviews, the title says so and both the list and the more control are
                // hidden.
                if (state.comments.isEmpty()) {
                    h.title.setText(R.string.no_reviews)
                    h.container.setVisibility(View.GONE)
                    h.more.setVisibility(View.GONE)
                } else {
                    h.title.setText(R.string.reviews)
                    h.container.setVisibility(View.VISIBLE)
                    h.more.setVisibility(View.VISIBLE)
                    var count = 0
                    for (comment in state.comments) {
                        // At most the first three comments are inflated; the loop stops at the
                        // fourth.
                        if (count < 3) {
                            val commentView = LayoutInflater.from(context)
                                .inflate(R.layout.item_comment, h.container, false)
                            val ratingBar =
                                commentView.findViewById<View>(R.id.item_comment_ratingbar) as RatingBar
                            ratingBar.rating = comment.rating()
                            val author = commentView.findViewById<View>(R.id.item_comment_author) as TextView
                            author.text = comment.author()
                            val content = commentView.findViewById<View>(R.id.item_comment_text) as TextView
                            content.text = comment.text()
                            h.container.addView(commentView)
                            count++
                        } else {
                            break
                        }
                    }
                }
            }
            // Divider rows need no data.
            FurnitureDescTabs.DIVIDER -> {
            }
            FurnitureDescTabs.DETAILS -> {
                val desc = this@FurnitureDescriptionFragment
                val h = holder as FurnitureDescriptionAdapter.FullDescView
                val furnController = controller!!
                val catalog = catalogController!!
                val conf = furnController.state().data
                val furniture = conf.furniture()
                h.name.setText(furniture.name())
                // When prices are not displayed, all three price views are hidden together.
                if (conf.displayPrice()) {
                    h.indicativePrice.setVisibility(View.VISIBLE)
                    h.price.setVisibility(View.VISIBLE)
                    h.price.setText(conf.prices().totalAsString())
                    // The total is compared after toInt(), so only a total whose integer part is
                    // above zero shows the ecotax line.
                    if (conf.prices().totalEcotax().toInt() > 0) {
                        h.ecoTax.setVisibility(View.VISIBLE)
                        h.ecoTax.setText(conf.prices().totalEcotaxAsString())
                    } else {
                        h.ecoTax.setVisibility(View.GONE)
                    }
                } else {
                    h.indicativePrice.setVisibility(View.GONE)
                    h.price.setVisibility(View.GONE)
                    h.ecoTax.setVisibility(View.GONE)
                }
                // Each flag counts as 0 or 1, so its value also records whether that button is
                // created below.
                val bookmarksButtons = if (BookmarksHelper.isBookmarksEnabled(desc.views.context)) 1 else 0
                val cartButtons = if (Controller.get().isCartEnabled) 1 else 0
                // One slot each for bookmarks (when enabled), cart (when enabled), a displayable
                // furniture item and a web URL, so buttons ranges from 0 to 4.
                val buttons = bookmarksButtons + cartButtons +
                    (if (furniture.isDisplayable) 1 else 0) +
                    (if (furniture.hasUrl()) 1 else 0)
                // Up to three buttons use three columns. Four buttons use four columns on tablets
                // or in landscape, and two on a phone in portrait. For example, four buttons in
                // two columns overflow into the second row, which is then shown.
                var buttonColumnsNumber = 4
                if (buttons <= 3) {
                    buttonColumnsNumber = 3
                } else {
                    // The tablet flag is read from resources only once and then cached in
                    // views.landscapeCache.
                    if (desc.views.landscapeCache == null) {
                        desc.views.landscapeCache = desc.views.context
                            .getResources().getBoolean(R.bool.is_tablet)
                    }
                    if (!desc.views.landscapeCache!! && !desc.views.isLandscape) {
                        buttonColumnsNumber = 2
                    }
                }

                h.buttonContainer1.removeAllViews()
                h.buttonContainer2.removeAllViews()
                h.buttonContainer1.setWeightSum(buttonColumnsNumber.toFloat())
                // The second row is shown only when there are more buttons than columns.
                if (buttons <= buttonColumnsNumber) {
                    h.buttonContainer2.setVisibility(View.GONE)
                } else {
                    h.buttonContainer2.setVisibility(View.VISIBLE)
                    h.buttonContainer2.setWeightSum(buttonColumnsNumber.toFloat())
                }
                // Positions are 1-based and passed to getButtonContainer together with the column
                // count, which picks the container for each slot.
                var currentButtonPosition = 0
                val inflater = LayoutInflater.from(desc.views.context)
                if (bookmarksButtons != 0) {
                    val buttonContainer = DescriptionView.getButtonContainer(
                        h,
                        buttonColumnsNumber,
                        1
                    )
                    val bookmarksButtonTitle =
                        desc.views.context.getResources().getString(R.string.bookmarks)
                    // Only the bookmarks button passes the extra true flag, and its star state is
                    // set from BookmarksHelper right after creation.
                    val bookmarksButton = ButtonsUtils.generateButton(
                        inflater, buttonContainer, bookmarksButtonTitle,
                        R.drawable.ic_star_selector,
                        { catalog.toggleBookmark(furniture) },
                        true
                    )
                    bookmarksButton.bookmark!!.setBookmarked(BookmarksHelper.isBookmarked(furniture))
                    buttonContainer.addView(bookmarksButton.view)
                    currentButtonPosition = 1
                }
                // The visualize button also needs the controller's canVisualize, on top of the
                // displayable flag used when counting.
                if (furniture.isDisplayable && furnController.canVisualize()) {
                    currentButtonPosition++
                    val buttonContainer = DescriptionView.getButtonContainer(
                        h,
                        buttonColumnsNumber,
                        currentButtonPosition
                    )
                    val visualizeButtonTitle =
                        desc.views.context.getResources().getString(R.string.see_in_3d)
                    val visualizeButton = ButtonsUtils.generateButton(
                        inflater, buttonContainer, visualizeButtonTitle,
                        R.drawable.ic_visualization,
                        { catalog.visualize(furniture) }
                    )
                    buttonContainer.addView(visualizeButton.view)
                }
                if (cartButtons != 0) {
                    currentButtonPosition++
                    val buttonContainer = DescriptionView.getButtonContainer(
                        h,
                        buttonColumnsNumber,
                        currentButtonPosition
                    )
                    val cartButton = ButtonsUtils.generateButton(
                        inflater, buttonContainer, desc.views.context.getResources().getString(R.string.cart_add_button),
                        R.drawable.ic_cart,
                        { catalog.addToCart(furniture) }
                    )
                    buttonContainer.addView(cartButton.view)
                }
                // The web button takes the slot after the last one used without moving the
                // counter. For example, with bookmarks and cart but no visualize button, the
                // positions are 1, 2 and 3.
                if (furniture.hasUrl()) {
                    val buttonContainer = DescriptionView.getButtonContainer(
                        h,
                        buttonColumnsNumber,
                        currentButtonPosition + 1
                    )
                    val webButton = ButtonsUtils.generateButton(
                        inflater,
                        buttonContainer,
                        desc.views.context.getResources().getString(R.string.see_on_web),
                        R.drawable.ic_web,
                        { catalog.openWebPage(furniture) }
                    )
                    // Only the web icon gets the neutral themable style with round corners.
                    ViewUtils.applyStyle(
                        webButton.icon!!,
                        StyledView.OverrideStyle.THEMABLE_NEUTRAL,
                        StyledView.CornerRadius.ROUND
                    )
                    buttonContainer.addView(webButton.view)
                }
            }
            FurnitureDescTabs.DETAILS_MORE -> {
                val h = holder as FurnitureDescriptionAdapter.DetailsMoreInfoView
                val fragment = this@FurnitureDescriptionFragment
                val context = activity!!
                val furnController = controller!!
                // Detail views from the previous bind go back to the view pool, from last to
                // first, before the containers are cleared, so getHolder can reuse them.
                var i = h.moreinfoContainer.childCount - 1
                while (i >= 0) {
                    val v = h.moreinfoContainer.getChildAt(i)
                    fragment.views.viewPool.releaseView(v)
                    i--
                }
                h.moreinfoContainer.removeAllViews()
                i = h.moreinfoContainer2.childCount - 1
                while (i >= 0) {
                    val v = h.moreinfoContainer2.getChildAt(i)
                    fragment.views.viewPool.releaseView(v)
                    i--
                }
                h.moreinfoContainer2.removeAllViews()

                val furniture = furnController.state().data.furniture()
                var fontSymbolsFile: Optional<File>
                // The symbols font is resolved from the catalog's document id; a missing id, a
                // missing file or an IOException all give absent, and setFont then receives null.
                try {
                    val fileUID = furniture.catalog().symbolsFont().orNull()
                    fontSymbolsFile = if (fileUID != null) {
                        DirectoryFiles.fromDocument(fileUID, true) ?: Optional.absent()
                    } else {
                        Optional.absent()
                    }
                } catch (e: IOException) {
                    fontSymbolsFile = Optional.absent()
                }

                val detailsCount = furniture.detailsCount().toDouble()
                // Half the detail count is rounded up: 7 details give 4, and 6 give 3. It is
                // passed with each position so the container choice can split the rows.
                val halfDetailsCount = Math.ceil(detailsCount / 2.0).toInt()
                // A non-empty reference takes position 1, so the next detail starts at 2;
                // otherwise the first detail starts at 1.
                var position = if (furniture.reference().isNotEmpty()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        1
                    )
                    fragment.views.addDetailWithResIcon(
                        container,
                        context.getString(R.string.reference),
                        R.drawable.ic_reference,
                        furniture.reference(), false
                    )
                    2
                } else {
                    1
                }
                // Each present detail takes the next position in a fixed order: X, Z, Y, diameter,
                // volume, weight, max load, symbols, size, colors, materials, parcel count, then
                // dynamic fields.
                if (furniture.hasX()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithResIcon(
                        container,
                        furniture.catalog().xDimensionName() + " :",
                        R.drawable.ic_dimen_x, furniture.getXAsString(true), true
                    )
                    position++
                }
                if (furniture.hasZ()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithResIcon(
                        container,
                        furniture.catalog().zDimensionName() + " :",
                        R.drawable.ic_dimen_z, furniture.getZAsString(true), true
                    )
                    position++
                }
                if (furniture.hasY()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithResIcon(
                        container,
                        furniture.catalog().yDimensionName() + " :",
                        R.drawable.ic_dimen_y, furniture.getYAsString(true), true
                    )
                    position++
                }
                if (furniture.hasDiameter()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithResIcon(
                        container,
                        context.getString(R.string.diameter_colon),
                        R.drawable.ic_diameter,
                        furniture.diameterAsString(true), true
                    )
                    position++
                }
                if (furniture.hasVolume()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithResIcon(
                        container,
                        context.getString(R.string.volume_colon),
                        R.drawable.ic_volume,
                        furniture.volumeAsString(true), true
                    )
                    position++
                }
                if (furniture.hasWeight()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithResIcon(
                        container,
                        context.getString(R.string.weight_colon),
                        R.drawable.ic_weight, furniture.weightAsStringWithUnit(), true
                    )
                    position++
                }
                if (furniture.hasMaxLoad()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithResIcon(
                        container,
                        context.getString(R.string.max_load_colon),
                        R.drawable.ic_max_load, furniture.maxLoadAsString(true), true
                    )
                    position++
                }
                if (furniture.hasSymbols()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    val symbolsTitle = context.getString(R.string.symbols_colon)
                    val symbols = furniture.symbols()
                    // Symbols use a dedicated pooled layout and are drawn in the catalog's symbols
                    // font rather than a resource icon.
                    val detail = fragment.views.viewPool.getHolder(
                        container,
                        DescriptionView.MoreInfoViewPool.DetailsType.SYMBOLS
                    )
                    detail.label.setText(symbolsTitle)
                    detail.value.setText(symbols.orNull())
                    detail.value.setFont(fontSymbolsFile.orNull())
                    container.addView(detail.itemView)
                    position++
                }
                if (furniture.hasSize()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithoutIcon(
                        container,
                        context.getString(R.string.size_colon),
                        furniture.size(), false
                    )
                    position++
                }
                if (furniture.hasColors()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithoutIcon(
                        container,
                        context.getString(R.string.colors_colon),
                        furniture.colors(), false
                    )
                    position++
                }
                if (furniture.hasMaterials()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    fragment.views.addDetailWithoutIcon(
                        container,
                        context.getString(R.string.materials_colon),
                        furniture.materials(), false
                    )
                    position++
                }
                if (furniture.hasParcelCount()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position
                    )
                    // The parcel count is turned into text and wrapped in Optional, so it uses the
                    // same text row as the other optional values.
                    fragment.views.addDetailWithoutIcon(
                        container,
                        context.getString(R.string.parcel_count_colon), Optional.of(
                            Integer.toString(furniture.parcelCount())
                        ), true
                    )
                    position++
                }
                val dynamicFields = furniture.dynamicFields()
                // Sorted into natural order in place before any rows are added.
                java.util.Collections.sort(dynamicFields)
                for (dynamicField in furniture.dynamicFields()) {
                    val container = DescriptionView.getMoreInfoContainer(
                        h,
                        fragment.views.isLandscape,
                        halfDetailsCount,
                        position++
                    )
                    val name = dynamicField.name()
                    val icon = dynamicField.icon()
                    val value = dynamicField.valueAsString()
                    val numeric = dynamicField.isNumeric
                    val detail = fragment.views.viewPool.getHolder(
                        container,
                        DescriptionView.MoreInfoViewPool.DetailsType.TEXT_ICON
                    )
                    // Dynamic icons are glyphs drawn in the symbols font; fields without an icon
                    // hide the icon view.
                    if (icon.isPresent) {
                        val iconView = detail.icon!!
                        iconView.setFont(fontSymbolsFile.orNull())
                        iconView.setText(icon.get())
                        iconView.setVisibility(View.VISIBLE)
                    } else {
                        detail.icon!!.setVisibility(View.GONE)
                    }
                    detail.label.setText(name)
                    // The value's font is chosen by whether the field is numeric.
                    DescriptionView.setFont(detail.value, numeric)
                    detail.value.setText(value)
                    container.addView(detail.itemView)
                }

                // The second column and the middle view are shown only in landscape.
                if (fragment.views.isLandscape) {
                    h.moreinfoContainer2.setVisibility(View.VISIBLE)
                    h.middle.setVisibility(View.VISIBLE)
                } else {
                    h.moreinfoContainer2.setVisibility(View.GONE)
                    h.middle.setVisibility(View.GONE)
                }
            }
            else -> throw IllegalArgumentException("Unsupported view type : " + item.type)
        }
    }

    /**
     * The title is ignored; only the photo index reaches the controller.
     */
    private fun selectTab(title: String, position: Int) {
        controller!!.selectTab(position)
    }

    fun onRefresh() {
        controller!!.refresh()
    }

    override fun openReviews() {
        controller!!.openReviews()
    }

    override fun showReviews() {
        // Only HIDDEN opens the reviews, so a second call, or a call while the album is open, does
        // nothing.
        when (popUpState) {
            PopUpState.HIDDEN -> {
                if (views.isAttached) {
                    val fragmentManager = childFragmentManager
                    // This local shadows the controller field; it is the key passed to the child
                    // fragment so it uses the same controller.
                    val controller = targetedController
                    val transaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.zoom_in_add, R.anim.zoom_out_remove)
                    val reviewsFragment = ReviewsFragment()
                    val arguments = Bundle()
                    BaseFragment.putArgs(
                        arguments,
                        if (controller.isInDrawer) BaseFragment.FragmentMode.DRAWER else BaseFragment.FragmentMode.NORMAL,
                        controller
                    )
                    reviewsFragment.arguments = arguments
                    // replace puts the reviews over the datasheet container, and the tag lets
                    // hideReviews find the fragment again.
                    transaction
                        .replace(
                            R.id.fragment_description_container,
                            reviewsFragment,
                            "FurnitureReviewFragmentTag"
                        )
                        .commit()
                }
                // The state changes to COMMENTS even when the view is detached and no transaction
                // was committed.
                popUpState =
                    PopUpState.COMMENTS
            }
            else -> {
            }
        }
    }

    override fun hideReviews() {
        // Does nothing unless the reviews are the open overlay.
        when (popUpState) {
            PopUpState.COMMENTS -> {
                if (views.isAttached) {
                    val fragmentManager = childFragmentManager
                    val fragment =
                        fragmentManager.findFragmentByTag("FurnitureReviewFragmentTag")
                    // A missing fragment is tolerated; the state still returns to HIDDEN.
                    if (fragment != null) {
                        fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.zoom_in_add, R.anim.zoom_out_remove)
                            .remove(fragment)
                            .commit()
                    }
                }
                popUpState =
                    PopUpState.HIDDEN
            }
            else -> {
            }
        }
    }

    /**
     * Works like showReviews but uses fade animations and passes the photo to open first under
     * INITIAL_POSITION_KEY.
     */
    override fun showAlbum(position: Int) {
        when (popUpState) {
            PopUpState.HIDDEN -> {
                if (views.isAttached) {
                    val fragmentManager = childFragmentManager
                    val controller = targetedController
                    val transaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    val albumFragment = FullscreenAlbumFragment()
                    val arguments = Bundle()
                    BaseFragment.putArgs(
                        arguments,
                        if (controller.isInDrawer) BaseFragment.FragmentMode.DRAWER else BaseFragment.FragmentMode.NORMAL,
                        controller
                    )
                    arguments.putInt("INITIAL_POSITION_KEY", position)
                    albumFragment.arguments = arguments
                    transaction
                        .replace(
                            R.id.fragment_description_container,
                            albumFragment,
                            "FurnitureAlbumFragmentTag"
                        )
                        .commit()
                }
                popUpState =
                    PopUpState.ALBUM
            }
            else -> {
            }
        }
    }

    override fun hideAlbum() {
        // Does nothing unless the album is the open overlay; a missing tagged fragment still
        // resets the state to HIDDEN.
        when (popUpState) {
            PopUpState.ALBUM -> {
                if (views.isAttached) {
                    val fragmentManager = childFragmentManager
                    val fragment =
                        fragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")
                    if (fragment != null) {
                        fragmentManager.beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .remove(fragment)
                            .commit()
                    }
                }
                popUpState =
                    PopUpState.HIDDEN
            }
            else -> {
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // An open overlay consumes Back and asks the controller to close it; with nothing open,
        // false lets the next handler act.
        return when (popUpState) {
            PopUpState.COMMENTS -> {
                controller!!.closeReviews()
                true
            }
            PopUpState.ALBUM -> {
                controller!!.closeAlbum()
                true
            }
            PopUpState.HIDDEN -> false
        }
    }

    override fun isNoAppNavigation(): Boolean {
        return false
    }

    /**
     * Order and names matter only as saved bundle values; renaming a constant breaks restoring
     * state saved under the old name.
     */
    private enum class PopUpState {
        HIDDEN, COMMENTS, ALBUM
    }

    companion object {
        /**
         * Shared by every instance: fit-center scaling, a no-photo placeholder while loading, then
         * the app's default options.
         */
        private val IMAGE_OPTIONS = GlideUtils.optionsFor(PhotoStyle.FIT_CENTER)
            .placeholder(R.drawable.placeholder_no_photo)
            .apply(ResourceUtils.DEFAULT_IMAGE_OPTION)

        @JvmStatic
        fun newInstance(
            catalogItem: CatalogItem,
            targetedController: ControllerInstanceKey
        ): FurnitureDescriptionFragment {
            val fragment = FurnitureDescriptionFragment()
            val bundle = Bundle()
            BaseFragment.putArgs(
                bundle,
                if (targetedController.isInDrawer) BaseFragment.FragmentMode.DRAWER else BaseFragment.FragmentMode.NORMAL,
                targetedController
            )
            bundle.putSerializable("DATASHEET_CATALOG_ITEM_KEY", catalogItem)
            fragment.arguments = bundle
            return fragment
        }
    }
}
