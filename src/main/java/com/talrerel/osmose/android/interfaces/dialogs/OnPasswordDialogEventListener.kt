package com.talrerel.osmose.android.interfaces.dialogs

/** Checks the password typed in a password dialog, and is told when the dialog accepts it. */
interface OnPasswordDialogEventListener {

    /** True when [typed] is the expected password. */
    fun checkPassword(typed: CharSequence): Boolean

    /** The password of the dialog of [key] was accepted. */
    fun onPasswordValidated(key: Any) {}
}
