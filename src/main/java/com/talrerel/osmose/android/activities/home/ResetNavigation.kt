/*
 * Home view action that resyncs its pager to the current page.
 */
package com.talrerel.osmose.android.activities.home

internal object ResetNavigation : (HomeFragmentView) -> Unit {
    override fun invoke(view: HomeFragmentView) {
        view.pager.syncCurrentPage()
    }
}
