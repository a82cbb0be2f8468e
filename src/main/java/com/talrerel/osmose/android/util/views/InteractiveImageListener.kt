package com.talrerel.osmose.android.util.views

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/** Told when the user selects a point of information on an interactive image (absent: none). */
interface InteractiveImageListener {
    fun onPoiChanged(origin: Optional<InteractiveImageViewInterface>, poi: Optional<PhotoPointOfInformation>)
}
