package com.talrerel.osmose.android.controllers.screens.description

/** A datasheet screen showing the reviews of its furniture over itself. */
interface FurnitureReviewsListener {
    fun showReviews()

    fun hideReviews()
}
