package com.talrerel.osmose.android.util.videoplayer

/**
 * The app's video player: shows a video over a screen and tells its host when it is closed.
 */
object VideoPlayer {

    /** Host of a player, told when the user closes it. */
    interface VideoPlayerListener {
        fun onPlayerClosed()
    }
}
