/*
 * Writes the home view's navigation state, details state and arrows state into the given Bundle.
 */
package com.talrerel.osmose.android.activities.home

import android.os.Bundle
import java.io.Serializable

internal class SaveState(private val outState: Bundle) : (HomeFragmentView) -> Unit {
    override fun invoke(view: HomeFragmentView) {
        view.buttons.run {
            // Without navigation state, the key is simply left unset in the bundle.
            if (hasNavigationState())
                outState.putSerializable("HOME_FRAGMENT_NAVIGATION_STATE_TAG", navigationState as Serializable)
        }
        view.details.saveState(outState)
        view.arrows.saveState(outState)
    }
}
