package com.norrovel.bnngh

import app.common.SpUtils

/**
 * 视频点击：记录 VideoClick 后调用 finish
 */
class VideoClickAction(private val activity: VideoDetailActivity) : () -> Unit {
    /**
     * Sets VideoClick to true before finish(). CallRingAction sets it to false instead.
     */
    override fun invoke() {
        SpUtils.put("VideoClick", true)
        activity.finish()
    }
}
