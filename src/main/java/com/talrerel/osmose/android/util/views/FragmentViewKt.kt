package com.talrerel.osmose.android.util.views

import android.os.Bundle
import android.view.View

/**
 * Holds the [FragmentViewContent] of a fragment between its view creation and destruction: the
 * content exists (is "ready") only in between.
 */
class FragmentViewKt<VIEW_CONTENT : FragmentViewContent> {

    private var content: VIEW_CONTENT? = null

    /** Creates the content for [view] with [factory] and binds its views. */
    fun onCreateView(view: View, savedInstanceState: Bundle?, factory: (View) -> VIEW_CONTENT) {
        val newContent = factory(view)
        newContent.bindViews(savedInstanceState)
        content = newContent
    }

    /** Frees and drops the content. */
    fun onDestroyView() {
        val oldContent = content
        content = null
        oldContent?.free()
    }

    fun isReady(): Boolean = content != null

    /** Throws when the view is not created. */
    fun requireContent(): VIEW_CONTENT =
        content ?: throw IllegalStateException("The fragment view is not created")
}
