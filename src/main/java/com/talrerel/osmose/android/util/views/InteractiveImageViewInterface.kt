package com.talrerel.osmose.android.util.views

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/** A view showing points of information: told which one is selected (absent for none). */
interface InteractiveImageViewInterface {
    fun onPoiSelected(poi: Optional<PhotoPointOfInformation>)

    fun setPoi(poi: Optional<PhotoPointOfInformation>) = onPoiSelected(poi)
}
