package com.talrerel.osmose.android.exceptions

/**
 * A link opening the app names no target the app can open.
 */
class InvalidDeepLinkException(detailMessage: String) : RuntimeException(detailMessage)
