package com.talrerel.osmose.android.presenter.catalog.description

/** A view of a datasheet's reviews: told when they were loaded, and while they load. */
interface ReviewsView {
    fun loadComments()

    fun showLoading()

    fun hideLoading()
}
