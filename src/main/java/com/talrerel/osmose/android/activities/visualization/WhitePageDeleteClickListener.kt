package com.talrerel.osmose.android.activities.visualization

import android.view.View

/** Deletes a project drawn on a white page. */
internal class WhitePageDeleteClickListener(configurer: ProjectMenuViewConfigurer) :
    View.OnClickListener by DeleteClickListener(configurer)
