package com.talrerel.osmose.android.util.videoplayer

import android.support.v4.app.FragmentManager
import android.view.View
import com.talrerel.osmose.android.util.video.VideoFragment

/**
 * The app's video player: shows a video over a screen and tells its host when it is closed.
 * The player itself is [VideoFragment].
 */
object VideoPlayer {

    /** Host of a player, told when the user closes it. */
    interface VideoPlayerListener {
        fun onPlayerClosed()
    }

    /** Shows the video of [url] over [backgroundView]. */
    @JvmStatic
    fun show(fragmentManager: FragmentManager, backgroundView: View, url: String?) =
        VideoFragment.show2(fragmentManager, backgroundView, url)

    /** Shows the video of [url] inside [container], as part of the screen. */
    @JvmStatic
    fun showEmbedded(fragmentManager: FragmentManager, container: View, url: String?) =
        VideoFragment.showEmbedded(fragmentManager, container, url)
}
