package com.talrerel.osmose.android.activities.fragments

import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.core.controller.error.ErrorConverter
import io.reactivex.functions.Consumer

/**
 * Convert error, show it in the UI and close the action mode.
 */
class ErrorCallback(private val fragment: BookmarkFragments) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(throwable: Any) {
        // Unlike ErrorConsumer, the converted error keeps its own message. A non-Throwable
        // argument makes the cast throw before the action mode closes.
        fragment.activityInterface.showError(ErrorConverter.fromThrowable(throwable as Throwable).message)
        fragment.actionMode.closeActionMode()
    }
}
