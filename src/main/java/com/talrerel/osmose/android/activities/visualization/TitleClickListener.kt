package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.wiring.Controller

/**
 * A click on the project's title in the top bar opens the project menu.
 */
internal object TitleClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Controller.configurator().ui().openProjectMenu()
    }
}
