package com.talrerel.osmose.android.activities.cart

/**
 * A password asked by the settings: what the typed password unlocks.
 */
object PasswordPrompt {
    enum class Purpose {
        /** Shows the settings while store mode is on. */
        PASSWORD_UNLOCK,
        /** Turns store mode on. */
        PASSWORD_STORE_MODE
    }
}
