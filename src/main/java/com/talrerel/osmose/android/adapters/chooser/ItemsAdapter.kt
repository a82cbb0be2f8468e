/*
 * Shows part-chooser entries (section headers, part items, theme items and empty spacers) in a
 * RecyclerView through FlexibleAdapter, in either a full or a reduced "mini" presentation.
 * ItemsAdapter builds HeaderItem and ChooserHeader objects through newItem and newHeader. Each
 * item chooses its layout in getLayoutResInternal, creates a ViewHolder that sizes the row for the
 * list orientation, and then fills that holder on bind. Display data for an item (formatted price,
 * loading step, image-loading closure) is computed once into an ItemState and reused on later
 * binds. The adapter flags are read when layouts, holders and binds are produced, so a change only
 * affects those made after it. Clicks on part and theme items are forwarded to every registered
 * ItemSelectionListener.
 */
package com.talrerel.osmose.android.adapters.chooser

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.android.f.selection.ItemSelectionListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ViewUtils.AnimationBuilder
import com.talrerel.osmose.android.util.ViewUtils.AnimationMode
import com.talrerel.osmose.android.util.ViewUtils.AnimationType
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.GlideUtils
import com.talrerel.osmose.android.util.applyStyle
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.AbstractItem
import com.talrerel.osmose.android.util.recycler.items.ItemHeader
import com.talrerel.osmose.android.util.recycler.items.ItemSectionable
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.controller.states.ConfiguratorState.LoadState
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.style.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.math.BigDecimal
import java.util.HashSet

/**
 * Adapter for the chooser list. isHorizontal is passed to every ViewHolder and decides which
 * dimension of a row fills the parent and which is sized. configuration supplies the catalog used
 * for price formatting, the displayPrice switch and the key for loading progress lookups.
 */
class ItemsAdapter(
    context: Fragment,
    private val configuration: Configuration,
    private val isHorizontal: Boolean
) : AbstractAdapter<AbstractItem<PartChooserItem, out FlexibleViewHolder>>(context) {

    /**
     * Notified from onItemClickInternal. Because this is a HashSet, adding the same listener twice
     * still gives only one notification per click, and the order of notification is not defined.
     */
    val listeners = HashSet<ItemSelectionListener>()
    /**
     * Selects the GLIDE_OPTIONS entry and the applyStyle mode for non-circular photos. It is read
     * inside each item's image closure when that closure runs, so a new value applies from the
     * next bind onward.
     */
    var photoStyle = PhotoStyle.FIT_CENTER
        set(photoStyle) {
            field = photoStyle
        }

    /**
     * When this is not null, square size is forced to this value in pixel.
     */
    var squareSize: Int? = null

    /**
     * in case of minimized content is used the selection
     * is using a simple alpha filter instead of overlay
     */
    var useAlphaSelection = false

    /**
     * used to enforce round content on minimized elements
     */
    var useCircularContent = false

    /**
     * use small content if set
     */
    var useMiniContent = false

    /**
     * Asks FlexibleAdapter to show section headers as soon as items are set, instead of waiting
     * for headers to be switched on later.
     */
    init {
        setDisplayHeadersAtStartUp(true)
    }

    /**
     * Kotlin runs initializers in declaration order, so this is still unset while the init block
     * runs in the init block above.
     */
    private val catalog: Catalog = configuration.furniture().catalog()

    /**
     * Wraps a chooser entry as a sectionable row. When linkedHeader is absent, the row is created
     * with a null header.
     */
    fun newItem(
        chooserItem: PartChooserItem,
        linkedHeader: Optional<ChooserHeader>
    ): AbstractItem<PartChooserItem, out FlexibleViewHolder> {
        return HeaderItem(chooserItem, linkedHeader)
    }

    /**
     * Creates the sticky/section header object that newItem rows can be linked to.
     */
    fun newHeader(chooserItem: PartChooserItem): ChooserHeader {
        return ChooserHeader(chooserItem)
    }

    /**
     * Only PART_ITEM and THEME_ITEM clicks reach the listeners, and they receive the wrapped
     * PartChooserItem. Clicks on headers and empty rows are not forwarded. In every case the
     * return value comes from the superclass handler, so its selection handling still runs after
     * the listeners.
     */
    override fun onItemClickInternal(
        item: AbstractItem<PartChooserItem, out FlexibleViewHolder>,
        position: Int
    ): Boolean {
        when (item.content().type()) {
            PartChooserItem.PartChooserItemType.PART_ITEM, PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                for (listener in listeners) listener.onItemSelected(item.content())
            }
            else -> {}
        }
        return super.onItemClickInternal(item, position)
    }

    /**
     * A single row of the chooser. Its ItemState cache belongs to this item instance and is filled
     * lazily on the first bind that finds it null.
     */
    inner class HeaderItem : ItemSectionable<PartChooserItem, ViewHolder> {
        /**
         * Remains null until bindViewHolderInternal builds it for a part or theme row.
         * updateLoadingView dereferences it with !!, so it may only be called after a bind has set
         * it.
         */
        private var itemState: ItemState? = null

        constructor(header: Boolean) : super(true, header)

        /**
         * The content is stored together with its optional section header. Optional.orNull turns
         * an absent header into null for the superclass.
         */
        constructor(
            chooserItem: PartChooserItem,
            header: Optional<ChooserHeader>
        ) : super(chooserItem, header.orNull())

        /**
         * Dispatches on the content type. HEADER rows only set the title, EMPTY rows do nothing,
         * and PART_ITEM and THEME_ITEM rows first ensure that ItemState exists and then apply it
         * to the holder. Any other type throws.
         */
        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // This cast holds because both createViewHolderInternal and
            // createEmptyViewHolderInternal return this adapter's ViewHolder.
            val viewHolder = holder as ViewHolder

            // Cache for items to avoid recomputing everything
            // each time we bind a view
            if (isFirstInSection(position)) {
                // Dropping the cache here makes the next block recompute the price, the loading
                // step and the image closure from current data, for example after a loading state
                // has changed.
                itemState = null
            }

            when (content().type()) {
                PartChooserItem.PartChooserItemType.EMPTY -> {
                }
                PartChooserItem.PartChooserItemType.HEADER -> viewHolder.titleView!!
                    .text = content().text()
                PartChooserItem.PartChooserItemType.PART_ITEM -> {
                    val item = content()
                    val part = item.part()
                    // The cache is built only when a part exists and nothing is cached yet. If
                    // part is null and no state has been cached, the !! below fails.
                    if (part != null && itemState == null) {
                        itemState = ItemState().also { state ->
                            if (!useMiniContent) {
                                var priceStr: String? = null
                                if (configuration.displayPrice()) {
                                    val price = part.priceForList()
                                    // compareTo ignores scale, so 0 and 0.00 both count as zero. A
                                    // zero price leaves priceStr null, and the price view is then
                                    // hidden.
                                    val priceSign = price.compareTo(BigDecimal.ZERO)
                                    val sb = StringBuilder(10)
                                    sb.append(
                                        Model.instance().priceAsStringWithMoneySymbol(catalog, price)
                                    )
                                    // Positive prices use the formatted text as it is. Negative
                                    // prices get "- " prepended, so a price of -5 is shown as "- "
                                    // followed by the formatted amount of -5.
                                    if (priceSign != 0) {
                                        if (priceSign > 0) priceStr = sb.toString()
                                        else {
                                            sb.insert(0, "- ")
                                            priceStr = sb.toString()
                                        }
                                    }
                                }
                                state.price = priceStr
                            }
                            // An absent loading progress means nothing is pending, so the step
                            // falls back to DONE and no network flag is set. The network flag is
                            // true only when progress exists and remaining is above 0.
                            Controller.get().presenter().loadingProgressOf(configuration, item)
                                .also { loadingProgress ->
                                    state.loadingStep =
                                        if (loadingProgress.isPresent) loadingProgress.get().state else LoadState.DONE
                                    state.isLoadingUsingNetwork =
                                        loadingProgress.isPresent && loadingProgress.get().remaining > 0
                                    val photoPath = item.photo()
                                    // The closure captures photoPath at the moment the cache is
                                    // built, and every later bind replays it on whichever photo
                                    // view the holder has. That is why a recycled holder reloads
                                    // the correct image without a new lookup.
                                    state.imageListener = { view: TalrerelImageView ->
                                        if (photoPath.isPresent) {
                                            val request =
                                                getRequestManager(view.context).load(photoPath.get())
                                            // Circular content always uses the fixed center-crop
                                            // circular options and ignores photoStyle. The
                                            // non-circular branch uses the per-style options and
                                            // then applyStyle.
                                            if (useCircularContent) view.set(request.apply(
                                                CIRCULAR_GLIDE_OPTIONS
                                            ))
                                            else {
                                                val options = GLIDE_OPTIONS[photoStyle]
                                                // GLIDE_OPTIONS has an entry for every PhotoStyle
                                                // value, so this lookup finds options for any style
                                                // that is set.
                                                view.set(applyStyle(request.apply(options!!),
                                                    view,
                                                    photoStyle
                                                ))
                                            }
                                        } else view.set(getRequestManager(
                                            view.context
                                        ).load(R.drawable.placeholder_no_photo).apply(
                                            DEFAULT_GLIDE_OPTION
                                        ))
                                    }
                                }
                        }
                    }
                    // From here on, the part is read again from content() at each bind, so the
                    // name and subtitle reflect the current part. The price and the loading data
                    // come from the cache.
                    itemState!!.let { state ->
                        val currentPart = content().part()
                        viewHolder.titleView?.text = currentPart.name()
                        var subTitleAlignment = Gravity.CENTER
                        if (useMiniContent) {
                            // A forced square size applies only to mini rows. Full rows keep the
                            // size that initView gave them.
                            if (squareSize != null) {
                                viewHolder.itemView.layoutParams.width = squareSize!!
                                viewHolder.itemView.layoutParams.height = squareSize!!
                            }
                        } else {
                            // The mini holder never looks up the subtitle or price views. This
                            // branch is the only place they are touched, which keeps the !! and
                            // the lateinit price safe for full rows only.
                            val partSubtitle = currentPart.subtitle()
                            if (partSubtitle.isPresent) {
                                viewHolder.subtitleView!!.visibility = VISIBLE
                                viewHolder.subtitleView?.text = partSubtitle.get()
                                // A present subtitle left-aligns the title to match it. Otherwise
                                // the title stays centered.
                                subTitleAlignment = Gravity.START
                            } else viewHolder.subtitleView!!.visibility = GONE
                            if (state.price != null) {
                                viewHolder.price.visibility = VISIBLE
                                viewHolder.price.text = state.price
                            } else viewHolder.price.visibility = GONE
                        }
                        viewHolder.titleView?.gravity = subTitleAlignment
                        state.imageListener!!.invoke(viewHolder.photo)
                        // With alpha selection on, a selected row is drawn at alpha 1.0 and every
                        // other row at 0.3 across title, photo and subtitle. The selection state
                        // is read at bind time, so the adapter must rebind a row for a selection
                        // change to show.
                        if (useAlphaSelection) {
                            val alpha =
                                if (isSelected(position)) FULL_OPACITY_ALPHA else SEMI_TRANSPARENT_ALPHA
                            viewHolder.titleView?.alpha = alpha
                            viewHolder.photo.alpha = alpha
                            viewHolder.subtitleView?.alpha = alpha
                        }
                        // This runs after ItemState is set, which updateLoadingView relies on.
                        updateLoadingView(viewHolder)
                    }
                }
                PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                    val item = content()
                    val theme = item.theme()
                    // Same lazy caching as for parts, except that the price is computed even in
                    // mini mode, and it is never shown there.
                    if (theme != null && itemState == null) {
                        val price = theme.priceForList()
                        var priceStr: String? = null
                        // A zero price (compared ignoring scale) leaves priceStr null. A negative
                        // price keeps the minus sign its number format already gives it.
                        if (configuration.displayPrice() && price.compareTo(BigDecimal.ZERO) != 0) priceStr =
                            Model.instance().priceAsStringWithMoneySymbol(catalog, price)
                        // The theme closure never uses the circular options, even when
                        // useCircularContent is true.
                        itemState = ItemState().also { state ->
                            state.price = priceStr
                            Controller.get().presenter()
                                .loadingProgressOf(configuration, item).also { loadingProgress ->
                                    state.loadingStep =
                                        if (loadingProgress.isPresent) loadingProgress.get().state else LoadState.DONE
                                    state.isLoadingUsingNetwork =
                                        loadingProgress.isPresent && loadingProgress.get().remaining > 0
                                    val photoPath = item.photo()
                                    state.imageListener = { view: TalrerelImageView ->
                                        if (photoPath.isPresent) {
                                            val request =
                                                getRequestManager(view.context).load(photoPath.get())
                                            val options = GLIDE_OPTIONS[photoStyle]
                                            view.set(applyStyle(request.apply(options!!),
                                                view,
                                                photoStyle
                                            ))
                                        } else view.set(getRequestManager(
                                            view.context
                                        ).load(R.drawable.placeholder_no_photo).apply(
                                            DEFAULT_GLIDE_OPTION
                                        ))
                                    }
                                }
                        }
                    }
                    // Theme rows do not change the title gravity and do not apply squareSize or
                    // alpha selection. Those settings affect part rows only.
                    itemState!!.let { state ->
                        val theme2 = content().theme()
                        viewHolder.titleView?.text = theme2.name()
                        if (!useMiniContent) {
                            val subtitle = theme2.subtitle()
                            if (subtitle.isPresent) {
                                viewHolder.subtitleView!!.visibility = VISIBLE
                                viewHolder.subtitleView?.text = subtitle.get()
                            } else viewHolder.subtitleView!!.visibility = GONE
                            if (state.price != null) {
                                viewHolder.price.visibility = VISIBLE
                                viewHolder.price.text = state.price
                            } else viewHolder.price.visibility = GONE
                        }
                        state.imageListener!!.invoke(viewHolder.photo)
                        updateLoadingView(viewHolder)
                    }
                }
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        /**
         * Used for an empty row. This holder does no view lookup and leaves every TextView and
         * lateinit field unset.
         */
        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<IFlexible<*>>,
            itemView: View
        ): FlexibleViewHolder {
            return ViewHolder(itemView, adapter)
        }

        /**
         * Passes the adapter's current orientation and mini flag. initView inside the holder
         * resizes the inflated view before the superclass sees it.
         */
        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<IFlexible<*>>,
            itemView: View
        ): FlexibleViewHolder {
            return ViewHolder(
                itemView, content().type(),
                adapter, isHorizontal, useMiniContent
            )
        }

        /**
         * Layout table: EMPTY uses the empty layout, and HEADER uses the light header layout when
         * in mini mode. For part and theme rows, mini plus circular gives mini_round, mini alone
         * gives mini, and otherwise the full content layout is used.
         */
        override fun getLayoutResInternal(): Int {
            when (content().type()) {
                PartChooserItem.PartChooserItemType.EMPTY -> {
                    return R.layout.item_part_chooser_empty
                }
                PartChooserItem.PartChooserItemType.HEADER -> {
                    return if (useMiniContent) R.layout.item_part_chooser_header_light else R.layout.item_part_chooser_header
                }
                PartChooserItem.PartChooserItemType.PART_ITEM, PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                    return if (useMiniContent) if (useCircularContent) {
                        R.layout.item_part_chooser_content_mini_round
                    } else R.layout.item_part_chooser_content_mini else R.layout.item_part_chooser_content
                }
            }
            // This is reached only for types that the when statement above does not list.
            throw IllegalArgumentException("Unsupported part chooser item type")
        }

        /**
         * Maps the cached loading step onto an animation of holder.loadingView. In mini mode only
         * a fade is used, because mini holders have no loading text. Full rows slide the view and
         * also set its label.
         */
        private fun updateLoadingView(holder: ViewHolder) {
            val infos = itemState
            val animationType: AnimationType
            if (useMiniContent) {
                when (infos!!.loadingStep) {
                    // A finished or failed load fades the indicator out, and a pending download or
                    // 3D load fades it in.
                    LoadState.DONE, LoadState.ERROR -> {
                        animationType = AnimationType.FADE_OUT
                    }
                    LoadState.DOWNLOADING, LoadState.LOADING_IN_3D -> {
                        animationType = AnimationType.FADE_IN
                    }
                    else -> throw IllegalArgumentException("Unsuported loading step : ${infos.loadingStep!!}")
                }
            } else {
                val loadingString: String
                when (infos!!.loadingStep) {
                    LoadState.DONE, LoadState.ERROR -> {
                        animationType = AnimationType.SLIDE_UP
                        // When the load has finished, the current label is kept so the text does
                        // not change while the view slides away.
                        loadingString = holder.loadingViewText.text?.toString() ?: ""
                    }
                    LoadState.DOWNLOADING -> {
                        animationType = AnimationType.SLIDE_IN_Y
                        // A download with remaining network work is labelled as downloading.
                        // Otherwise it is labelled as plain loading.
                        loadingString =
                            if (infos.isLoadingUsingNetwork) context.getString(R.string.downloading) else context.getString(
                                R.string.loading
                            )
                    }
                    LoadState.LOADING_IN_3D -> {
                        animationType = AnimationType.SLIDE_IN_Y
                        loadingString = context.getString(R.string.loading)
                    }
                    else -> throw IllegalArgumentException("Unsuported loading step : ${infos.loadingStep!!}")
                }
                holder.loadingViewText.text = loadingString
            }
            // A hidden loading view is first put in place instantly so that it can slide in
            if (animationType == AnimationType.SLIDE_IN_Y && holder.loadingView.visibility == GONE) AnimationBuilder.of(
                holder.loadingView,
                AnimationType.SLIDE_UP
            ).setMode(AnimationMode.INSTANT).start()
            // The animation for the current step always runs, even when the view is already in the
            // target state.
            AnimationBuilder.of(holder.loadingView, animationType).start()
        }
    }

    /**
     * Header row for a section. Only HEADER content is supported, and binding or layout lookup for
     * any other type throws.
     */
    inner class ChooserHeader(chooserItem: PartChooserItem) :
        ItemHeader<PartChooserItem, ViewHolder?>(chooserItem) {
        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            val viewHolder = holder as ViewHolder
            when (content().type()) {
                PartChooserItem.PartChooserItemType.HEADER -> viewHolder.titleView!!.text =
                    content().text()
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        /**
         * Uses the same header layouts as HeaderItem, so the light variant is used in mini mode.
         */
        override fun getLayoutRes(): Int {
            return when (content().type()) {
                PartChooserItem.PartChooserItemType.HEADER -> if (useMiniContent) R.layout.item_part_chooser_header_light else R.layout.item_part_chooser_header
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        override fun createViewHolder(
            view: View,
            adapter: FlexibleAdapter<IFlexible<*>>
        ): FlexibleViewHolder? {
            return newViewHolder(view, adapter)
        }

        /**
         * Any exception thrown while building the holder, for example from a missing view id, is
         * printed and turned into a null holder instead of propagating.
         */
        private fun newViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder? {
            try {
                return ViewHolder(
                    view,
                    content().type(),
                    adapter,
                    isHorizontal,
                    useMiniContent
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /* ViewHolders */
    class ViewHolder : AbstractViewHolder {
        /**
         * Nullable because empty rows never look it up.
         */
        var titleView: TextView? = null
        /**
         * Set only for full (non-mini) part and theme rows.
         */
        var subtitleView: TextView? = null
        /**
         * Assigned only for full part and theme rows. Reading it on a mini or empty row throws
         * UninitializedPropertyAccessException.
         */
        lateinit var price: TextView
        lateinit var photo: TalrerelImageView
        lateinit var loadingView: View
        /**
         * Looked up only for full rows, because mini layouts have no loading text.
         */
        lateinit var loadingViewText: TextView

        constructor(
            itemView: View,
            adapter: FlexibleAdapter<*>
        ) : super(itemView, adapter)

        /**
         * initView runs as part of the super call, so the layout params are adjusted before
         * AbstractViewHolder receives the view. The last argument tells the superclass whether
         * this holder is a header.
         */
        constructor(
            itemView: View,
            type: PartChooserItem.PartChooserItemType,
            adapter: FlexibleAdapter<IFlexible<*>>,
            isHorizontal: Boolean,
            miniContent: Boolean
        ) : super(
            initView(itemView, type, isHorizontal, miniContent),
            adapter,
            type == PartChooserItem.PartChooserItemType.HEADER
        ) {
            val context = itemView.resources
            when (type) {
                PartChooserItem.PartChooserItemType.HEADER -> {
                    titleView =
                        itemView.findViewById(R.id.item_part_chooser_title)
                    // A horizontal header gets up to three lines and is capped to the header
                    // max-width dimension. A vertical header gets a single line.
                    titleView!!.maxLines = if (isHorizontal) 3 else 1
                    if (isHorizontal) {
                        titleView!!.maxWidth = (titleView!!
                            .resources.getDimensionPixelOffset(R.dimen.furniture_part_header_max_width)
                                )
                    }
                }
                PartChooserItem.PartChooserItemType.PART_ITEM, PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                    titleView =
                        itemView.findViewById(R.id.item_part_chooser_title)
                    if (!miniContent) {
                        subtitleView =
                            itemView.findViewById(R.id.item_part_chooser_subtitle)
                        price =
                            itemView.findViewById(R.id.item_part_chooser_price)
                    }
                    photo =
                        itemView.findViewById(R.id.item_chooser_photo)
                    // The content description depends on the row type: the accessory-photo string
                    // for parts and the shade-photo string for themes.
                    photo.contentDescription = if (type == PartChooserItem.PartChooserItemType.PART_ITEM) context.getString(
                        R.string.accessory_photo
                    ) else context.getString(R.string.shade_photo)
                    loadingView =
                        itemView.findViewById(R.id.item_chooser_loading)
                    if (!miniContent) loadingViewText = loadingView.findViewById(
                        R.id.item_chooser_loading_text
                    )
                }
                PartChooserItem.PartChooserItemType.EMPTY -> {
                }
                else -> throw IllegalArgumentException("Unknown item type : $type")
            }
        }

        companion object {
            // Sizes the item along the list orientation (-1: match parent, -2: wrap content)
            private fun initView(
                view: View,
                type: PartChooserItem.PartChooserItemType,
                isHorizontal: Boolean,
                miniContent: Boolean
            ): View {
                when (type) {
                    PartChooserItem.PartChooserItemType.HEADER -> {
                        if (isHorizontal) {
                            view.layoutParams.height = -1
                            view.layoutParams.width = -2
                        } else {
                            view.layoutParams.height = -2
                            view.layoutParams.width = -1
                        }
                    }
                    PartChooserItem.PartChooserItemType.PART_ITEM, PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                        // Mini rows keep the size their layout gives them here. squareSize can
                        // override that later, at bind time.
                        if (!miniContent) {
                            // The item length comes from a per-type dimension and is applied as
                            // the width in a horizontal list or as the height in a vertical list.
                            val additionalLength: Int =
                                view.resources.getDimensionPixelOffset(if (type == PartChooserItem.PartChooserItemType.PART_ITEM) R.dimen.furniture_part_recyclers_item_height else R.dimen.furniture_theme_recyclers_item_height)
                            if (isHorizontal) {
                                view.layoutParams.height = -1
                                view.layoutParams.width = additionalLength
                            } else {
                                view.layoutParams.height = additionalLength
                                view.layoutParams.width = -1
                            }
                        }
                    }
                    PartChooserItem.PartChooserItemType.EMPTY -> {
                        if (isHorizontal) {
                            view.layoutParams.height = -1
                            // An empty row is a 10 dp spacer along the scroll direction. ViewUtils
                            // converts that to pixels for the device density.
                            view.layoutParams.width = ViewUtils.dpToPx(view.context, 10)
                        } else {
                            view.layoutParams.height = ViewUtils.dpToPx(view.context, 10)
                            view.layoutParams.width = -1
                        }
                    }
                    else -> throw IllegalArgumentException("Unknown item type : $type")
                }
                return view
            }
        }
    }

    /**
     * Cached per-row display data, built on bind and read by bindViewHolderInternal and
     * updateLoadingView.
     */
    internal class ItemState {
        var imageListener: ((TalrerelImageView) -> Unit)? = null
        var price: String? = null
        /**
         * Always set when the state is built: it is either the state from loading progress or
         * DONE.
         */
        var loadingStep: LoadState? = null
        var isLoadingUsingNetwork = false
    }

    companion object {
        private const val FULL_OPACITY_ALPHA = 1.0f
        private const val SEMI_TRANSPARENT_ALPHA = 0.3f
        /**
         * One options entry per PhotoStyle. sizeMultiplier(0.75f) makes Glide load at 75% of the
         * target size, so a 200 px view is decoded at 150 px. A placeholder and an error drawable
         * are shared across all styles.
         */
        private val GLIDE_OPTIONS = Maps.newHashMap<PhotoStyle, RequestOptions>().also {
            for (style in PhotoStyle.values())
                it[style] = GlideUtils.optionsFor(style).sizeMultiplier(0.75f)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
        }
        /**
         * Options for circular mini content. It crops to center and disables Glide's transition
         * animation, with the same size multiplier and placeholder/error drawables as the
         * per-style options.
         */
        private val CIRCULAR_GLIDE_OPTIONS = RequestOptions().centerCrop().sizeMultiplier(0.75f).placeholder(
            R.drawable.placeholder_no_photo
        ).error(R.drawable.placeholder_photo_error).dontAnimate()
        /**
         * Used only for the no-photo placeholder, which is loaded with center-crop options and no
         * size multiplier.
         */
        private val DEFAULT_GLIDE_OPTION = GlideUtils.optionsFor(PhotoStyle.CENTER_CROP)
    }
}
