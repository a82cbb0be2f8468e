package com.talrerel.osmose.android.activities.fragments

import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.controller.error.ErrorConverter
import io.reactivex.functions.Consumer

/**
 * Converts exception to error and displays it with the data error message.
 */
class ErrorConsumer(private val fragment: BookmarkFragments) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(throwable: Any) {
        // Non-Throwable values make the cast throw. The shown message is always the generic data
        // error text, never the throwable's own.
        fragment.activityInterface.showError(
            ErrorConverter.forThrowable(throwable as Throwable)
                .withMessage(fragment.getString(R.string.error_data))
                .message
        )
    }
}
