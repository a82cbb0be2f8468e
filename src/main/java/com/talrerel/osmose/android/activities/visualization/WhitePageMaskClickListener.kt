package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** Opens the mask editor of the white page in place of the project menu. */
internal object WhitePageMaskClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Controller.configurator().ui().openEditor(Mode3d.MASK_EDITOR)
    }
}
