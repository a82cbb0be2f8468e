/*
 * Shows the photos of an album in a recycler list. The chained setters (height, scale, config,
 * onItemClick) store settings in private fields, and each PhotoItem reads them when it is bound,
 * so a change reaches a cell only when that cell is bound again. Each photo is loaded by Glide
 * from its document source. The crop or fit comes from the photo style and the decode format from
 * the bitmap config. A click passes through onItemClickInternal to the listener with the photo's
 * title and album index.
 */
package com.talrerel.osmose.android.adapters

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.GlideUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.core.files.DirectoryFiles
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.style.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * The album of a datasheet: its photos in a grid, each [height] pixels high and framed in [style];
 * a click on a photo goes to [onItemClick] with its title and its index in the album.
 */
class AlbumPhotoAdapter(fragment: Fragment) : AbstractAdapter<AlbumPhotoAdapter.PhotoItem>(fragment) {

    /** How each photo is framed. */
    var style = ViewUtils.Style()

    /** The photos touch their frame (no padding inside it). */
    var clearPadding = false

    /** The photos are inset by half the list's padding (their frames stay apart). */
    var insetPadding = true

    /**
     * Stays WRAP_CONTENT until height() is called.
     */
    private var photoHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var photoStyle = PhotoStyle.CENTER_CROP
    /**
     * Only ARGB_8888 gives an ARGB decode; any other config is decoded as RGB_565.
     */
    private var bitmapConfig = Bitmap.Config.RGB_565
    /**
     * Null until onItemClick is called.
     */
    private var clickListener: ((String, Int) -> Unit)? = null

    fun context(): Context = context

    /** Height of each photo, in pixels. */
    fun height(height: Int): AlbumPhotoAdapter = apply { photoHeight = height }

    /**
     * Each setter returns this adapter, so calls chain, e.g. adapter.height(200).scale(style).
     */
    fun scale(style: PhotoStyle): AlbumPhotoAdapter = apply { photoStyle = style }

    fun config(config: Bitmap.Config): AlbumPhotoAdapter = apply { bitmapConfig = config }

    fun onItemClick(listener: (String, Int) -> Unit): AlbumPhotoAdapter = apply { clickListener = listener }

    /** The item of [photo], the [index]-th of the album. */
    fun photoItem(index: Int, photo: Photo): PhotoItem = PhotoItem(index, photo)

    override fun onItemClickInternal(item: PhotoItem, position: Int): Boolean {
        // A photo without a title is reported with "", never null. The index is the one given to
        // photoItem, not the adapter position.
        clickListener?.invoke(item.content().title() ?: "", item.index)
        // The click counts as handled even when no listener is set.
        return true
    }

    class Holder(view: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(view, adapter) {
        val image: ImageView = view.findViewById(R.id.item_simple_photo_image)
    }

    /**
     * Inner, so binding reads the adapter's settings as they are at that moment.
     */
    inner class PhotoItem(val index: Int, photo: Photo) : BaseRecyclerItem<Photo, Holder>(photo) {

        override fun getLayoutRes(): Int = R.layout.item_simple_photo

        override fun createPlaceholderHolder(adapter: FlexibleAdapter<*>, view: View): Holder = Holder(view, adapter)

        override fun createContentHolder(adapter: FlexibleAdapter<*>, view: View): Holder = Holder(view, adapter)

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: Holder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // The photo fills the cell's width; its height comes from photoHeight.
            val params = holder.image.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = photoHeight
            holder.image.layoutParams = params
            // The padding below is set after the style, so it replaces any padding the style
            // applied.
            style.apply(holder.image)
            if (clearPadding) {
                holder.image.setPadding(0, 0, 0, 0)
            } else {
                // The padding equals the frame's stroke, so the photo sits inside it: a 4 px
                // stroke gives 4 px on each side.
                val padding = style.strokeWidth
                holder.image.setPadding(padding, padding, padding, padding)
            }
            // Margins are cleared only when the item's layout params carry margins; otherwise
            // nothing changes.
            if (!insetPadding) {
                (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, 0, 0, 0)
            }
            val options = GlideUtils.optionsFor(photoStyle).format(
                if (bitmapConfig == Bitmap.Config.ARGB_8888) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565
            )
            // Loading into holder.image replaces any earlier request on a recycled holder.
            Glide.with(holder.image).load(DirectoryFiles.sourceOf(content().asDocument())).apply(options).into(holder.image)
        }
    }
}
