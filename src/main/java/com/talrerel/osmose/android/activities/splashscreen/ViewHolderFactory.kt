/*
 * Builds a SplashScreenActivity.ViewHolder around a given view, usable as a plain function.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.view.View

internal object ViewHolderFactory : (View) -> SplashScreenActivity.ViewHolder
{
    override operator fun invoke(view: View): SplashScreenActivity.ViewHolder = SplashScreenActivity.ViewHolder(view)
}
