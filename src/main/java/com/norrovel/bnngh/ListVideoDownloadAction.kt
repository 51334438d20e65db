/*
 * The type is set first, so callType is already "download" when playVideo() is invoked.
 */
package com.norrovel.bnngh

import common.base.util.ClickHelper

/**
 * 视频列表项点击：以 download 类型继续处理
 */
class ListVideoDownloadAction(private val activity: VideoDetailActivity) : ClickHelper.Callback {
    override fun onAction() {
        activity.callType = "download"
        activity.playVideo()
    }
}
