/*
 * Runtime exception that carries a mutable countdown value and a timeout flag, with a static check
 * for this exact type.
 */
package com.talrerel.osmose.core.controller.exceptions

class AutomaticRetryException : RuntimeException {
    @JvmField
    var countdownValue: Int = 0
    @JvmField
    var timeoutReached: Boolean = false

    constructor()

    constructor(detailMessage: String) : super(detailMessage)

    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)

    constructor(throwable: Throwable) : super(throwable)

    companion object {
        @JvmStatic
        fun isAutomaticRetryError(e: Throwable): Boolean {
            // Compares exact classes, so a subclass or a wrapping exception yields false.
            return e.javaClass == AutomaticRetryException::class.java
        }
    }
}
