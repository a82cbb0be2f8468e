package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** Opens the eraser of the photo in place of the project menu. */
internal object EraserClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Controller.configurator().ui().openEditor(Mode3d.ERASER)
    }
}
