package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** Opens the mask editor of the photo (the parts of the photo drawn over the furniture) in place of the project menu. */
internal object MaskClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Controller.configurator().ui().openEditor(Mode3d.MASK_EDITOR)
    }
}
