package com.talrerel.osmose.android.activities.visualization

/** A menu button of the 3D view ([action]) and the buttons it opens. */
class ButtonGroup(val action: ButtonsManager.Buttons, val buttons: List<ButtonWrapper>) {
    init {
        buttons.forEach { it.associateToGroup(this) }
    }
}
