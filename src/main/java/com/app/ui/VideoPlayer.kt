package com.app.ui

import android.media.MediaPlayer

/** The video page's player, once its video is ready. */
object VideoPlayer {
    var player: MediaPlayer? = null

    /** 1 is full volume, 0 silence. */
    fun setVolume(volume: Int) {
        player?.setVolume(volume.toFloat(), volume.toFloat())
    }
}
