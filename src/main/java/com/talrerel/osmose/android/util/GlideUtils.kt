package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Optional
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.style.PhotoStyle

/** Image loading options for the app's photo styles. */
object GlideUtils {
    /** Options drawing a photo in [style]: cropped to fill its view, or fitted inside it. */
    @JvmStatic
    fun optionsFor(style: PhotoStyle): RequestOptions =
        if (style == PhotoStyle.CENTER_CROP) RequestOptions.centerCropTransform() else RequestOptions.fitCenterTransform()

    /**
     * Options for a photo shown across a screen whose orientation is locked for the device
     * ([lockOrientationForDevice]): drawn in [style].
     */
    @JvmStatic
    fun lockOrientationForDevice(style: PhotoStyle): RequestOptions = optionsFor(style)
}

/** Image loading options drawing a photo in this style (see [GlideUtils.optionsFor]). */
fun PhotoStyle.glideOptions(): RequestOptions = GlideUtils.optionsFor(this)

/** See [GlideUtils.lockOrientationForDevice]. */
fun lockOrientationForDevice(style: PhotoStyle): RequestOptions = GlideUtils.lockOrientationForDevice(style)

/** Locks [activity] in the orientation of the device's layouts: landscape (tablets) or portrait. */
fun lockOrientationForDevice(activity: Activity) {
    activity.requestedOrientation =
        if (activity.resources.getBoolean(R.bool.is_landscape)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
}

/**
 * The style of the photos listed in [category] of this catalog (at its root when absent): the
 * category's own, else its parents' ([PhotoStyle.PARENT_POLICY] defers to the parent), else the
 * catalog's.
 */
fun Catalog.resolvePhotoStyle(category: Optional<Category>): PhotoStyle {
    var current: Category? = category.orNull()
    while (current != null) {
        val style = current.photoStyle()
        if (style != PhotoStyle.PARENT_POLICY) return style
        current = current.parent().orNull()
    }
    val style = photoStyle()
    return if (style == PhotoStyle.PARENT_POLICY) PhotoStyle.FIT_CENTER else style
}

/**
 * Adapts [request] to [imageView] for [style]: the view scales the photo as the style says
 * (cropped to fill it, or fitted inside it).
 */
fun applyStyle(request: RequestBuilder<Drawable>, imageView: ImageView, style: PhotoStyle): RequestBuilder<Drawable> {
    imageView.scaleType = if (style == PhotoStyle.CENTER_CROP) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
    return request
}
