/*
 * Flips the isNoVoice preference and the player volume together. When the flag is set it restores
 * volume 1 and shows ic_voice_on; otherwise it sets volume 0 and shows ic_voice_off.
 */
package com.norrovel.bnngh

import android.widget.ImageView
import com.app.ui.VideoPlayer
import com.xy.callshow.make.R
import app.common.SpUtils

/**
 * 声音：静音/恢复，切换图标
 */
class ToggleVoiceAction(private val activity: VideoDetailActivity) : () -> Unit {
    override fun invoke() = toggleVoice()

    private fun toggleVoice() {
        // Any exception is swallowed, for example a missing iv_voice. A failure after setVolume
        // leaves the stored flag unchanged.
        try {
            if (SpUtils.getBoolean("isNoVoice")) {
                VideoPlayer.setVolume(1)
                activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_voice_on)
                SpUtils.put("isNoVoice", false)
            } else {
                VideoPlayer.setVolume(0)
                activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_voice_off)
                SpUtils.put("isNoVoice", true)
            }
        } catch (e: Exception) {
            // no-op
        }
    }
}
