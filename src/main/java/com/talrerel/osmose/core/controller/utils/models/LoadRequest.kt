package com.talrerel.osmose.core.controller.utils.models

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * A load of parts onto a displayed configuration: the configuration, the chooser item the user
 * picked them from (absent when the load comes from no chooser), the hint the configuration itself
 * was already registered as added (absent when it still has to be), and how models are had.
 */
class LoadRequest(
    val configuration: Configuration,
    val source: Optional<PartChooserItem>,
    val addedHint: Optional<Configuration>,
    val options: Options,
) {
    /** With [useCache] false, model files already downloaded are downloaded again. */
    class Options(val useCache: Boolean)
}
