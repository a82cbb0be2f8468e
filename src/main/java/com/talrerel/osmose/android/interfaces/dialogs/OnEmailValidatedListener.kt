package com.talrerel.osmose.android.interfaces.dialogs

/** Told of the e-mail address entered in the e-mail dialog of [key]. */
interface OnEmailValidatedListener {
    fun onEmailValidated(key: Any, email: String)
}
