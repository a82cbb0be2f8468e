package com.talrerel.osmose.android.activities.visualization

import android.view.View

/** Duplicates a project drawn on a white page (its page is copied with it). */
internal class WhitePageDuplicateClickListener(configurer: ProjectMenuViewConfigurer) :
    View.OnClickListener by DuplicateClickListener(configurer)
