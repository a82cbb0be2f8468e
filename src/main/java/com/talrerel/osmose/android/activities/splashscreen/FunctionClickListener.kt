package com.talrerel.osmose.android.activities.splashscreen

import android.view.View

/** A simple [View.OnClickListener] implementation that delegates to a [Function1] callback. */
internal class FunctionClickListener
    (private val callback: (View) -> Any?) : View.OnClickListener
{
    // The callback's return value is discarded; only its side effects matter.
    override fun onClick(view: View) { callback.invoke(view) }
}
