/*
 * The photos are drawn with settings held on the adapter: size, fill style and bitmap format are
 * set through chained setters, and every row reads them each time it binds. Changing a setting
 * therefore reaches only the rows bound after the change. Rows are built with contentItem, which
 * keeps the caller's index. A click goes through onItemClickInternal to the provider, if one is
 * set.
 */
package com.talrerel.osmose.android.adapters

import android.graphics.Bitmap
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.GlideUtils
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.core.files.DirectoryFiles
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.style.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * A list of photos, each drawn square at the photo size set here; a click on a photo goes to the
 * [Provider] with the photo's title and its index in the list it came from.
 */
class SimplePhotoAdapterRecycler(fragment: Fragment) :
    AbstractAdapter<SimplePhotoAdapterRecycler.PhotoItem>(fragment) {

    /** Hears the clicks on the photos. */
    interface Provider {
        /**
         * photo is the title of the clicked photo and may be null; i is the index given to
         * contentItem.
         */
        fun onPhotoClicked(photo: String?, i: Int)
    }

    /**
     * Written into both width and height, so until setPhotoSize is called each image wraps its
     * content.
     */
    private var photoSize = ViewGroup.LayoutParams.WRAP_CONTENT
    private var photoStyle = PhotoStyle.CENTER_CROP
    private var bitmapConfig = Bitmap.Config.RGB_565
    /**
     * While null, clicks reach no one but are still reported as handled.
     */
    private var provider: Provider? = null

    /** Width and height of each photo, in pixels. */
    fun setPhotoSize(size: Int): SimplePhotoAdapterRecycler = apply { photoSize = size }

    fun setPhotoStyle(style: PhotoStyle): SimplePhotoAdapterRecycler = apply { photoStyle = style }

    /**
     * Only ARGB_8888 asks Glide for ARGB_8888; any other config falls back to RGB_565.
     */
    fun setBitmapConfig(config: Bitmap.Config): SimplePhotoAdapterRecycler = apply { bitmapConfig = config }

    fun withProvider(provider: Provider): SimplePhotoAdapterRecycler = apply { this.provider = provider }

    /** The row of [photo], the [index]-th of its list. */
    fun contentItem(index: Int, photo: Photo): PhotoItem = PhotoItem(index, photo)

    override fun onItemClickInternal(item: PhotoItem, position: Int): Boolean {
        // This is the caller's index, not the adapter position, so it stays tied to the source
        // list even if rows are reordered or filtered.
        provider?.onPhotoClicked(item.content().title(), item.index)
        return true
    }

    class Holder(view: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(view, adapter) {
        val image: ImageView = view.findViewById(R.id.item_simple_photo_image)
    }

    /**
     * Inner, so each bind reads the adapter's current settings.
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
            // The params are changed in place and then set again on the view, so the view lays
            // itself out anew at the new size.
            val params = holder.image.layoutParams
            params.width = photoSize
            params.height = photoSize
            holder.image.layoutParams = params
            val options = GlideUtils.optionsFor(photoStyle).format(
                if (bitmapConfig == Bitmap.Config.ARGB_8888) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565
            )
            // Glide.with(view) ties the load to the view, and into() replaces any load still
            // running on a recycled holder.
            Glide.with(holder.image).load(DirectoryFiles.sourceOf(content().asDocument())).apply(options).into(holder.image)
        }
    }
}
