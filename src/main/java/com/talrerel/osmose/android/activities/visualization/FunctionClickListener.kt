/*
 * Adapts a Kotlin function to View.OnClickListener and discards its result.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View

internal class FunctionClickListener(private val function : (View) -> Any) : View.OnClickListener {
    override fun onClick(view : View) {
        function(view)
    }
}
