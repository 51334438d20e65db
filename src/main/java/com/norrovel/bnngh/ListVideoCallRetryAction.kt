/*
 * Same steps as ListVideoCallAction: callType becomes "call" before playVideo() is invoked.
 */
package com.norrovel.bnngh

import common.base.util.ClickHelper

/**
 * 视频列表项点击：以 call 类型继续处理
 */
class ListVideoCallRetryAction(private val activity: VideoDetailActivity) : ClickHelper.Callback {
    override fun onAction() {
        activity.callType = "call"
        activity.playVideo()
    }
}
