/*
 * The szldx event is reported before callType and playVideo(), so it is sent on every click,
 * whatever playback does.
 */
package com.norrovel.bnngh

import com.umeng.analytics.MobclickAgent
import common.base.util.ClickHelper

/**
 * 视频列表项点击：上报 szldx 事件后以 call 类型继续处理
 */
class ListVideoCallStatAction(private val activity: VideoDetailActivity) : ClickHelper.Callback {
    override fun onAction() {
        MobclickAgent.onEvent(activity, "szldx")
        activity.callType = "call"
        activity.playVideo()
    }
}
