/*
 * Turns cart rows into cells for a recap banner. Each row is wrapped in a RecapAdapterItem, which
 * picks one shared part layout and fills the photo, name and title according to the type of the
 * row's configuration item. Glide options are built once in the companion for most photos. Shade
 * photo options are rebuilt in each adapter's init from a boolean resource and stored in a
 * companion field shared by all instances. Binding chooses one of the two option sets, sets the
 * cell width for cart item rows, and forwards clicks to the configurator's navigation controller.
 */
package com.talrerel.osmose.android.adapters

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide.with
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.home.CartRow
import com.talrerel.osmose.android.home.CartRow.RowType.CART_ITEM
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.lockOrientationForDevice
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.files.DirectoryFiles
import com.talrerel.osmose.core.style.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeCategory
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem.Usage
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType.ACCESSORY
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType.SHADE
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType.SHADE_CATEGORY
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType.SHADE_CATEGORY_CHOOSER
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * itemWidth is written into the root layout width on every cart item bind, so every banner cell
 * has the same fixed width whatever the layout declares.
 */
class BannerRecapAdapter(context: Fragment, val itemWidth: Int) : AbstractAdapter<BannerRecapAdapter.RecapAdapterItem>(context) {

    companion object {

        /**
         * Fit-centre, RGB_565 decoding, size scaled by ResourceUtils.scaleFactor, plus placeholder
         * and error drawables. Despite the name, it is also used for shade category and category
         * chooser photos; only SHADE parts use the shade options.
         */
        private val GLIDE_ACCESSORY_OPTION = lockOrientationForDevice(PhotoStyle.FIT_CENTER).format(
                DecodeFormat.PREFER_RGB_565)
                .sizeMultiplier(ResourceUtils.scaleFactor)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)

        /**
         * This is a lateinit field in the companion, so it is shared across instances. Each new
         * adapter overwrites it in init. Reading it before any adapter has been constructed throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var GLIDE_SHADE_OPTION : RequestOptions

    }

    init {
        // Starts from the same chain as the accessory options. It is a var so that the optional
        // circleCrop result can replace it.
        var shadeOption = lockOrientationForDevice(PhotoStyle.FIT_CENTER).format(
                DecodeFormat.PREFER_RGB_565)
                .sizeMultiplier(ResourceUtils.scaleFactor)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)

        // The resource read here depends on the fragment's current configuration, so it decides
        // whether shade photos are cropped to a circle.
        if (context.resources.getBoolean(R.bool.display_circular_shade_photos)) {
            shadeOption = shadeOption.circleCrop()
        }

        GLIDE_SHADE_OPTION = shadeOption
    }

    inner class RecapAdapterItem(recapItem: CartRow) : ItemBasic<CartRow, BaseViewHolder>(recapItem) {

        override fun getLayoutResInternal(): Int {
            // The only accepted rows are CART_ITEM rows whose item is ACCESSORY, SHADE,
            // SHADE_CATEGORY or SHADE_CATEGORY_CHOOSER, and all of them share one layout. Any
            // other row type or item type throws IllegalArgumentException, and a null item fails
            // at the !! check.
            return when (content().type) {
                CART_ITEM -> when (content().item!!.type) {
                    ACCESSORY, SHADE, SHADE_CATEGORY, SHADE_CATEGORY_CHOOSER -> R.layout.item_recap_banner_part
                    else -> throw IllegalArgumentException("Unsupported recap adapter item : ${content().item!!.type}")
                }
                else -> throw IllegalArgumentException("Unsupported recap adapter item : ${content().type}")
            }
        }

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: BaseViewHolder, position: Int, payloads: List<*>) {
            when (content().type) {
                CART_ITEM -> {
                    // The width is applied through BaseViewHolder.root before the cast, and the
                    // cast then lets the code below use the photo, name and title views.
                    holder.root.layoutParams.width = itemWidth
                    holder as ItemViewHolder

                    val context = holder.name.context
                    when(content().item!!.type) {
                        ACCESSORY, SHADE -> {
                            val part = content().item as ConfigurationViewPart
                            holder.name.text = part.name(Usage.RECAP)
                            holder.title.text =  part.title()
                            holder.title.visibility = View.VISIBLE

                            if (part.hasPhoto()) {
                                val requestBuilder = with(context)
                                        .load(DirectoryFiles.imageSource(part.photo().get().asDocument()))
                                // For the same part photo, SHADE uses the possibly circular shade
                                // options and ACCESSORY uses the fit-centre accessory options.
                                if (part.type == SHADE) {
                                    holder.photo.set(requestBuilder.apply(GLIDE_SHADE_OPTION))
                                } else {
                                    holder.photo.set(requestBuilder.apply(GLIDE_ACCESSORY_OPTION))
                                }
                            } else {
                                holder.photo.setImageResource(R.drawable.placeholder_no_photo)
                            }
                            // The listener is replaced on every bind, so a recycled holder always
                            // reports the part it currently shows.
                            holder.root.setOnClickListener { _ ->
                                Controller.configurator.controllerNavigation().partWasPressed(part)
                            }
                        }
                        SHADE_CATEGORY -> {
                            // This type has no click action, so any listener left on a recycled holder is cleared.
                            holder.root.setOnClickListener(null)
                            val category = content().item as ConfigurationViewShadeCategory
                            holder.name.text = category.name(Usage.RECAP)
                            // INVISIBLE keeps the title's space in the layout, so the name stays
                            // aligned with the other cells. The title text is not cleared and may
                            // still hold an earlier row's value, hidden.
                            holder.title.visibility = View.INVISIBLE
                            if (category.hasPhoto()) {
                                holder.photo.set(with(context)
                                        .load(DirectoryFiles.imageSource(category.photo().get().asDocument()))
                                        .apply(GLIDE_ACCESSORY_OPTION))
                            } else {
                                holder.photo.setImageResource(R.drawable.placeholder_no_photo)
                            }
                        }
                        SHADE_CATEGORY_CHOOSER -> {
                            // The chooser's name() takes no Usage argument, unlike the parts and
                            // shade categories. Its photo uses the accessory options.
                            val category = content().item as ConfigurationViewCategoryChooser
                            holder.name.text = category.name()
                            holder.title.text =  category.title()
                            holder.title.visibility = View.VISIBLE
                            if (category.hasPhoto()) {
                                holder.photo.set(with(context)
                                        .load(DirectoryFiles.imageSource(category.photo().get().asDocument()))
                                        .apply(GLIDE_ACCESSORY_OPTION))
                            } else {
                                holder.photo.setImageResource(R.drawable.placeholder_no_photo)
                            }

                            // As with parts, rebinding replaces any earlier listener, so the press
                            // carries this binding's chooser.
                            holder.root.setOnClickListener { _ ->
                                Controller.configurator.controllerNavigation().categoryChooserWasPressed(category)
                            }
                        }
                        else -> throw IllegalArgumentException("Unsupported type ${content().item!!.type}")
                    }
                }
                else -> {}
            }
        }

        /**
         * Empty holders only carry root, and bind never reads photo, name or title from them.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, item: View): BaseViewHolder {
            return EmptyViewHolder(item, adapter)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, item: View): BaseViewHolder {
            return ItemViewHolder(item, adapter)
        }
    }

    /**
     * root is the item view itself; binding uses it for the cell width and the click target.
     */
    open class BaseViewHolder(itemView: View, adapter: FlexibleAdapter<*>): AbstractViewHolder(itemView, adapter) {
        val root = itemView
    }

    class EmptyViewHolder(view: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(view, adapter)

    /**
     * The three views are looked up once when the holder is created and reused on every rebind.
     */
    class ItemViewHolder(view: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(view, adapter) {
        val photo = view.findViewById<TalrerelImageView>(R.id.item_recap_banner_photo)
        val name = view.findViewById<TextView>(R.id.item_recap_banner_name)
        val title = view.findViewById<TextView>(R.id.item_recap_banner_title)
    }
}
