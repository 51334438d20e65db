package com.norrovel.bnngh

import common.base.util.PrefStore

/**
 * 视频点击：记录 VideoClick 后调用 finishCall
 */
class VideoClickAction(private val activity: VideoDetailActivity) : () -> Unit {
    /**
     * Sets VideoClick to true before finishCall. CallRingAction sets it to false instead.
     */
    override fun invoke() {
        PrefStore.put("VideoClick", true)
        VideoDetailActivity.finishCall(activity)
    }
}
