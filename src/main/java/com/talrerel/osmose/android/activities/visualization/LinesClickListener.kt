package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** Opens the line editor of the photo in place of the project menu. */
internal object LinesClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Controller.configurator().ui().openEditor(Mode3d.LINE_EDITOR)
    }
}
